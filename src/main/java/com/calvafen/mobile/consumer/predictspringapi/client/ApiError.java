/*
 * Gson model of one per-item error entry, pairing a product ID with its message; it is filled by
 * deserialization and only read afterwards.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.google.gson.annotations.SerializedName;

public class ApiError {
    @SerializedName("productId")
    private String productId;
    @SerializedName("errorMessage")
    private String errorMessage;

    public ApiError() {
    }

    public String getProductId() {
        return productId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
