/*
 * Gson target for one row of the order list, a reduced form of the order details. isValid passes
 * orderId, creationDate and totalAmount to the base notNull check. getCurrencyCode picks the
 * order's currency with the same application fallback as the details model.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.math.BigDecimal;
import java.util.Currency;

public class OrderSummaryModel extends BaseModel {

	@SerializedName("orderId") private String orderId;
	@SerializedName("creationDate") private String creationDate;
	@SerializedName("totalAmount") private BigDecimal totalAmount;
	@SerializedName("productSubTotal") private BigDecimal productSubTotal;
	@SerializedName("taxSubTotal") private BigDecimal taxSubTotal;
	@SerializedName("shippingSubTotal") private BigDecimal shippingSubTotal;
	@SerializedName("currencyCode") private String currencyCode;

	@Override
	public boolean isValid() {
		return notNull(orderId, creationDate, totalAmount);
	}

	public String getId() {
		return orderId;
	}

	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * Unlike the details model, this amount is returned as read with no zero substitute, so a
	 * missing key yields null.
	 */
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public Currency getCurrencyCode() {
		Currency currency;
		try {
			currency = Currency.getInstance(currencyCode == null ? CalvaFenApplication.getCurrencyCode() : currencyCode);
		} catch (IllegalArgumentException e) {
			currency = Currency.getInstance(CalvaFenApplication.getCurrencyCode());
		}
		return currency;
	}
}
