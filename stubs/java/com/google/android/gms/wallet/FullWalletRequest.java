// Stand-in for Play services wallet's FullWalletRequest (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class FullWalletRequest {
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setGoogleTransactionId(String value) {
            return set("googleTransactionId", value);
        }

        public Builder setCart(Cart value) {
            return set("cart", value);
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
