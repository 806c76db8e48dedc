// Stand-in for Play services wallet's PaymentData (the wallet library isn't served). Google Pay
// answers unavailable here, so none is ever made: only its shape is kept.
package com.google.android.gms.wallet;

public abstract class PaymentData {
    public abstract CardInfo getCardInfo();

    public abstract PaymentMethodToken getPaymentMethodToken();
}
