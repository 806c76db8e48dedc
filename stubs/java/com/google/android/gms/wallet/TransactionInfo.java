// Stand-in for Play services wallet's TransactionInfo (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class TransactionInfo {
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public final class Builder {
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setTotalPriceStatus(int value) {
            return set("totalPriceStatus", value);
        }

        public Builder setTotalPrice(String value) {
            return set("totalPrice", value);
        }

        public Builder setCurrencyCode(String value) {
            return set("currencyCode", value);
        }

        /**
         * Accepts a missing currency code; Play services' build() throws then.
         */
        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
