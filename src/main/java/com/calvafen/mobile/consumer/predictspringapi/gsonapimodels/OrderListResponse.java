/*
 * Gson wrapper for the order list; getOrderList returns null when the "orderList" key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderListResponse {

	@SerializedName("orderList") private List<OrderSummaryModel> orderList;

	public List<OrderSummaryModel> getOrderList() {
		return orderList;
	}
}
