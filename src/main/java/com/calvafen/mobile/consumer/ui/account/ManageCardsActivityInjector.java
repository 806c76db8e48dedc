/*
 * Static setters that let an injection component fill a ManageCardsActivity's card repository and
 * address manager fields; each call only assigns the object it is given.
 */
package com.calvafen.mobile.consumer.ui.account;

import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;

public final class ManageCardsActivityInjector {
    public static void injectPaymentFacade(ManageCardsActivity instance, CardRepository paymentFacade) {
        instance.paymentFacade = paymentFacade;
    }

    public static void injectAddressFacade(ManageCardsActivity instance, AddressManager addressFacade) {
        instance.addressFacade = addressFacade;
    }
}
