/*
 * Gson wrapper for the closet list; getResponse hands back a new empty list when the "response"
 * key was absent, without storing it in the field, so items added to that list are not kept.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyClosetResponse {

	@SerializedName("response") private List<MyClosetProduct> products;

	public List<MyClosetProduct> getResponse() {
		return products == null ? Lists.<MyClosetProduct>newArrayList() : products;
	}
}
