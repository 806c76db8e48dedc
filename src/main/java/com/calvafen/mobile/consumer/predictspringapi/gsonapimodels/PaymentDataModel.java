/*
 * Request body built through setters and serialised by Gson. setPaymentType stores the enum's
 * backend string, so ENTERED_CARD goes out as "CreditCard", and setToken fills the
 * "referenceTransactionId" key.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class PaymentDataModel {

	@SerializedName("paymentType") private String paymentType;
	@SerializedName("method") private String method;
	@SerializedName("referenceTransactionId") private String token;
	@SerializedName("paymentCard") private CustomerCardModel paymentCard;

	public void setPaymentCard(final CustomerCardModel paymentCard) {
		this.paymentCard = paymentCard;
	}

	public void setPaymentType(final PaymentType type) {
		paymentType = type.getBackendId();
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public void setMethod(final String method) {
		this.method = method;
	}
}
