/*
 * Gson target for one order's full details: totals, payment card, addresses, products and
 * currency. isValid passes only orderId to the base notNull check, so other fields may be absent.
 * The monetary getters substitute BigDecimal.ZERO for missing amounts, and the currency getter
 * falls back to the application's currency code.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class OrderDetailsModel extends BaseModel {

	@SerializedName("orderId") private String orderId;
	@SerializedName("orderStatus") private String status;
	@SerializedName("creationDate") private String creationDate;
	@SerializedName("totalAmount") private BigDecimal totalAmount;
	@SerializedName("productSubTotal") private BigDecimal productSubTotal;
	@SerializedName("taxSubTotal") private BigDecimal taxSubTotal;
	@SerializedName("shippingSubTotal") private BigDecimal shippingSubTotal;
	@SerializedName("discount") private BigDecimal discount;
	@SerializedName("giftWrapTotal") private BigDecimal giftWrapTotal;
	@SerializedName("orderStatusText") private String orderStatusText;
	@SerializedName("paymentCard") private CustomerCardModel paymentCard;
	@SerializedName("productList") private List<Product2> productList;
	@SerializedName("shippingAddress") private CustomerAddressModel shippingAddress;
	@SerializedName("shippingMethod") private String shippingMethod;
	@SerializedName("billingAddress") private CustomerAddressModel billingAddress;
	@SerializedName("email") private String email;
	@SerializedName("currencyCode") private String currencyCode;

	@Override
	public boolean isValid() {
		return notNull(orderId);
	}

	public String getId() {
		return orderId;
	}

	public String getStatus() {
		return status;
	}

	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * A missing amount reads as zero, so callers can add or subtract totals without null checks;
	 * for instance, a reply with no "discount" key yields 0 from getDiscount.
	 */
	public BigDecimal getProductSubTotal() {
		return productSubTotal == null ? BigDecimal.ZERO : productSubTotal;
	}

	public BigDecimal getShippingSubTotal() {
		return shippingSubTotal == null ? BigDecimal.ZERO : shippingSubTotal;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount == null ? BigDecimal.ZERO : totalAmount;
	}

	public BigDecimal getTaxSubTotal() {
		return taxSubTotal == null ? BigDecimal.ZERO : taxSubTotal;
	}

	public BigDecimal getDiscount() {
		return discount == null ? BigDecimal.ZERO : discount;
	}

	public BigDecimal getGiftWrapTotal() {
		return giftWrapTotal == null ? BigDecimal.ZERO : giftWrapTotal;
	}

	public String getOrderStatusText() {
		return orderStatusText;
	}

	public CustomerCardModel getPaymentCard() {
		return paymentCard;
	}

	public CustomerAddressModel getShippingAddress() {
		return shippingAddress;
	}

	public String getShippingMethod() {
		return shippingMethod;
	}

	public CustomerAddressModel getBillingAddress() {
		return billingAddress;
	}

	public List<Product2> getProductList() {
		return productList;
	}

	/**
	 * Uses the order's own code when present, else the application's code. If Currency.getInstance
	 * rejects the order's code as not a supported ISO 4217 code, the catch retries with the
	 * application's code. If that code is rejected as well, the second exception leaves the
	 * method.
	 */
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
