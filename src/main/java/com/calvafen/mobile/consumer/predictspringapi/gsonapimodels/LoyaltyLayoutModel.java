/*
 * Gson binding for the top-level loyalty layout. It groups the sections for customer info,
 * rewards, activity and gift, the template id, and three flags that turn cards on or off. Each
 * section getter returns the parsed object, or a new all-default instance when the JSON left it
 * out, so callers can read into a section without null checks. A fresh fallback is built on every
 * call, so edits to it are lost.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoyaltyLayoutModel {

    public LoyaltyLayoutModel(){

    }

    @SerializedName("customerInfo")
    private LoyaltyCustomerInfo customerInfo;

    /**
     * The JSON key is plural "rewards", while the field and getter are singular.
     */
    @SerializedName("rewards")
    private LoyaltyReward reward;

    @SerializedName("templateId")
    private String templateId;

    /**
     * Filled from "activity" and read through getUserActivity.
     */
    @SerializedName("activity")
    private CustomerLoyaltyRecords activity;

    @SerializedName("gift")
    private LoyaltyGift gift;

    @SerializedName("hasRewardsCard")
    private boolean hasRewardsCard;

    /**
     * Bound from "hasActivityCard", but the field and getter call it the points card.
     */
    @SerializedName("hasActivityCard")
    private boolean hasPointsCard;

    @SerializedName("hasProfileCard")
    private boolean hasProfileCard;

    /**
     * Missing template id reads as "", not null.
     */
    public String getTemplateId() {
        return (templateId != null) ? templateId : "";
    }

    /**
     * The fallback is built with the no-arg constructor, so its defaults apply, such as
     * linearTemplate 1.
     */
    public LoyaltyCustomerInfo getCustomerInfo() {
        return (customerInfo != null) ? customerInfo : new LoyaltyCustomerInfo();
    }

    public LoyaltyReward getReward() {
        return (reward != null) ? reward : new LoyaltyReward();
    }

    /**
     * The getter name differs from both the field and the JSON key; a new CustomerLoyaltyRecords
     * is returned when the section is absent.
     */
    public CustomerLoyaltyRecords getUserActivity() {
        return (activity != null) ? activity : new CustomerLoyaltyRecords();
    }

    public LoyaltyGift getGift() { return (gift != null) ? gift : new LoyaltyGift(); }

    public boolean showProfileCard() {
        return hasProfileCard;
    }

    public boolean showRewardsCard() {
        return hasRewardsCard;
    }

    /**
     * Reports the value of "hasActivityCard"; false when absent.
     */
    public boolean showPointsCard() {
        return hasPointsCard;
    }

}
