/*
 * Holds one reward for Gson. value defaults to 0 when its key is absent, and the strings stay null
 * until they are parsed or set.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * A loyalty reward applied to the cart as money off.
 */
public class DollarReward {

    @SerializedName("rewardId")
    private String rewardId;

    @SerializedName("name")
    private String name;

    @SerializedName("rewardType")
    private String rewardType;

    /**
     * A float, so a cent amount such as 0.10 is held as the nearest binary value, not exactly.
     */
    @SerializedName("value")
    private float value;

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
