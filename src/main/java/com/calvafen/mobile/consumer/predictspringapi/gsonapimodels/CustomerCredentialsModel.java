package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in credentials: the user id, how to read it (USERID or EMAIL) and the password.
 */
public class CustomerCredentialsModel {

    @SerializedName("userId")
    private String userId;

    @SerializedName("userIdType")
    private String userIdType;

    @SerializedName("password")
    private String password;

    /**
     * Setters only: Gson reads the fields directly when writing the request.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdType(String userIdType) {
        this.userIdType = userIdType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
