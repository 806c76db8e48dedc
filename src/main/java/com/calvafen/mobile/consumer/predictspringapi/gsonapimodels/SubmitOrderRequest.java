/*
 * Assembles the JSON body for placing an order. The constructor copies payment, addresses,
 * products and totals into final fields. It appends the caller's promotion, one-time promotion and
 * gift-card lists to its own lists. It takes rewards and configuration from shared singletons.
 * Absent optional values leave their fields null, and Gson omits null fields by default. The order
 * number and store ID are set afterwards through setters. setStoreId must come after construction,
 * because the constructor resets the store ID.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Request object for creating an order.
 */
public class SubmitOrderRequest {

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    /**
     * Starts empty, but the constructor replaces it with whatever ShoppingCart.getDollarRewards()
     * returns, so the cart's rewards at construction time are what get sent.
     */
    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards = Lists.newArrayList();

    /**
     * Becomes true whenever a gift message is passed, even an empty string; a null message leaves
     * it false.
     */
    @SerializedName("isGift")
    private boolean isGift = false;

    /**
     * Sent under the deliverySlot key as a list holding zero or one slot.
     */
    @SerializedName("deliverySlot")
    private List<DeliverySlotModel> deliverySlotList = new ArrayList<>();


    public void setOrderNumber(final String orderNumber) {
        this.orderNo = orderNumber;
    }

    /**
     * Only way to send a non-empty store ID, since the constructor always overwrites it.
     */
    public void setStoreId(final String storeId) {
        this.storeId = storeId;
    }

    @SerializedName("paymentData")
    private final PaymentDataModel paymentData;

    @SerializedName("billingAddress")
    private final CustomerAddressModel billingAddress;

    @SerializedName("shippingAddress")
    private final CustomerAddressModel shippingAddress;

    @SerializedName("shippingMethodId")
    private final String shippingMethodId;

    @SerializedName("grandTotal")
    private final BigDecimal grandTotal;

    @SerializedName("installationId")
    private final String installationId;

    @SerializedName("productList")
    private final List<Product2> productList;

    @SerializedName("customerEmail")
    private String customerEmail;

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("session")
    private String session;

    @SerializedName("cartId")
    private final String cartId;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("storeId")
    private String storeId;

    @SerializedName("deviceFingerprint")
    private String deviceFingerPrint;


    public SubmitOrderRequest(final PaymentDataModel paymentDataModel,
            final CustomerAddressModel billingAddress,
            final CustomerAddressModel shippingAddress,
            final String shippingMethodId,
            final BigDecimal grandTotal,
            final String installationId,
            final List<Product2> productList,
            final String customerEmail,
            final List<String> promotionCodeList,
            final List<String> oneTimePromotionCodesList,
            final List<GiftCard> giftCards,
            final Optional<String> customerId,
            final String carId,
            final String giftMessage,
            final Optional<String> customerSession,
            final DeliverySlotModel deliverySlot,
            final Optional<String> deviceFingerprint) {

        this.paymentData = paymentDataModel;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        this.productList = productList;
        this.customerEmail = customerEmail;
        // customerId and customerSession may be null or absent; either way the field stays null
        // and is left out of the JSON.
        if (customerId != null && customerId.isPresent()) {
            this.customerId = customerId.get();
        }
        if (customerSession != null && customerSession.isPresent()) {
            this.session = customerSession.get();
        }
        this.cartId = carId;
        // These three lists must be non-null, because ArrayList.addAll throws NullPointerException
        // on null; an empty list adds nothing.
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodesList);
        this.giftCardList.addAll(giftCards);
        this.dollarRewards = ShoppingCart.getDollarRewards();
        if (giftMessage != null) {
            this.isGift = true;
            this.giftMessage = giftMessage;
        }

        // Store ID is always sent as an empty string rather than null.
        this.storeId = "";

        if (deliverySlot != null) {
            deliverySlotList.add(deliverySlot);
        }
        // The global mobile config is read at construction time. The fingerprint is included only
        // if one of the three flags is on then and the Optional holds a value.
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        if (config.hasSinglePixel()
            || config.hasDeviceFingerprint()
            || config.hasCheckoutDeviceFingerprint()) {
            if (deviceFingerprint.isPresent()) {
                this.deviceFingerPrint = deviceFingerprint.get();
            }
        }
    }
}
