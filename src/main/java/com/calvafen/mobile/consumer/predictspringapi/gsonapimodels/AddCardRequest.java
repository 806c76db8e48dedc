/*
 * Pairs a card with its billing address for a request body. The constructor stores both as given
 * with no null checks, and Gson writes them as "card" and "billingAddress".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddCardRequest {
    @SerializedName("card")
    private final CustomerCardModel card;
    @SerializedName("billingAddress")
    private final CustomerAddressModel billingAddress;

    public AddCardRequest(CustomerCardModel card, CustomerAddressModel billingAddress) {
        this.card = card;
        this.billingAddress = billingAddress;
    }
}
