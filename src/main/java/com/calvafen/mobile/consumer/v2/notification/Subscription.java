/*
 * Gson model for one subscription entry, holding only the campaignId read from JSON.
 */
package com.calvafen.mobile.consumer.v2.notification;

import com.google.gson.annotations.SerializedName;

public class Subscription
{
    @SerializedName("campaignId")
    private String campaignId;

    public String getCampaignId()
    {
        return campaignId;
    }
}
