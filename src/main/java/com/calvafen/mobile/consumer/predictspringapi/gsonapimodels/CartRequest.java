/*
 * Collects everything a remote cart update sends and lets Gson serialize it under the annotated
 * keys. The public constructor copies present Optionals into fields and sends the products either
 * to productList or to cartItemList. It also pulls state from two shared sources: the static
 * ShoppingCart, for dollar rewards and store-pickup contact details, and MobileConfigManager's
 * config, for the tax flag and for whether a device fingerprint is sent. After construction,
 * callers may add an order number, shipping address, customer groups and checkout type through the
 * setters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Request body for remote cart updates.
 * Optional values that are absent are left unset in the request.
 */

public class CartRequest {
    @SerializedName("cartId")
    protected String cartId;
    @SerializedName("session")
    protected String session;
    @SerializedName("customerId")
    protected String customerId;
    /**
     * These initializers give each list an empty, non-null value for both constructors. The public
     * constructor appends to productList, cartItemList, promotionCodes and oneTimePromotionCodes,
     * but it replaces dollarRewards outright.
     */
    @SerializedName("productList")
    protected List<Product2> productList = new ArrayList<>();
    @SerializedName("cartItemList")
    protected List<Product2> cartItemList = new ArrayList<>();
    @SerializedName("promotionCodes")
    protected List<String> promotionCodes = new ArrayList<>();
    @SerializedName("oneTimePromotionCodes")
    protected List<String> oneTimePromotionCodes = new ArrayList<>();
    /**
     * Written as "rewardList". The public constructor swaps this empty list for
     * ShoppingCart.getDollarRewards(), so its content comes from cart state and not from an
     * argument.
     */
    @SerializedName("rewardList")
    protected List<DollarReward> dollarRewards = new ArrayList<>();
    @SerializedName("paymentData")
    protected PaymentDataModel paymentData;
    @SerializedName("billingAddress")
    protected CustomerAddressModel billingAddress;
    @SerializedName("shippingAddress")
    protected CustomerAddressModel shippingAddress;
    @SerializedName("orderNo")
    protected String orderNo;
    @SerializedName("customerEmail")
    protected String email;
    /**
     * Becomes true only when a gift message is present; otherwise it keeps this false value.
     */
    @SerializedName("isGift")
    protected boolean isGift = false;
    @SerializedName("giftMessage")
    protected String giftMessage;
    @SerializedName("shippingMethodId")
    protected String shippingMethodId;
    @SerializedName("deliverySlot")
    protected List<DeliverySlotModel> deliverySlotList = new ArrayList<>();
    /**
     * Set only through setCheckoutType; no constructor touches it, so it is null until then.
     */
    @SerializedName("checkoutType")
    private String checkoutType;
    /**
     * Has no initializer. The public constructor assigns the caller's list itself, so it holds
     * whatever was passed in, null included.
     */
    @SerializedName("giftCardList")
    protected List<GiftCard> giftCardList;
    @SerializedName("grandTotal")
    protected BigDecimal grandTotal;
    @SerializedName("installationId")
    protected String installationId;

    /**
     * Stays null after the public constructor until setCustomerGroups is called; only the
     * protected constructor gives it an empty list.
     */
    @SerializedName("customerGroups")
    protected List<String> customerGroups;

    /**
     * Both constructors copy this from the config's isShippingMethodTaxCall, never from an
     * argument.
     */
    @SerializedName("calculateDefaultTax")
    protected boolean calculateDefaultTax;

    /**
     * Filled only when the config enables one of three fingerprint features and the Optional holds
     * a value.
     */
    @SerializedName("deviceFingerprint")
    private String deviceFingerPrint;

    /**
     * Creates an empty request; the tax flag is taken from the mobile config.
     */
    protected CartRequest() {
        // Reassigns every list, including giftCardList and customerGroups, which have no
        // initializers, so a request built this way starts with all lists empty rather than null.
        this.productList = new ArrayList<>();
        this.cartItemList = new ArrayList<>();
        this.promotionCodes = new ArrayList<>();
        this.oneTimePromotionCodes = new ArrayList<>();
        this.dollarRewards = new ArrayList<>();
        this.giftCardList = new ArrayList<>();
        this.customerGroups = new ArrayList<>();
        this.deliverySlotList = new ArrayList<>();
        // Reads the config through the singleton, so a config must be available whenever a request
        // is built.
        calculateDefaultTax = MobileConfigManager.getInstance().getConfig().isShippingMethodTaxCall();
    }

    /**
     * Builds a request from the given values. Products go into productList when
     * populateProductList is true, otherwise into cartItemList.
     *
     * @param cartIdOptional         cart Id
     * @param sessionOptional        cart session
     * @param customerIdOptional     optional
     * @param products               list of products and their quantities in user's cart
     * @param paymentDataOptional    optional payment data
     * @param billingAddressOptional optional
     * @param shippingAddressOptional
     * @param shippingMethodIdOptional
     * @param promotionalCodeList
     * @param oneTimePromotionCodeList
     * @param giftCardList
     * @param email
     * @param giftMessageOptional
     * @param installationIdOptional
     * @param grandTotalOptional
     */
    public CartRequest(Optional<String> cartIdOptional,
                       Optional<String> sessionOptional,
                       Optional<String> customerIdOptional,
                       List<Product2> products,
                       Optional<PaymentDataModel> paymentDataOptional,
                       Optional<CustomerAddressModel> billingAddressOptional,
                       Optional<CustomerAddressModel> shippingAddressOptional,
                       Optional<String> shippingMethodIdOptional,
                       List<String> promotionalCodeList,
                       List<String> oneTimePromotionCodeList,
                       List<GiftCard> giftCardList,
                       String email,
                       Optional<String> giftMessageOptional,
                       Optional<String> installationIdOptional,
                       Optional<BigDecimal> grandTotalOptional,
                       Boolean populateProductList,
                       DeliverySlotModel deliverySlotModel,
                       Optional<String> deviceFingerprintOptional) {
        // populateProductList is a Boolean and is unboxed here, so it and products must be
        // non-null. For example, true with three products fills productList and leaves
        // cartItemList empty.
        if (populateProductList)
            this.productList.addAll(products);
        else
            this.cartItemList.addAll(products);
        // Each Optional is checked for null as well as for presence, so callers may pass null in
        // place of Optional.absent(); either way the field stays null.
        if (installationIdOptional != null && installationIdOptional.isPresent()) {
            installationId = installationIdOptional.get();
        }
        if (cartIdOptional != null && cartIdOptional.isPresent()) {
            cartId = cartIdOptional.get();
        }
        if (sessionOptional != null && sessionOptional.isPresent()) {
            session = sessionOptional.get();
        }
        if (customerIdOptional != null && customerIdOptional.isPresent()) {
            customerId = customerIdOptional.get();
        }
        if (paymentDataOptional != null && paymentDataOptional.isPresent()) {
            paymentData = paymentDataOptional.get();
        }
        if (billingAddressOptional != null && billingAddressOptional.isPresent()) {
            billingAddress = billingAddressOptional.get();
        }

        // Unlike the Optionals, both code lists must be non-null because addAll is called on them
        // directly; an empty list adds nothing.
        this.promotionCodes.addAll(promotionalCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodeList);
        this.giftCardList = giftCardList;
        // Rewards come from ShoppingCart's static state, so the request carries whatever rewards
        // the cart holds at the moment it is built.
        this.dollarRewards = ShoppingCart.getDollarRewards();
        if (shippingAddressOptional != null && shippingAddressOptional.isPresent()) {
            shippingAddress = shippingAddressOptional.get();
            // Pickup details are only attached in store-pickup mode when a shipping address is
            // present.
            if (ShoppingCart.storePickupMode) {
                // Each contact field is copied only when its ShoppingCart Optional holds a value;
                // absent ones stay at the model's defaults.
                StorePickUpDetailsModel storePickUpDetailsModel = new StorePickUpDetailsModel();
                if (ShoppingCart.pickupFirstName.isPresent()) {
                    storePickUpDetailsModel.firstName = ShoppingCart.pickupFirstName.get();
                }
                if (ShoppingCart.pickupLastName.isPresent()) {
                    storePickUpDetailsModel.lastName = ShoppingCart.pickupLastName.get();
                }
                if (ShoppingCart.pickupEmail.isPresent()) {
                    storePickUpDetailsModel.email = ShoppingCart.pickupEmail.get();
                }
                if (ShoppingCart.pickupPhone.isPresent()) {
                    storePickUpDetailsModel.phone = ShoppingCart.pickupPhone.get();
                }
                // This sets a field on the same address object the caller wrapped in the Optional,
                // so the caller's object gains the pickup details as well.
                shippingAddress.storePickUpDetails = storePickUpDetailsModel;
            }
        }
        // Stored as given, null included, with no Optional wrapper.
        this.email = email;

        // A present message also marks the request as a gift. For example, Optional.of("Happy
        // birthday") sets giftMessage to that text and isGift to true, while an absent Optional
        // leaves isGift false.
        if (giftMessageOptional != null && giftMessageOptional.isPresent()) {
            giftMessage = giftMessageOptional.get();
            isGift = true;
        }

        if (grandTotalOptional != null && grandTotalOptional.isPresent()) {
            this.grandTotal = grandTotalOptional.get();
        }

        if (shippingMethodIdOptional != null && shippingMethodIdOptional.isPresent()) {
            this.shippingMethodId = shippingMethodIdOptional.get();
        }

        // A null slot leaves deliverySlotList empty; a non-null one makes it a list of one
        // element.
        if(deliverySlotModel!=null)
            deliverySlotList.add(deliverySlotModel);

        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        calculateDefaultTax = config.isShippingMethodTaxCall();
        // Any one of the three flags is enough; for example, hasSinglePixel true with the other
        // two false still copies a present fingerprint. Unlike the other Optionals,
        // deviceFingerprintOptional is dereferenced without a null check whenever a flag is on.
        if (config.hasSinglePixel() || config.hasDeviceFingerprint() || config.hasCheckoutDeviceFingerprint()) {
            if (deviceFingerprintOptional.isPresent()) {
                this.deviceFingerPrint = deviceFingerprintOptional.get();
            }
        }
    }

    public String getCartId() {
        return cartId;
    }

    public String getCartSession() {
        return session;
    }

    /**
     * The only way to set the order number, since no constructor assigns it.
     */
    public void addOrderNumber(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * A null or absent Optional keeps the current shipping address rather than clearing it. Unlike
     * the constructor, this path attaches no pickup details.
     */
    public void setShippingAddress(Optional<CustomerAddressModel> shippingAddressOptional) {
        if (shippingAddressOptional != null && shippingAddressOptional.isPresent()) {
            shippingAddress = shippingAddressOptional.get();
        }
    }

    /**
     * Stores the given list reference in place of the constructor's value; null is accepted.
     */
    public void setCustomerGroups(List<String> accessGroups) {
        customerGroups = accessGroups;
    }

    public List<String> getCustomerGroups() {
        return customerGroups;
    }

    public void setCheckoutType(String checkoutType) {
        this.checkoutType = checkoutType;
    }
}
