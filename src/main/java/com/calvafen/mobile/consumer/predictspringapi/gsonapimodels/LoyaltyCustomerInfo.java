/*
 * Gson binding for the customer-info section of a loyalty layout: fonts, colors, labels and flags
 * for a points display. Every getter reads a field filled by Gson from the JSON key in its
 * annotation. Most object and string getters substitute a fresh default when the key was absent,
 * so callers can chain calls without null checks. Primitive getters return the parsed value, the
 * Java zero value, or a field initializer when the key is missing. getPointDispType has no
 * fallback and can return null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoyaltyCustomerInfo {

    /**
     * Gson matches the three annotated constants by their serialized names.
     */
    public enum PointDisplayType {
        @SerializedName("TEXT") TEXT,
        @SerializedName("GRAPH") GRAPH,
        @SerializedName("LINEAR") LINEAR,
        UNKNOWN
    }

    /**
     * An explicit no-arg constructor lets Gson run the field initializers, so linearTemplate stays
     * 1 and pointsToRedeemRewards stays 100 when their keys are missing. LoyaltyLayoutModel also
     * calls it to build an all-default instance.
     */
    public LoyaltyCustomerInfo() {

    }

    @SerializedName("pointDispType")
    private PointDisplayType pointDispType;

    @SerializedName("accountFont")
    private LayoutTextModel accountFont;

    @SerializedName("nameFont")
    private LayoutTextModel nameFont;

    @SerializedName("hasRedeem")
    private boolean hasRedeem;

    @SerializedName("infoUrl")
    private String infoUrl;

    @SerializedName("barTrackColor")
    private ColorModel barTrackColor;

    @SerializedName("barTintColor")
    private ColorModel barTintColor;

    @SerializedName("backgroundColor")
    private ColorModel backGroundColor;

    @SerializedName("statusLabelFont")
    private LayoutTextModel statusLabelFont;

    @SerializedName("statusValFont")
    private LayoutTextModel statusValFont;

    @SerializedName("currentPointsLabelFont")
    private LayoutTextModel currentPointsLabelFont;

    @SerializedName("currentPointsValFont")
    private LayoutTextModel currentPointsValFont;

    @SerializedName("totalPointsLabelFont")
    private LayoutTextModel totalPointsLabelFont;

    @SerializedName("totalPointsValFont")
    private LayoutTextModel totalPointsValFont;

    @SerializedName("nextPointsFont")
    private LayoutTextModel nextPointsFont;

    @SerializedName("showIdBarCode")
    private boolean showIdBarCode;

    /**
     * Defaults to 1 rather than 0 when "linearTemplate" is absent; a JSON value replaces it.
     */
    @SerializedName("linearTemplate")
    private int linearTemplate = 1;

    @SerializedName("hidePoints")
    private boolean hidePoints;

    @SerializedName("currentPointsLabel")
    private String currentPointsLabel;

    @SerializedName("totalPointsLabel")
    private String totalPointsLabel;

    @SerializedName("statusLabel")
    private String statusLabel;

    /**
     * Stays 0 when "maxPoints" is absent; getMaxPoints returns it unchanged with no fallback.
     */
    @SerializedName("maxPoints")
    private int maxPoints;

    @SerializedName("accountNumText")
    private String accountNumberText;

    @SerializedName("memberSinceText")
    private String memberSinceText;

    @SerializedName("nextTierPointsLabel")
    private String nextTierPointsLabel;

    @SerializedName("nextRewardsPointsLabel")
    private String nextRewardPointsLabel;

    @SerializedName("nextTier")
    private String nextTier;

    /**
     * Field and getter keep this spelling while the JSON key is "tierTitleFont".
     */
    @SerializedName("tierTitleFont")
    private LayoutTextModel tieritleFont;

    @SerializedName("tierSubTitleFont")
    private LayoutTextModel tierSubTitleFont;

    /**
     * Read from the key "dateFont", not from a name matching the field.
     */
    @SerializedName("dateFont")
    private LayoutTextModel tierMembershipDateFont;

    /**
     * Read from "sharpCorner"; false when absent.
     */
    @SerializedName("sharpCorner")
    private boolean hasSharpCorner;

    /**
     * Has no annotation, but Gson still binds non-transient fields by field name, so a
     * "pointsToRedeemRewards" key would overwrite the default of 100.
     */
    private int pointsToRedeemRewards = 100;


    /**
     * Returns the raw flag parsed from "sharpCorner".
     */
    public boolean hasSharpCorner() {
        return hasSharpCorner;
    }

    public int getLinearTemplate() {
        return linearTemplate;
    }

    public String getNextTier() {
        return nextTier;
    }

    /**
     * When the key is absent, a new LayoutTextModel is built on every call and never stored, so
     * changes made to it are lost and two calls return different objects. The other font getters
     * follow the same pattern.
     */
    public LayoutTextModel getNameFont() {
        if (nameFont != null)
            return nameFont;
        else {
            return new LayoutTextModel();
        }
    }

    public LayoutTextModel getAccountFont() {
        if (accountFont != null)
            return accountFont;
        else {
            return new LayoutTextModel();
        }
    }

    public int getPointsToRedeemRewards() {
        return pointsToRedeemRewards;
    }

    /**
     * Returns false when "showIdBarCode" is absent.
     */
    public boolean getShowIdBarCode() {
        return showIdBarCode;
    }

    public boolean getHidePoints() {
        return hidePoints;
    }

    /**
     * Null becomes an empty string, so callers can set the text directly. An empty string in the
     * JSON is returned as is.
     */
    public String getCurrentPointsLabel() {
        if (currentPointsLabel != null) {
            return currentPointsLabel;
        }
        return "";
    }

    public LayoutTextModel getCurrentPointsLabelFont() {
        if (currentPointsLabelFont != null)
            return currentPointsLabelFont;
        else {
            return new LayoutTextModel();
        }
    }

    public LayoutTextModel getCurrentPointsValFont() {
        if (currentPointsValFont != null)
            return currentPointsValFont;
        else {
            return new LayoutTextModel();
        }
    }

    public String getTotalPointsLabel() {
        if (totalPointsLabel != null) {
            return totalPointsLabel;
        }
        return "";
    }

    public LayoutTextModel getTotalPointsLabelFont() {
        if (totalPointsLabelFont != null)
            return totalPointsLabelFont;
        else {
            return new LayoutTextModel();
        }
    }

    public LayoutTextModel getTotalPointsValFont() {
        if (totalPointsValFont != null)
            return totalPointsValFont;
        else {
            return new LayoutTextModel();
        }
    }

    public String getStatusLabel() {
        if (statusLabel != null) {
            return statusLabel;
        }
        return "";
    }

    public LayoutTextModel getStatusLabelFont() {
        if (statusLabelFont != null)
            return statusLabelFont;
        else {
            return new LayoutTextModel();
        }
    }

    public LayoutTextModel getStatusValFont() {
        if (statusValFont != null)
            return statusValFont;
        else {
            return new LayoutTextModel();
        }
    }

    /**
     * Returns the primitive flag, false when "hasRedeem" is missing.
     */
    public boolean getHasRedeem() { return hasRedeem; }

    /**
     * Returns "" rather than null when no URL was sent, so a caller that treats the result as a
     * link should check for empty first.
     */
    public String getInfoUrl() {
        if (infoUrl != null) {
            return infoUrl;
        }
        return "";
    }


    public int getMaxPoints() {
        return maxPoints;
    }

    /**
     * A missing track color is replaced by a fixed new ColorModel built on each call and never
     * stored.
     */
    public ColorModel getBarTrackColor() {
        if (barTrackColor != null) {
            return barTrackColor;
        }

        return new ColorModel(1.0, 128, 128, 128);
    }

    /**
     * Same fallback pattern as getBarTrackColor, with its own fixed arguments.
     */
    public ColorModel getBarTintColor() {
        if (barTintColor != null) {
            return barTintColor;
        }

        return new ColorModel(1.0, 0, 255, 255);
    }

    /**
     * Uses the same fallback arguments as LoyaltyReward.getBackGroundColor.
     */
    public ColorModel getBackGroundColor() {
        if (backGroundColor != null) {
            return backGroundColor;
        }

        return new ColorModel(1.0, 1, 1, 1);
    }

    /**
     * No fallback: returns null when the key is absent or its value matches no constant, so
     * callers must handle null as well as UNKNOWN.
     */
    public PointDisplayType getPointDispType() {
        return pointDispType;
    }

    /**
     * Missing values become an empty string, matching the earlier label getters.
     */
    public String getAccountNumberText() {
        return (accountNumberText != null) ? accountNumberText : "";
    }

    public String getMemberSinceText() {
        return (memberSinceText != null) ? memberSinceText : "";
    }

    public LayoutTextModel getTierMembershipDateFont() {
        return (tierMembershipDateFont != null) ? tierMembershipDateFont : new LayoutTextModel();
    }

    /**
     * Like the other label getters, returns "" instead of null.
     */
    public String getNextTierPointsLabel() { return (nextTierPointsLabel != null) ? nextTierPointsLabel : ""; }

    public String getNextRewardPointsLabel() { return (nextRewardPointsLabel != null) ? nextRewardPointsLabel : ""; }

    public LayoutTextModel getNextPointsFont() { return (nextPointsFont != null) ? nextPointsFont: new LayoutTextModel(); }

    /**
     * Returns the font parsed from "tierTitleFont", or a new default when it is absent.
     */
    public LayoutTextModel getTieritleFont() { return (tieritleFont != null) ? tieritleFont : new LayoutTextModel(); }

    public LayoutTextModel getTierSubTitleFont() { return (tierSubTitleFont != null) ? tierSubTitleFont : new LayoutTextModel(); }
}
