/*
 * One loyalty account entry parsed by Gson, holding a date as a long, a description and a points
 * value. Missing keys read as 0 or null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyActivityModel {
    @SerializedName("date")
    private long date;
    @SerializedName("description")
    private String description;
    @SerializedName("points")
    private int points;

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }
}
