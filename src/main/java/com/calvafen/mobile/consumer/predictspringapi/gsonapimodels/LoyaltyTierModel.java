/*
 * Gson binding for one loyalty tier, used for both the current and the next tier of a profile.
 * String getters return "" when a value is missing, and the numeric getters return 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoyaltyTierModel {

    @SerializedName("name")
    private String name;

    @SerializedName("display")
    private String display;

    /**
     * Stays 0 when absent. LoyaltyProfileModel subtracts lifetime points from it to get the points
     * left to the next tier.
     */
    @SerializedName("points")
    private int points;

    /**
     * Bound from "memberSince" and returned as a raw long, 0 when missing.
     */
    @SerializedName("memberSince")
    private long memberSinceDate;

    @SerializedName("title")
    private String title;

    @SerializedName("subTitle")
    private String subTitle;

    public String getName() {
        return (name != null) ? name : "";
    }

    public String getDisplay(){
        return (display != null) ? display : "";
    }

    public int getPoints() {
        return points;
    }

    public long getMemberSinceDate() { return memberSinceDate; }

    public String getTitle() { return (title != null) ? title : ""; }

    public String getSubTitle() { return (subTitle != null) ? subTitle : ""; }

}
