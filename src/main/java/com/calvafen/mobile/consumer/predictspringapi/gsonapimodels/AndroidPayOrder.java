/*
 * Reads an order number from the "order_no" key of a parsed response and exposes it read-only.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AndroidPayOrder {
    @SerializedName("order_no")
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
