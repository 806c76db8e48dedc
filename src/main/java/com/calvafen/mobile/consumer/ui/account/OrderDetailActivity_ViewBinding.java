/*
 * Looks up the five views OrderDetailActivity declares with BindView in a root view and stores
 * them on the activity; unbind sets all five back to null. Each lookup is required, so a layout
 * missing any of these IDs fails at bind time.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gpshopper.charlotterusse.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
    private OrderDetailActivity target;

    public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
        this.target = target;
        target.shippingContainer = butterknife.internal.Utils.findRequiredView(source, R.id.shipping_container, "field 'shippingContainer'");
        target.discount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.discount, "field 'discount'", TextView.class);
        target.giftWrap = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.giftwrap, "field 'giftWrap'", TextView.class);
        target.giftWrapLabel = butterknife.internal.Utils.findRequiredView(source, R.id.giftwrap_label, "field 'giftWrapLabel'");
        target.paymentInfoTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.payment_info, "field 'paymentInfoTextView'", TextView.class);
    }

    /**
     * There is no check for an earlier unbind: a second call finds target null and throws a
     * NullPointerException at the first field assignment.
     */
    public void unbind() {
        OrderDetailActivity target = this.target;

        this.target = null;
        target.shippingContainer = null;
        target.discount = null;
        target.giftWrap = null;
        target.giftWrapLabel = null;
        target.paymentInfoTextView = null;
    }
}
