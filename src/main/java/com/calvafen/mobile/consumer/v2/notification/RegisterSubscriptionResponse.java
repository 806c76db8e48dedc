/*
 * Gson model for the register-subscription reply; displayMessage stays null when the JSON lacks
 * it.
 */
package com.calvafen.mobile.consumer.v2.notification;

import com.google.gson.annotations.SerializedName;

public class RegisterSubscriptionResponse
{
    @SerializedName("displayMessage")
    private String displayMessage;

    public String getDisplayMessage()
    {
        return displayMessage;
    }
}
