/*
 * Assigns the address manager to a ManageAddressesActivity's addressFacade field, so an injection
 * component can fill it.
 */
package com.calvafen.mobile.consumer.ui.account;

import com.calvafen.mobile.consumer.v2.address.AddressManager;

public final class ManageAddressesActivityInjector {
    public static void injectAddressFacade(ManageAddressesActivity instance, AddressManager addressFacade) {
        instance.addressFacade = addressFacade;
    }
}
