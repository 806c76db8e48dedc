/*
 * Shows a wallet order for confirmation. It lists the cart's lines with the same rows the cart
 * uses, fills the totals from ShoppingCart, and shows the login email. After injection and
 * setContentView, ButterKnife.bind fills the view fields that the rest of onCreate uses. When
 * WalletSupport reports the wallet unavailable, a status message appears and the address, shipping
 * and payment controls and the confirm button are hidden or disabled.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.WalletSupport;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Confirms a Google Pay order: the cart, the wallet's card, email and address, and the totals.
 * Without wallet support it says so and offers no order.
 */
public class WalletConfirmationActivity extends AbstractStyledActivity {

    /**
     * Package-private view fields that ButterKnife.bind sets. They are null until bind has run.
     */
    LinearLayout productSummaryListLayout;
    Button confirmButtonView;
    ShippingMethodSelectorView shippingMethodSelectorView;
    TextView maskedCardTextView;
    TextView walletEmailTextView;
    View paymentMethodClickableView;
    View shippingMethodClickableView;
    View shippingAddressClickableView;
    CheckoutTotalsView checkoutTotalsView;
    AddressView shippingAddressView;
    ImageView paymentMethodImage;

    @Inject
    LoyaltyManager loyaltyFacade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so loyaltyFacade is ready for onStop.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_confirmation);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        for (Product2 product : ShoppingCart.getProducts()) {
            productSummaryListLayout.addView(CartActivity.createProductView(product, this));
        }
        checkoutTotalsView.setProductsTotal(ShoppingCart.getCartTotal());
        // The discount comes from ShoppingCart's own amount, not from a pricing response.
        checkoutTotalsView.setDiscountTotalView(ShoppingCart.getDiscountAmount());
        checkoutTotalsView.showNoDataLabels();
        walletEmailTextView.setText(LoginHelper.getEmail());

        // The unavailable state only changes views; the cart rows and totals stay visible.
        if (!new WalletSupport().isAvailable()) {
            TextView status = (TextView) findViewById(R.id.wallet_status);
            status.setText(R.string.wallet_unavailable);
            status.setVisibility(View.VISIBLE);
            maskedCardTextView.setText(R.string.wallet_unavailable);
            shippingAddressClickableView.setVisibility(View.GONE);
            shippingMethodClickableView.setVisibility(View.GONE);
            paymentMethodClickableView.setEnabled(false);
            confirmButtonView.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any loyalty requests when the screen stops.
        loyaltyFacade.cancelAll();
    }

    @Override
    protected String getScreenName() {
        return "WALLET_CONFIRMATION";
    }
}
