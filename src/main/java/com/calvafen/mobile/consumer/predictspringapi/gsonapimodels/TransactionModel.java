/*
 * Parsed loyalty history page holding the activity entries and the month to resume from;
 * nextStartMonth is 0 when the key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response object for getLoyaltyHistory call.
 */
public class TransactionModel {

    @SerializedName(value = "nextStartMonth")
    private int nextStartMonth;

    @SerializedName(value = "activity")
    private List<LoyaltyActivityModel> activityList;

    public int getNextStartMonth() {
        return nextStartMonth;
    }

    public List<LoyaltyActivityModel> getActivityList() {
        // Keeps the empty list in the field, so later calls return the same instance.
        if (activityList == null) {
            activityList = new ArrayList<>();
        }

        return activityList;
    }
}
