/*
 * Gson-parsed reply wrapping one order's details; getOrder returns null if the key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class GetOrderResponse {
    @SerializedName("order")
    private OrderDetailsModel order;

    public OrderDetailsModel getOrder() {
        return order;
    }
}
