/*
 * Connects CheckoutTotalsView's fields to the views in its inflated layout, and clears them again.
 * The constructor looks up each of the thirteen ids under source and assigns the matching field on
 * the target. unbind nulls the same fields and detaches from the target, and it may be called
 * once.
 */
package com.calvafen.mobile.consumer.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class CheckoutTotalsView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private CheckoutTotalsView target;

    public CheckoutTotalsView_ViewBinding(CheckoutTotalsView target, View source) {
        this.target = target;

        // Each required lookup fails with an exception that names the field if the id is absent
        // from the layout. The AsType variant also checks the view's class.
        target.productsTotal = Utils.findRequiredViewAsType(source, R.id.products_total, "field 'productsTotal'", TextView.class);
        target.discountTotalView = Utils.findRequiredViewAsType(source, R.id.discounts_total, "field 'discountTotalView'", TextView.class);
        // Section views are looked up as plain View with no type check, matching their View-typed
        // fields.
        target.discountTotalSectionView = Utils.findRequiredView(source, R.id.discounts_section, "field 'discountTotalSectionView'");
        target.couponWarningImage = Utils.findRequiredViewAsType(source, R.id.coupon_warning_image, "field 'couponWarningImage'", ImageView.class);
        target.shippingTotal = Utils.findRequiredViewAsType(source, R.id.shipping_total, "field 'shippingTotal'", TextView.class);
        target.taxTotal = Utils.findRequiredViewAsType(source, R.id.tax_total, "field 'taxTotal'", TextView.class);
        target.grandTotal = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotal'", TextView.class);
        target.giftTotal = Utils.findRequiredViewAsType(source, R.id.gift_card_total, "field 'giftTotal'", TextView.class);
        target.rewardTotal = Utils.findRequiredViewAsType(source, R.id.rewards_total, "field 'rewardTotal'", TextView.class);
        target.giftTotalView = Utils.findRequiredView(source, R.id.gift_section, "field 'giftTotalView'");
        target.rewardView = Utils.findRequiredView(source, R.id.rewards_section, "field 'rewardView'");
        target.giftWrapContainer = Utils.findRequiredView(source, R.id.gift_wrap_total_container, "field 'giftWrapContainer'");
        target.giftWrapTextview = Utils.findRequiredViewAsType(source, R.id.giftwrap_total, "field 'giftWrapTextview'", TextView.class);
    }

    @Override
    public void unbind() {
        CheckoutTotalsView target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.productsTotal = null;
        target.discountTotalView = null;
        target.discountTotalSectionView = null;
        target.couponWarningImage = null;
        target.shippingTotal = null;
        target.taxTotal = null;
        target.grandTotal = null;
        target.giftTotal = null;
        target.rewardTotal = null;
        target.giftTotalView = null;
        target.rewardView = null;
        target.giftWrapContainer = null;
        target.giftWrapTextview = null;
    }
}
