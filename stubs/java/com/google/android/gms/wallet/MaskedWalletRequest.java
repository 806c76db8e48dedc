// Stand-in for Play services wallet's MaskedWalletRequest (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class MaskedWalletRequest {
    /**
     * The builder only records values in this map, and the public class's getters are absent, so
     * nothing set here, such as the merchant name or the cart, can be read back through the
     * class's API.
     */
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setMerchantName(String value) {
            return set("merchantName", value);
        }

        public Builder setPhoneNumberRequired(boolean value) {
            return set("phoneNumberRequired", value);
        }

        public Builder setShippingAddressRequired(boolean value) {
            return set("shippingAddressRequired", value);
        }

        public Builder setCurrencyCode(String value) {
            return set("currencyCode", value);
        }

        public Builder setCart(Cart value) {
            return set("cart", value);
        }

        public Builder setEstimatedTotalPrice(String value) {
            return set("estimatedTotalPrice", value);
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters value) {
            return set("paymentMethodTokenizationParameters", value);
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
