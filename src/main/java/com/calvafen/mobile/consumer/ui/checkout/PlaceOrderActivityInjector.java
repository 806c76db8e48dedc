/*
 * Static setters that assign collaborators directly into PlaceOrderActivity's fields, one setter
 * per dependency. Each one writes the given value without any check, so a null argument leaves the
 * field null. The setters are independent of each other, so the order of calls does not change the
 * result.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.shipping.ShippingMethodService;

/*
 * Injector class for {@link PlaceOrderActivity}.
 */
public final class PlaceOrderActivityInjector {
    /**
     * The CardRepository argument is stored in the activity field named paymentFacade.
     */
    public static void setPaymentFacade(PlaceOrderActivity instance, CardRepository paymentFacade) {
        instance.paymentFacade = paymentFacade;
    }

    public static void setAddressFacade(PlaceOrderActivity instance, AddressManager addressFacade
    ) {
        instance.addressFacade = addressFacade;
    }

    public static void setCheckoutRepo(PlaceOrderActivity instance, ShippingMethodService checkoutRepo
    ) {
        instance.checkoutRepo = checkoutRepo;
    }

    public static void setBraintreeEncryptionWrapper(PlaceOrderActivity instance,
                                                     BraintreeWebViewFactory braintreeEncryptionWrapper
    ) {
        instance.braintreeEncryptionWrapper = braintreeEncryptionWrapper;
    }
}
