package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Who picks up a ship-to-store order; CartRequest fills the public fields.
 */
public class StorePickUpDetailsModel {

    /**
     * No accessors; Gson leaves null fields out of the JSON by default.
     */
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;
}
