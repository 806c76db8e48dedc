// Stand-in for Play services wallet's CardInfo (the wallet library isn't served). Google Pay
// answers unavailable here, so none is ever made: only its shape is kept.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public abstract class CardInfo {
    public abstract UserAddress getBillingAddress();

    public abstract String getCardDetails();

    public abstract String getCardNetwork();
}
