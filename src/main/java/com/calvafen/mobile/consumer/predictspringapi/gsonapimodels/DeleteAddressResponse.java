/*
 * Gson response carrying the address list that the delete call returns under "addressList"; the
 * getter returns null when that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteAddressResponse {

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<CustomerAddressModel> addressList) {
        this.addressList = addressList;
    }
}
