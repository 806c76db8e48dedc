/*
 * Static setters through which an injection component fills the four injected fields of a
 * PaymentCardActivity: the country list provider, the address manager, the web-view factory stored
 * as braintreeEncryptionWrapper, and the CardIoWrapper. Each method only assigns the object it is
 * given, so the matching field stays unset until its setter has run.
 */
package com.calvafen.mobile.consumer.ui.account;

import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.v2.address.AddressManager;

public final class PaymentCardActivityInjector {
    public static void injectCountriesRepo(PaymentCardActivity instance, CountryListProvider countriesRepo) {
        instance.countriesRepo = countriesRepo;
    }

    public static void injectAddressFacade(PaymentCardActivity instance, AddressManager addressFacade) {
        instance.addressFacade = addressFacade;
    }

    public static void injectBraintreeEncryptionWrapper(PaymentCardActivity instance,
            BraintreeWebViewFactory braintreeEncryptionWrapper) {
        instance.braintreeEncryptionWrapper = braintreeEncryptionWrapper;
    }

    public static void injectCardIoWrapper(PaymentCardActivity instance, CardIoWrapper cardIOWrapper) {
        instance.cardIOWrapper = cardIOWrapper;
    }
}
