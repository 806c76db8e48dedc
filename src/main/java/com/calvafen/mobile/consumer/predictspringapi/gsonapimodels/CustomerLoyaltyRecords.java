/*
 * Gson model for the text and styling of a loyalty activity list: a header label and font, a sort
 * order, fonts for transaction type, date and points, a background color, and the message and font
 * shown when there is no activity. Each getter replaces a missing key with a default, so callers
 * never receive null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class CustomerLoyaltyRecords {

    @SerializedName("activityHeaderLabel")
    private String activityHeaderLabel;

    @SerializedName("activityHeaderFont")
    private LayoutTextModel activityHeaderFont;

    @SerializedName("sortOrder")
    private String sortOrder;

    @SerializedName("transactionTypeFont")
    private LayoutTextModel transactionTypeFont;

    @SerializedName("transactionDateFont")
    private LayoutTextModel transactionDateFont;

    @SerializedName("transactionPointsFont")
    private LayoutTextModel transactionPointsFont;

    @SerializedName("backgroundColor")
    private ColorModel backGroundColor;

    @SerializedName("noActivityMessage")
    private String noTransactionMsg;

    @SerializedName("noActivityMessageFont")
    private LayoutTextModel noTransactionMsgFont;

    public String getActivityHeaderLabel() {
        return activityHeaderLabel == null ? "" : activityHeaderLabel;
    }

    /**
     * While the field is null, each font getter builds a new default LayoutTextModel on every
     * call. The default is not cached, so changes made to it are lost.
     */
    public LayoutTextModel getActivityHeaderFont() {
        return activityHeaderFont == null ? new LayoutTextModel() : activityHeaderFont;
    }

    public String getSortOrder() {
        return sortOrder == null ? "" : sortOrder;
    }

    public LayoutTextModel getTransactionTypeFont() {
        return transactionTypeFont == null ? new LayoutTextModel() : transactionTypeFont;
    }

    public LayoutTextModel getTransactionDateFont() {
        return transactionDateFont == null ? new LayoutTextModel() : transactionDateFont;
    }

    public LayoutTextModel getTransactionPointsFont() {
        return transactionPointsFont == null ? new LayoutTextModel() : transactionPointsFont;
    }


    public String getNoTransactionMsg() {
        return noTransactionMsg == null ? "" : noTransactionMsg;
    }

    public LayoutTextModel getNoTransactionMsgFont() {
        return noTransactionMsgFont == null ? new LayoutTextModel() : noTransactionMsgFont;
    }

    /**
     * A missing backgroundColor falls back to a fresh ColorModel built from 1.0, 1, 1, 1.
     */
    public ColorModel getBackGroundColor() {
        return backGroundColor == null ?  new ColorModel(1.0, 1, 1, 1) : backGroundColor;
    }


}
