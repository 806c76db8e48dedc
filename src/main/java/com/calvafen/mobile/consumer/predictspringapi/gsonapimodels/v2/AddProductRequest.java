/*
 * Gson request body for adding or changing a cart product; each field's @SerializedName key, not
 * its Java name, becomes the JSON property. The constructor fills product, variant group, price,
 * quantity and store and seeds defaults. Callers then add identity fields through setters taking
 * Guava Optional, which leave a field unchanged when the Optional is null or absent, and other
 * fields through plain setters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartItemModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;

import java.math.BigDecimal;
import java.util.List;

public class AddProductRequest {

    @SerializedName("session")
    private String session;

    @SerializedName("installationId")
    private String installationId;

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("productId")
    private String productId;

    @SerializedName("variantGroupId")
    private String variantGroupId;

    @SerializedName("cartItemList")
    private List<CartItemModel> cartItemList;

    @SerializedName("newQuantity")
    private Integer newQuantity; // quantity to change to.

    /**
     * Unlike the primitive fields, this stays null until setOldQuantity is called, and a default
     * Gson instance leaves null fields out of the JSON.
     */
    @SerializedName("oldQuantity")
    private Integer oldQuantity;

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("promotionCodes")
    private List<String> promotionCodes;

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes;

    /**
     * A primitive, so it is always written; the constructor sets false and no setter changes it.
     */
    @SerializedName("isGift")
    private boolean isGift;

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    @SerializedName("checkoutType")
    private String checkoutType;

    /**
     * Set to true in the constructor with no setter, so every request sends true.
     */
    @SerializedName("calculateDefaultTax")
    private boolean calculateDefaultTax;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;


    /**
     * The Java name differs from the JSON key; the nested object serializes as "store":
     * {"storeId": ...}.
     */
    @SerializedName("store")
    private StoreForClickAndCollect storeIdForClickAndCollect;

    @SerializedName("price")
    private Double price;

    @SerializedName("orderItemId")
    private String orderItemId;

    @SerializedName("hasGiftBox")
    private Boolean hasGiftBox;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("isVirtual")
    private Boolean isVirtualGiftCard;

    /**
     * A primitive int, so it is sent as 0 when setAdjustedQuantity is never called.
     */
    @SerializedName("adjustedQuantity")
    private int adjustedQuantity;

    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;

    @SerializedName("customFields")
    private Product2.CustomField[] customFieldsForRequest;


    /**
     * The promotion and cart item lists start empty so they serialize as [] rather than being
     * dropped; giftCardList is not seeded and stays null until set. The store wrapper is created
     * even for a null store, giving "store": {} under default Gson settings.
     */
    public AddProductRequest(String productId, String variantGroupId,
                             Double price, String store, int newQuantity) {
        this.promotionCodes = Lists.newArrayList();
        this.oneTimePromotionCodes = Lists.newArrayList();
        this.cartItemList = Lists.newArrayList();
        this.isGift = false;
        this.calculateDefaultTax = true;
        this.productId = productId;
        this.newQuantity = newQuantity;
        this.price = price;
        this.storeIdForClickAndCollect = new StoreForClickAndCollect();
        this.storeIdForClickAndCollect.setStoreId(store);
        this.variantGroupId = variantGroupId;

    }

    public void setCartItemlist(List<CartItemModel> cartItemlist) {
        this.cartItemList = cartItemlist;
    }

    /**
     * An absent Optional cannot clear an id already set; only a present value overwrites.
     */
    public void setInstallationId(Optional<String> installation) {
        if (installation != null && installation.isPresent()) {
            this.installationId = installation.get();
        }
    }

    public void setCartId(Optional<String> cartId) {
        if (cartId != null && cartId.isPresent()) {
            this.cartId = cartId.get();
        }
    }

    /**
     * Writes the same field as setSession, but an absent value is ignored here, while setSession
     * stores whatever it gets, null included.
     */
    public void setSessionId(Optional<String> session_id) {
        if (session_id != null && session_id.isPresent()) {
            this.session = session_id.get();
        }
    }

    public void setCustomerId(Optional<String> customerId) {
        if (customerId != null && customerId.isPresent()) {
            this.customerId = customerId.get();
        }
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in the request;
     * passing null replaces the seeded empty list.
     */
    public void setPromotionCodes(List<String> promotionCodes) {
        this.promotionCodes = promotionCodes;
    }

    public void setOneTimePromotionCodes(List<String> oneTimePromotionCodes) {
        this.oneTimePromotionCodes = oneTimePromotionCodes;
    }

    public void setGiftCardList(List<GiftCard> giftCardList) {
        this.giftCardList = giftCardList;
    }

    public void setShippingAddress(Optional<CustomerAddressModel> shippingAddress) {
        if (shippingAddress != null && shippingAddress.isPresent()) {
            this.shippingAddress = shippingAddress.get();
        }
    }

    public String getCartId() {
        return this.cartId;
    }

    public String getSessionId() {
        return this.session;
    }

    /**
     * Replaces any earlier order number rather than adding to it.
     */
    public void addOrderNumber(String orderNumber) {
        this.orderNo = orderNumber;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOldQuantity(Integer oldQuantity) {
        this.oldQuantity = oldQuantity;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setAdjustedQuantity(int adjustedQuantity) {
        this.adjustedQuantity = adjustedQuantity;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Overwrites the same price field the constructor set.
     */
    public void setGiftCardPrice(Double price) {
        this.price = price;
    }

    public void setCustomFieldsForRequest (Product2.CustomField[] customFieldsForRequest) {
        this.customFieldsForRequest = customFieldsForRequest;
    }

    /**
     * Sent under the JSON key "isVirtual".
     */
    public void setVirtual (Boolean virtual) {
        this.isVirtualGiftCard = virtual;
    }


    private static class StoreForClickAndCollect {

        @SerializedName("storeId")
        private String storeId;

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }
    }
}
