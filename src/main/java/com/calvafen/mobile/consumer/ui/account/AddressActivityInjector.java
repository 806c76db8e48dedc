/*
 * Assigns the country list provider to an AddressActivity's countriesRepo field, so an injection
 * component can supply it from outside the class.
 */
package com.calvafen.mobile.consumer.ui.account;

import com.calvafen.mobile.consumer.v2.location.CountryListProvider;

public final class AddressActivityInjector {
    public static void injectCountriesRepo(AddressActivity instance, CountryListProvider countriesRepo) {
        instance.countriesRepo = countriesRepo;
    }
}
