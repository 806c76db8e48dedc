// Stand-in for Play services wallet's PaymentDataRequest (the wallet library isn't served, and Google Pay
// answers unavailable here): the values of a request, kept as set.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentDataRequest {
    /**
     * The builder only records values in this map. The public class's getters are absent, so none
     * of the set values, including the allowed payment methods, transaction info or card
     * requirements, can be read back through the class's API.
     */
    final Map<String, Object> values = new HashMap<>();

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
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

        public Builder setShippingAddressRequired(boolean value) {
            return set("shippingAddressRequired", value);
        }

        public Builder setPhoneNumberRequired(boolean value) {
            return set("phoneNumberRequired", value);
        }

        public Builder setEmailRequired(boolean value) {
            return set("emailRequired", value);
        }

        public Builder addAllowedPaymentMethod(int value) {
            return add("allowedPaymentMethods", value);
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters value) {
            return set("paymentMethodTokenizationParameters", value);
        }

        public Builder setTransactionInfo(TransactionInfo value) {
            return set("transactionInfo", value);
        }

        public Builder setCardRequirements(CardRequirements value) {
            return set("cardRequirements", value);
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
