/*
 * Holds one day's store hours from the API as plain strings. Each key is accepted in lower-case or
 * capitalized form, so "Open" and "open" fill the same field.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

public class StoreHoursModel extends BaseModel {
    @SerializedName(value = "open", alternate = "Open")
    private String open;

    @SerializedName(value = "close", alternate = "Close")
    private String close;

    @SerializedName(value = "day", alternate = "Day")
    private String day;

    @SerializedName(value = "message", alternate = "Message")
    private String message;

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getDay() {
        return day;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isValid() {
        return notNull(open, close, day);
    }
}
