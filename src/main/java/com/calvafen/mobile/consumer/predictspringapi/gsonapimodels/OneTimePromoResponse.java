/*
 * Gson target for a one-time promotion reply, carrying the promotion code, its type and a separate
 * store code, each returned as read and null when its key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class OneTimePromoResponse {

	@SerializedName("promotionCode") private String promotionCode;
	@SerializedName("codeType") private String codeType;
	@SerializedName("storePromotionCode") private String storePromotionCode;

	public String getPromotionCode() {
		return promotionCode;
	}

	public String getCodeType() {
		return codeType;
	}

	public String getStorePromotionCode() {return storePromotionCode;}
}
