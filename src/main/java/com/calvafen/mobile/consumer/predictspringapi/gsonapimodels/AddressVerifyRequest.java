/*
 * Mutable request body whose address is set through the setter before it is serialized; until then
 * the field stays null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddressVerifyRequest {
    @SerializedName("address")
    private CustomerAddressModel address;

    public void setAddress(CustomerAddressModel address) {
        this.address = address;
    }
}
