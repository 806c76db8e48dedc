/*
 * Carries a status string and a list of addresses read from the "correctedAddressList" key. The
 * list starts empty, so getAddressList returns an empty list rather than null when that key is
 * absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressVerifyResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("correctedAddressList")
    private List<CustomerAddressModel> addressList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }
}
