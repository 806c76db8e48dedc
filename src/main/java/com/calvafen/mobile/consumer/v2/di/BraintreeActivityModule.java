/*
 * Supplies BraintreeWebViewFactory objects for two screens. The @Named qualifiers tell the two
 * bindings apart, since both have the same type.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;
import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivity;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module for components which use Braintree.
 */
@Module
public class BraintreeActivityModule {

    /**
     * Static and unscoped, so each injection builds a new factory from this activity's mobile
     * config together with the activity itself.
     */
    @Provides
    @Named("BRAINTREE_PAYMENT_KEY")
    public static BraintreeWebViewFactory providePaymentCardBraintreeClient(PaymentCardActivity activity) {
        return new BraintreeWebViewFactory(activity.getMobileConfig(), activity);
    }

    /**
     * Same construction as the payment-card binding, but fed from PlaceOrderActivity.
     */
    @Provides
    @Named("BRAINTREE_PLACEORDER_KEY")
    public static BraintreeWebViewFactory providePlaceOrderBraintreeClient(PlaceOrderActivity activity) {
        return new BraintreeWebViewFactory(activity.getMobileConfig(), activity);
    }
}
