// Stand-in for Play services wallet's FullWallet (the wallet library isn't served). Google Pay
// answers unavailable here, so no wallet is ever handed to the app: only its shape is kept.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public abstract class FullWallet {
    public abstract UserAddress getBuyerBillingAddress();

    public abstract InstrumentInfo[] getInstrumentInfos();

    public abstract PaymentMethodToken getPaymentMethodToken();
}
