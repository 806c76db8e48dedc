// Stand-in for Play services wallet's PaymentMethodTokenizationType (the wallet library isn't
// served).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationType {
    public static final int PAYMENT_GATEWAY = 1;
    public static final int NETWORK_TOKEN = 2;

    private PaymentMethodTokenizationType() {
    }
}
