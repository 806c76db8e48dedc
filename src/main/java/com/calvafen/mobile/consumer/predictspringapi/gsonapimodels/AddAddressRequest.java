/*
 * Wraps one customer address so Gson writes it under the "address" key of a request body.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddAddressRequest {
    @SerializedName("address")
    private final CustomerAddressModel address;

    public AddAddressRequest(CustomerAddressModel address) {
        this.address = address;
    }
}
