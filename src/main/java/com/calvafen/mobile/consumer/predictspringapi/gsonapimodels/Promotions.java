/*
 * Read-only Gson model of a promotion entry with its code, an error message and a visibility flag.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class Promotions {
    @SerializedName("code")
    private String code;

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("visible")
    private boolean visible;

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns false when the visible key is missing, because the field is a primitive boolean.
     */
    public boolean isVisible() {
        return visible;
    }
}
