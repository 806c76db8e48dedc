/*
 * Connects WalletConfirmationActivity to its layout. The constructor looks up eleven views by id
 * in source and stores them in the activity's fields, and unbind sets the same fields back to
 * null. Every lookup is required, so a missing id throws with the field name in the message. Typed
 * lookups also fail if the view is not of the expected class. The three clickable areas are stored
 * as plain View, so any view type satisfies them.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;

public class WalletConfirmationActivity_ViewBinding implements Unbinder {
    private WalletConfirmationActivity target;

    /**
     * source must already contain all eleven views, because every lookup searches only within it.
     */
    public WalletConfirmationActivity_ViewBinding(WalletConfirmationActivity target, View source) {
        this.target = target;

        target.productSummaryListLayout = Utils.findRequiredViewAsType(source, R.id.product_summary_list, "field 'productSummaryListLayout'", LinearLayout.class);
        target.confirmButtonView = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'confirmButtonView'", Button.class);
        target.shippingMethodSelectorView = Utils.findRequiredViewAsType(source, R.id.shipping_methods_selector, "field 'shippingMethodSelectorView'", ShippingMethodSelectorView.class);
        target.maskedCardTextView = Utils.findRequiredViewAsType(source, R.id.wallet_masked_card, "field 'maskedCardTextView'", TextView.class);
        target.walletEmailTextView = Utils.findRequiredViewAsType(source, R.id.wallet_account_email, "field 'walletEmailTextView'", TextView.class);
        // These areas are only stored here; no click listener is attached to them in this binding.
        target.paymentMethodClickableView = Utils.findRequiredView(source, R.id.payment_method_clickable_area, "field 'paymentMethodClickableView'");
        target.shippingMethodClickableView = Utils.findRequiredView(source, R.id.shipping_method_clickable_area, "field 'shippingMethodClickableView'");
        target.shippingAddressClickableView = Utils.findRequiredView(source, R.id.shipping_address_clickable_area, "field 'shippingAddressClickableView'");
        target.checkoutTotalsView = Utils.findRequiredViewAsType(source, R.id.totals_view, "field 'checkoutTotalsView'", CheckoutTotalsView.class);
        target.shippingAddressView = Utils.findRequiredViewAsType(source, R.id.shipping_address, "field 'shippingAddressView'", AddressView.class);
        target.paymentMethodImage = Utils.findRequiredViewAsType(source, R.id.payment_method_icon, "field 'paymentMethodImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        WalletConfirmationActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so code that touches them after unbind
        // fails.
        target.productSummaryListLayout = null;
        target.confirmButtonView = null;
        target.shippingMethodSelectorView = null;
        target.maskedCardTextView = null;
        target.walletEmailTextView = null;
        target.paymentMethodClickableView = null;
        target.shippingMethodClickableView = null;
        target.shippingAddressClickableView = null;
        target.checkoutTotalsView = null;
        target.shippingAddressView = null;
        target.paymentMethodImage = null;
    }
}
