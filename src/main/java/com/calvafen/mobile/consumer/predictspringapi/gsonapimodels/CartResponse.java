/*
 * Holds a cart reply parsed by Gson: cart and order identifiers, line items, money totals as
 * BigDecimal, shipping methods, promotions, gift cards, rewards and error details. Most getters
 * return the parsed value as is, so an absent key yields null. A few substitute defaults: empty
 * lists for shipping methods and rewards, and zero for discount and reward total. The promotion
 * lookups scan promotionsList in order and consider only entries whose isVisible is true.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object returned from cart requests
 */

public class CartResponse {

    @SerializedName("cartId")
    private String cartId;
    @SerializedName("session")
    private String session;
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("paymentMerchantId")
    private String paymentMerchantId;
    @SerializedName("paymentOrganizationId")
    private String paymentOrganizationId;

    @SerializedName("cartItemList")
    private List<Product2> cartItemList;

    // Indicates if tax calculation is successful or not.
    @SerializedName("taxCalculationDone")
    private boolean taxCalculationDone;

    // Shipping Method List
    @SerializedName("shippingMethodList")
    private List<ShippingMethodModel> shippingMethodList;

    // Discount amount
    @SerializedName("discount")
    private BigDecimal discount;

    // Subtotal
    @SerializedName("subTotal")
    private BigDecimal subTotal;

    @SerializedName("tax")
    private BigDecimal tax;

    // Product Price Adjustment
    @SerializedName("productPriceAdjustments")
    private List<ProductPriceAdjustment> productPriceAdjustments;

    // Promotions
    @SerializedName("promotions")
    private List<Promotions> promotionsList;

    // gift card
    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;
    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;

    /**
     * Starts as an empty list, so getErrors returns a non-null list when the "errors" key is
     * absent.
     */
    @SerializedName("errors")
    private List<ApiError> errors = new ArrayList<>();

    // dollar rewards
    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards;
    @SerializedName("rewardTotal")
    private BigDecimal rewardTotal;
    @SerializedName("deviceFingerprint")
    private String deviceFingerprint;

    /**
     * Read from the capitalized top-level "ErrorCode" and "ErrorMessage" keys, which are separate
     * from the errors list.
     */
    @SerializedName("ErrorCode")
    private String errorCode;
    @SerializedName("ErrorMessage")
    private String errorMessage;
    @SerializedName("giftCardRemainingTotal")
    private BigDecimal giftCardRemainingTotal;

    @SerializedName("hybridCheckoutUrl")
    private String hybridCheckoutUrl;

    @SerializedName("token")
    private String token;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("giftWrapTotal")
    private BigDecimal giftWrapTotal;

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public String getGiftMessage() {
        return giftMessage;
    }
    public BigDecimal getGiftWrapTotal() {
        return giftWrapTotal;
    }


    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public List<Product2> getCartItemList() {
        return cartItemList;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public List<ShippingMethodModel> getShippingMethodList() {
        // Returns a fresh empty list when the key was absent, so callers can iterate without a
        // null check; anything added to that list is not kept.
        return shippingMethodList == null ? new ArrayList<>() : shippingMethodList;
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

    public String getOrderId() {
        return orderId;
    }

    public BigDecimal getDiscount() {
        // Falls back to BigDecimal.ZERO so the value can enter arithmetic directly; getSubTotal,
        // getTax and the gift card totals have no such fallback.
        return discount == null ? BigDecimal.ZERO : discount;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public List<ProductPriceAdjustment> getProductPriceAdjustments() {
        return productPriceAdjustments;
    }

    public List<GiftCard> getGiftCardList() {
        return giftCardList;
    }

    public void setGiftCardList(List<GiftCard> giftCardList) {
        this.giftCardList = giftCardList;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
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

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean getTaxCalculationDone() {
        return taxCalculationDone;
    }

    /**
     * Returns the same field as getSubTotal under a second name.
     */
    public BigDecimal getSubtotal() {
        return subTotal;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public BigDecimal getGiftCardRemainingTotal() {
        return giftCardRemainingTotal;
    }

    public List<DollarReward> getDollarRewards() {
        // Uses the same fresh-empty-list fallback as getShippingMethodList.
        return dollarRewards == null ? new ArrayList<>() : dollarRewards;
    }

    public BigDecimal getRewardApplied() {
        // Reads the "rewardTotal" value, with null becoming zero. setRewardApplied writes the same
        // field, so setting null makes this return zero again.
        return rewardTotal == null ? BigDecimal.ZERO : rewardTotal;
    }

    public void setRewardApplied(BigDecimal rewardTotal) {
         this.rewardTotal = rewardTotal;
    }

    public List<Promotions> getPromotionsList() {
        return promotionsList;
    }

    /**
     * Returns the error message of the first visible promotion whose code matches ignoring case,
     * so "save10" matches "SAVE10". It returns null when there is no list or no visible match, and
     * also when the match has no message, so a null result alone does not tell these cases apart.
     */
    public String getErrorMessageForCouponCode(String code) {
        if (promotionsList != null) {
            for (Promotions promo : promotionsList) {
                if (promo.getCode().equalsIgnoreCase(code) && promo.isVisible())
                    return promo.getErrorMessage();
            }
        }
        return null;
    }

    /**
     * Matches the same way as getErrorMessageForCouponCode but returns the promotion itself,
     * letting callers read more than its message.
     */
    public Promotions getCouponObjectFromList(String code) {
        if (promotionsList != null) {
            for (Promotions promo : promotionsList) {
                if (promo.getCode().equalsIgnoreCase(code) && promo.isVisible())
                    return promo;
            }
        }
        return null;
    }

    /**
     * Ignores codes and returns the message of the first visible promotion, whatever its code;
     * hidden entries before it are skipped.
     */
    public String getFirstCouponErrorMessage() {
        if (promotionsList != null) {
            for (Promotions promo : promotionsList) {
                if (promo.isVisible())
                    return promo.getErrorMessage();
            }
        }
        return null;
    }
}
