// Stand-in for Play services wallet's Cart (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Cart {
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public final class Builder {
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        private <T> Builder add(String key, T value) {
            List<T> list = (List<T>) values.get(key);
            if (list == null) {
                values.put(key, list = new ArrayList<>());
            }
            list.add(value);
            return this;
        }

        public Builder addLineItem(LineItem value) {
            return add("lineItems", value);
        }

        public Builder setCurrencyCode(String value) {
            return set("currencyCode", value);
        }

        public Builder setTotalPrice(String value) {
            return set("totalPrice", value);
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
