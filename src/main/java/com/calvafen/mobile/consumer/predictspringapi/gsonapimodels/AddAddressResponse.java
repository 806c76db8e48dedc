/*
 * Gson fills the address list from the "addressList" key, and the getter returns it as parsed, so
 * it is null when the key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddAddressResponse {
    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }
}
