/*
 * Gson binding for the rewards section of a loyalty layout: header text, value text, a message for
 * when there are no rewards, optional date prefix, fonts and background. Each getter falls back to
 * "", false or a new default object for missing values, so callers need no null checks.
 * showRewardView returns the raw flag.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoyaltyReward {

    @SerializedName("rewardsHeaderLabel")
    private String rewardsHeaderText;

    @SerializedName("rewardsHeaderFont")
    private LayoutTextModel rewardsHeaderFont;

    @SerializedName("rewardIdFont")
    private LayoutTextModel rewardIdFont;

    /**
     * Primitive, so a missing key reads as false and the reward view stays hidden.
     */
    @SerializedName("showRewardView")
    private boolean showRewardView;

    /**
     * Boxed so a missing key stays null; getHasDate turns that into false.
     */
    @SerializedName("hasDate")
    private Boolean hasDate;

    @SerializedName("datePrefixLabel")
    private String datePrefixLabel;

    @SerializedName("expDatePrefixFont")
    private LayoutTextModel expDatePrefixFont;

    /**
     * Kept as a string, so no number parsing happens in this class.
     */
    @SerializedName("rewardsVal")
    private String rewardsVal;
    @SerializedName("rewardsValFont")
    private LayoutTextModel rewardsValFont;

    @SerializedName("noRewardsMessage")
    private String noRewardsMessage;

    @SerializedName("noRewardsMessageFont")
    private LayoutTextModel noRewardsMsgFont;

    /**
     * Bound from "backgroundColor" into a field spelled backGroundColor.
     */
    @SerializedName("backgroundColor")
    private ColorModel backGroundColor;

    /**
     * Explicit no-arg constructor, also called by LoyaltyLayoutModel.getReward to build its
     * fallback.
     */
    public LoyaltyReward() {

    }

    public boolean showRewardView() {
        return showRewardView;
    }

    public String getRewardsHeaderText() {
        return rewardsHeaderText != null ? rewardsHeaderText : "";
    }

    public LayoutTextModel getRewardsHeaderFont() {
        return rewardsHeaderFont != null ? rewardsHeaderFont :  new LayoutTextModel();
    }

    public LayoutTextModel getRewardIdFont() {
        return rewardIdFont != null ? rewardIdFont :  new LayoutTextModel();
    }

    /**
     * Returns false when the key was absent; the return type stays boxed, but the value is never
     * null.
     */
    public Boolean getHasDate() {
        return hasDate != null ? hasDate :  false;
    }

    public String getDatePrefixLabel() {
        return datePrefixLabel != null ? datePrefixLabel :  "";
    }

    public LayoutTextModel getExpDatePrefixFont() {
        return expDatePrefixFont != null ? expDatePrefixFont :  new LayoutTextModel();
    }

    public String getRewardsVal() {
        return rewardsVal != null ? rewardsVal : "";
    }

    public LayoutTextModel getRewardsValFont() {
        return rewardsValFont != null ? rewardsValFont : new LayoutTextModel();
    }

    /**
     * Returns "" when absent, so a caller that shows this text on an empty list shows nothing
     * unless the JSON provides it.
     */
    public String getNoRewardsMessage() {
        return noRewardsMessage != null ? noRewardsMessage: "";
    }

    public LayoutTextModel getNoRewardsMsgFont(){
        return noRewardsMsgFont != null ? noRewardsMsgFont : new LayoutTextModel();
    }

    /**
     * Builds its fallback with the same arguments as LoyaltyCustomerInfo.getBackGroundColor, as a
     * new object on each call.
     */
    public ColorModel getBackGroundColor() {
        return (backGroundColor != null) ? backGroundColor: new ColorModel(1.0, 1, 1, 1);
    }

}
