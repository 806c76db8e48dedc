/*
 * Extends the login response with accountFound, which stays null when the server omits it, so
 * callers face three states.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends LoginResponse {
    @SerializedName("accountFound")
    private Boolean accountFound;

    public Boolean getAccountFound() {
        return accountFound;
    }
}
