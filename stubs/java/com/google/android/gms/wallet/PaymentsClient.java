// Stand-in for Play services wallet's PaymentsClient (the wallet library isn't served): Google Pay
// is unavailable here, so every request fails.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

public final class PaymentsClient {
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Task.forException(new IllegalStateException("Google Pay is not available"));
    }
}
