/*
 * Deserializes an object whose addressList key holds customer addresses; the getter returns null
 * when that key was absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetPreferredAddressModel {
    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }
}
