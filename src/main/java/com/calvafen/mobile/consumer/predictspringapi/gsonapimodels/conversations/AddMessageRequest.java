/*
 * Built through the nested Builder, whose setters write straight into one request and return the
 * builder for chaining; Gson then serializes the four fields. A field that is never set stays
 * null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations;

import com.google.gson.annotations.SerializedName;

/**
 * A text message added to a conversation, on behalf of the customer and loyalty tier.
 */
public class AddMessageRequest {

    @SerializedName("customerEmailId")
    private String customerEmailId;
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("loyalty")
    private String loyalty;
    @SerializedName("text")
    private String text;

    public static class Builder {
        /**
         * The builder owns a single request from the start instead of collecting values and
         * constructing one at the end.
         */
        private final AddMessageRequest request = new AddMessageRequest();

        public Builder setCustomerEmailId(String customerEmailId) {
            request.customerEmailId = customerEmailId;
            return this;
        }

        public Builder setConversationId(String conversationId) {
            request.conversationId = conversationId;
            return this;
        }

        public Builder setLoyalty(String loyalty) {
            request.loyalty = loyalty;
            return this;
        }

        public Builder setText(String text) {
            request.text = text;
            return this;
        }

        /**
         * Returns that same instance each time, not a copy, so setters called after build() still
         * change the request already returned.
         */
        public AddMessageRequest build() {
            return request;
        }
    }
}
