/*
 * Gson wrapper whose single "loyaltyProfile" object is returned as parsed, or null when the key is
 * absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyResponse {

    @SerializedName("loyaltyProfile")
    private LoyaltyProfileModel loyaltyProfile;

    public LoyaltyProfileModel getLoyaltyProfile() {
        return loyaltyProfile;
    }
}
