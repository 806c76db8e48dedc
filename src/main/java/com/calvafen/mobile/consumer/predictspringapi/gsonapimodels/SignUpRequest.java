/*
 * Bundles credentials, profile and consents into one immutable body that Gson serializes under
 * those three keys.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpRequest {
    @SerializedName("credentials")
    private final CustomerCredentialsModel credentials;

    @SerializedName("profile")
    private final CustomerProfileModel profile;

    @SerializedName("consents")
    private final SignUpConsentsModel consents;

    /**
     * Stores the references unchecked; with Gson's default settings a null part is simply left out
     * of the JSON.
     */
    public SignUpRequest(CustomerCredentialsModel credentials,
                         CustomerProfileModel profile,
                         SignUpConsentsModel consents) {
        this.credentials = credentials;
        this.profile = profile;
        this.consents = consents;
    }
}
