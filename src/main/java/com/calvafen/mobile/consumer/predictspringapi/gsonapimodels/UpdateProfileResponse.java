/*
 * Parsed result of a profile update: the updated profile and a message read from the loginMessage
 * key.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileResponse {

    @SerializedName("profile")
    private CustomerProfileModel profile;

    @SerializedName("loginMessage")
    private String message;

    public CustomerProfileModel getProfile() { return profile; }

    public String getMessage() {
        return message;
    }
}
