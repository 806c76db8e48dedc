/*
 * Payment methods, each paired with the string the server expects, which differs from the constant
 * name; for example, ANDROID_PAY maps to "AndroidPay".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum PaymentType {
	STORED_CARD("StoredCard"),
	ANDROID_PAY("AndroidPay"),
	PAYPAL("PayPal"),
	ENTERED_CARD("CreditCard"),
	PAY_ON_DELIVERY("PayOnDelivery"),
	GOOGLE_PAY("GooglePay");

	private final String backendId;

	PaymentType(String backendId) {
		this.backendId = backendId;
	}

	public String getBackendId() {
		return backendId;
	}
}
