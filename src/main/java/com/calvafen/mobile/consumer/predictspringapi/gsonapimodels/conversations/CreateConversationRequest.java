/*
 * Built through the nested Builder, whose setters fill one request and return the builder for
 * chaining before Gson serializes it. gift is a primitive, so it goes out as false when it was
 * never set. The strings and the outfits array stay null until they are set.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations;

import com.google.gson.annotations.SerializedName;

/**
 * A style request that opens a new conversation: the request text, whether it is a gift and the
 * outfits asked for.
 */
public class CreateConversationRequest {

    @SerializedName("customerEmailId")
    private String customerEmailId;
    @SerializedName("loyalty")
    private String loyalty;
    @SerializedName("text")
    private String text;
    @SerializedName("isGift")
    private boolean gift;
    @SerializedName("outfits")
    private String[] outfits;

    public static class Builder {
        /**
         * build() hands back this same object, so a builder should not be reused for a second
         * request.
         */
        private final CreateConversationRequest request = new CreateConversationRequest();

        public Builder setCustomerEmailId(String customerEmailId) {
            request.customerEmailId = customerEmailId;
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

        public Builder setGift(boolean gift) {
            request.gift = gift;
            return this;
        }

        /**
         * Keeps the caller's array itself, so later changes to that array show up in the request.
         */
        public Builder setOutfits(String[] outfits) {
            request.outfits = outfits;
            return this;
        }

        public CreateConversationRequest build() {
            return request;
        }
    }
}
