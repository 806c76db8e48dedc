/*
 * Describes one request attribution entry built from a JSONObject, plus a runtime value and an
 * expiry time that callers set later. The constructor supplies defaults for missing keys, the
 * getters turn null strings into empty ones, and setResetDate converts a relative reset time into
 * an absolute time in epoch seconds.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONObject;

public class RequestAttribution {

    public enum DataType {
        STRING,
        ARRAY
    }

    @SerializedName("key")
    private String key;

    @SerializedName("display")
    private String display;

    @SerializedName("resetTime")
    private long resetTime; // value in seconds

    @SerializedName("dataType")
    private String dataType;

    /**
     * Set at runtime through setResetDate and setValue; the constructor leaves them at 0 and null.
     */
    private long resetDate;
    private String value;

    public String getKey() {
        return key != null ? key : "";
    }

    public String getDisplay() {
        return display != null ? display : "";
    }

    public long getResetTime() {
        return resetTime;
    }

    /**
     * The match is case-insensitive, so "array" or "ARRAY" gives ARRAY, while null or any other
     * text gives STRING.
     */
    public DataType getDataType() {
        return dataType == null ? DataType.STRING :
                dataType.equalsIgnoreCase("array") ? DataType.ARRAY :
                        DataType.STRING;
    }

    public RequestAttribution(JSONObject jsonObject) {
        this.key        = jsonObject.optString("key", "");
        this.display    = jsonObject.optString("display", "");
        // Defaults to 3600 seconds, one hour, when the resetTime key is missing.
        this.resetTime  = jsonObject.optLong("resetTime", 3600L);
        this.dataType   = jsonObject.optString("dataType", "STRING");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setResetDate(long resetTime) {
        // Adds the given seconds to the current epoch seconds. Example: at 1,000,000 seconds with
        // a resetTime of 3600, the reset date becomes 1,003,600.
        this.resetDate = (new Date().getTime() / 1000) + resetTime;
    }

    public long getResetDate() {
        return resetDate;
    }

    public String getValue() {
        return this.value;
    }
}
