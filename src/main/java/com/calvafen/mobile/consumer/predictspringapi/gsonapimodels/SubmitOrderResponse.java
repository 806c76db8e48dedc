/*
 * Parsed result of placing an order, exposing the order ID, a bitcoin address and a nested order
 * object; each getter returns null when its key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SubmitOrderResponse {

    @SerializedName(value = "orderId")
    private String orderId;

    @SerializedName(value = "bitcoinAddress")
    private String bitcoinAddress;

    @SerializedName(value = "order")
    private AndroidPayOrder order;

    public String getOrderId() {
        return orderId;
    }

    public String getBitcoinAddress() {
        return bitcoinAddress;
    }

    public AndroidPayOrder getOrder() {
        return order;
    }
}
