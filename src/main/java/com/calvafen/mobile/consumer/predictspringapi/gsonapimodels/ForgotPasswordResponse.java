/*
 * Holds the reply to a forgot-password request; Gson fills message from the capitalized "Message"
 * key.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }

}
