// Stand-in for Play services wallet's LineItem (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class LineItem {
    public interface Role {
        int REGULAR = 0;
        int TAX = 1;
        int SHIPPING = 2;
    }

    /**
     * The setters only fill this map, and the public class's getters are absent, so nothing set
     * through the builder can be read back through the class's API.
     */
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setCurrencyCode(String value) {
            return set("currencyCode", value);
        }

        public Builder setDescription(String value) {
            return set("description", value);
        }

        public Builder setQuantity(String value) {
            return set("quantity", value);
        }

        public Builder setUnitPrice(String value) {
            return set("unitPrice", value);
        }

        public Builder setTotalPrice(String value) {
            return set("totalPrice", value);
        }

        public Builder setRole(int value) {
            return set("role", value);
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
