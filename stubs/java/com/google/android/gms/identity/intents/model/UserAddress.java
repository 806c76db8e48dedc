// Stand-in for Play services identity's UserAddress (the identity library isn't served). Google
// Pay answers unavailable here, so no address is ever handed over: only its shape is kept.
package com.google.android.gms.identity.intents.model;

public abstract class UserAddress {
    public abstract String getName();

    public abstract String getAddress1();

    public abstract String getAddress2();

    public abstract String getAdministrativeArea();

    public abstract String getCompanyName();

    public abstract String getCountryCode();

    public abstract String getLocality();

    public abstract String getPhoneNumber();

    public abstract String getPostalCode();
}
