/*
 * Gson binding for one issued reward in a profile's "rewards" list. It implements Serializable,
 * and every field is a primitive or a String. Only getCode and getLabelText substitute "" for
 * null; every other getter returns the parsed value, which may be null or 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoyaltyRewardsModel implements Serializable {

    /**
     * Both dates are parsed as long and stay 0 when missing; this class gives no unit.
     */
    @SerializedName("issueDate")
    private long issueDate;

    @SerializedName("expiryDate")
    private long expiryDate;

    /**
     * Stays 0 when the JSON has no amount.
     */
    @SerializedName("amount")
    private float amount;

    @SerializedName("description")
    private String description;

    @SerializedName("code")
    private String code;

    /**
     * Filled from "codeType" and read through getType, which may return null.
     */
    @SerializedName("codeType")
    private String type;

    @SerializedName("pin")
    private String pin;

    @SerializedName("labelText")
    private String labelText;

    @SerializedName("disclaimerText")
    private String disclaimerText;

    /**
     * False when absent.
     */
    @SerializedName("isImageOnly")
    private boolean isImageOnly;

    @SerializedName("rewardImageURL")
    private String rewardImageURL;

    public long getIssueDate() { return issueDate; }
    public long getExpiryDate() { return expiryDate; }
    public String getDescription() { return description; }
    public float getAmount() { return amount; }
    public String getCode() { return (code != null) ? code : ""; }
    public String getType() { return type; }
    /**
     * May return null when no PIN was sent.
     */
    public String getPin() { return pin; }
    public String getLabelText() { return (labelText != null) ? labelText : ""; }
    /**
     * No empty-string fallback, unlike getLabelText.
     */
    public String getDisclaimerText() { return disclaimerText; }
    public boolean isImageOnly() { return isImageOnly; }
    /**
     * Returned as parsed, possibly null.
     */
    public String getRewardImageURL() { return rewardImageURL; }

}
