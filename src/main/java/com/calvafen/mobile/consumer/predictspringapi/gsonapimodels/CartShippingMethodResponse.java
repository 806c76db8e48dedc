/*
 * Holds the reply to a shipping-method request: cart and order ids, payment ids, the available
 * shipping methods, discount, subtotal, gift card totals and rewards. Unlike CartResponse,
 * discount is returned as parsed with no zero fallback, and getShippingMethodModelList returns
 * null when its key is missing. The reward list starts empty from Guava's Lists.newArrayList, so
 * it is non-null when the "rewardList" key is absent. Setters let callers overwrite most fields
 * after parsing; the reward list and the remaining gift card total have getters only.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class CartShippingMethodResponse {
    @SerializedName("cartId")
    private String cartId;
    @SerializedName("session")
    private String session;
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("paymentMerchantId")
    private String paymentMerchantId;
    @SerializedName("paymentOrganizationId")
    private String paymentOrganizationId;

    // Shipping Method List
    @SerializedName("shippingMethodList")
    private List<ShippingMethodModel> shippingMethodModelList;

    // Discount amount
    @SerializedName("discount")
    private BigDecimal discount;

    // Subtotal
    @SerializedName("subTotal")
    private BigDecimal subTotal;
    // gift card
    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;
    @SerializedName("giftCardRemainingTotal")
    private BigDecimal giftCardRemainingTotal;
    /**
     * Read from "rewardList"; this is the one list here with a default value.
     */
    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards = Lists.newArrayList();

    public List<DollarReward> getDollarRewards() {
        return dollarRewards;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Returns null when "discount" is absent, so callers doing arithmetic must check for it.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
    }

    public void setGiftCardAppliedTotal(BigDecimal giftCardAppliedTotal) {
        this.giftCardAppliedTotal = giftCardAppliedTotal;
    }

    public String getPaymentMerchantId() {
        return paymentMerchantId;
    }

    public void setPaymentMerchantId(String paymentMerchantId) {
        this.paymentMerchantId = paymentMerchantId;
    }

    public String getPaymentOrganizationId() {
        return paymentOrganizationId;
    }

    public void setPaymentOrganizationId(String paymentOrganizationId) {
        this.paymentOrganizationId = paymentOrganizationId;
    }

    /**
     * Returns the list parsed from "shippingMethodList", or null, with no empty-list fallback.
     */
    public List<ShippingMethodModel> getShippingMethodModelList() {
        return shippingMethodModelList;
    }

    public void setShippingMethodModelList(List<ShippingMethodModel> shippingMethodModelList) {
        this.shippingMethodModelList = shippingMethodModelList;
    }

    public BigDecimal getGiftCardRemainingTotal() {
        return giftCardRemainingTotal;
    }
}
