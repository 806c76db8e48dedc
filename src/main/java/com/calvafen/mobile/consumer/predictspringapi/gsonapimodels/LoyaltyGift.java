/*
 * Gson binding for the gift-card section of a loyalty layout: title, amount, card number, PIN,
 * redeem and expiry labels, each with a font, plus the background and the flags for the PIN and
 * apply button. Each string getter returns "" and each object getter returns a new default object
 * when the JSON omitted the value. The boolean getters return the parsed flags, false when absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoyaltyGift {

    @SerializedName("applyBtnText")
    private String applyBtnText;

    @SerializedName("backgroundColor")
    private ColorModel backgroundColor;

    @SerializedName("backgroundImage")
    private String backgroundImage;

    @SerializedName("backgroundType")
    private String backgroundType;

    /**
     * The JSON key "giftTitle" fills this field, which getTitle exposes.
     */
    @SerializedName("giftTitle")
    private String title;

    @SerializedName("giftTitleFont")
    private LayoutTextModel titleLabelFont;

    @SerializedName("amountLabel")
    private String amountLabel;

    @SerializedName("amountLabelFont")
    private LayoutTextModel amountLabelFont;

    /**
     * Bound from "giftCardNumberFont" and read through getCardNumFont.
     */
    @SerializedName("giftCardNumberFont")
    private LayoutTextModel cardNumFont;

    /**
     * Bound from "giftCardPinFont"; getCardPinFont reads it whether or not showPin is set.
     */
    @SerializedName("giftCardPinFont")
    private LayoutTextModel cardPinFont;

    @SerializedName("redeemLabel")
    private String redeemLabel;

    @SerializedName("redeemLabelFont")
    private LayoutTextModel redeemLabelFont;

    @SerializedName("redeemExpiryLabel")
    private String redeemExpiryLabel;

    /**
     * Read from "redeemExpiryLabelFont", which is longer than the field name.
     */
    @SerializedName("redeemExpiryLabelFont")
    private LayoutTextModel redeemExpiryFont;

    /**
     * Primitive, so a missing "showPin" key reads as false and the PIN stays hidden by default.
     */
    @SerializedName("showPin")
    private boolean showPin;

    /**
     * Also false when absent, so the apply button is off unless the JSON enables it.
     */
    @SerializedName("showApplyBtn")
    private boolean showApplyBtn;


    /**
     * Null becomes "" so a caller can assign the title to a text view without a check.
     */
    public String getTitle() {
        return (title != null) ? title : "";
    }

    /**
     * Builds a new LayoutTextModel on each call when the font is missing; the result is not stored
     * back.
     */
    public LayoutTextModel getTitleLabelFont() {
        return (titleLabelFont != null) ? titleLabelFont : new LayoutTextModel();
    }

    public String getAmountLabel() {
        return (amountLabel != null) ? amountLabel : "";
    }

    public LayoutTextModel getAmountLabelFont() {
        return (amountLabelFont != null) ? amountLabelFont : new LayoutTextModel();
    }

    public LayoutTextModel getCardNumFont() {
        return (cardNumFont != null) ? cardNumFont : new LayoutTextModel();
    }

    public LayoutTextModel getCardPinFont() {
        return (cardPinFont != null) ? cardPinFont : new LayoutTextModel();
    }

    /**
     * Free-form string with no enum; returns "" when absent, so comparisons against expected
     * values fail quietly rather than throw.
     */
    public String getBackgroundType() {
        return (backgroundType != null) ? backgroundType : "";
    }

    public String getBackgroundImage() {
        return (backgroundImage != null) ? backgroundImage : "";
    }

    /**
     * Unlike the other model classes, the fallback color uses ColorModel's no-arg constructor
     * rather than fixed arguments.
     */
    public ColorModel getBackgroundColor() {
        return (backgroundColor != null) ? backgroundColor : new ColorModel();
    }

    public boolean getShowPin() { return showPin; }

    public String getApplyBtnText() {
        return (applyBtnText != null) ? applyBtnText : "";
    }

    public boolean getShowApplyBtn() { return showApplyBtn; }

    public String getRedeemLabel() {
        return (redeemLabel != null) ? redeemLabel : "";
    }

    public LayoutTextModel getRedeemLabelFont() {
        return (redeemLabelFont != null) ? redeemLabelFont : new LayoutTextModel();
    }

    public String getRedeemExpiryLabel() {
        return (redeemExpiryLabel != null) ? redeemExpiryLabel : "";
    }

    public LayoutTextModel getRedeemExpiryFont() {
        return (redeemExpiryFont != null) ? redeemExpiryFont : new LayoutTextModel();
    }
}
