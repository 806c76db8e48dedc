/*
 * Gson model of the server's response envelope: error code and message, optional per-item errors,
 * cart items and a tax flag. Both request classes call hasError to decide whether a response is a
 * failure.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public final class ApiResponse {
    @SerializedName("cartItemList")
    private List<Product2> cartItems;
    @SerializedName("ErrorCode")
    private String errorCode = null;
    @SerializedName("ErrorMessage")
    private String errorMessage = null;
    @SerializedName("calculateDefaultTax")
    private boolean calculateDefaultTax = true;
    @SerializedName("errors")
    private List<ApiError> errors;

    /**
     * Also built on the client, for example the ("NETWORK_ERROR", message) responses from
     * ApiErrorListener.
     */
    public ApiResponse(final String errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public List<Product2> getCartItems() {
        return this.cartItems;
    }

    public static ApiResponse invalidJson(final String json) {
        return new ApiResponse("CLIENT_INVALID_MODEL", "Model json is invalid: " + json);
    }

    /**
     * The message embeds the model's JSON, because BaseModel.toString serializes with Gson.
     */
    public static ApiResponse invalidModel(final BaseModel model) {
        return new ApiResponse("CLIENT_INVALID_MODEL", "Model is invalid: " + model);
    }

    /**
     * True when either field is non-null; an empty string still counts as an error.
     */
    public boolean hasError() {
        return errorCode != null || errorMessage != null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return String.format("(%s) %s", getErrorCode(), getErrorMessage());
    }
}
