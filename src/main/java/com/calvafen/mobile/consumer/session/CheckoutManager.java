package com.calvafen.mobile.consumer.session;

import android.net.Uri;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.giftmessage.GiftMessageManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartItemModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeliverySlotModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateCartRequest;
import com.calvafen.mobile.consumer.callbacks.CartCallback;
import com.calvafen.mobile.consumer.callbacks.CookieCallback;
import com.calvafen.mobile.consumer.callbacks.StringCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.checkout.PaymentTypeDialogFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;
import com.calvafen.mobile.consumer.wrappers.ShippingMethodWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the current checkout flow and sends the cart and order requests.
 */
public class CheckoutManager {
    private static final AppLogger LOG = new AppLogger(CheckoutManager.class);

    /**
     * Checkout state is static and shared across screens; setCheckoutState and clearCheckoutState
     * replace all five fields together.
     */
    private static Optional<CartResponse> cart = Optional.absent();
    private static Optional<CustomerAddressModel> shippingAddress = Optional.absent();
    private static Optional<CustomerCardModel> paymentCard = Optional.absent();
    private static Optional<CustomerAddressModel> billingAddress = Optional.absent();
    private static Optional<String> orderNumber = Optional.absent();

    /**
     * Replaces the whole checkout state with the given values.
     *
     * @param newCart Optional cart to store in checkout context
     * @param newShippingAddress Optional shipping address to store in checkout context
     * @param newPaymentCard Optional payment card to store in checkout context
     * @param newBillingAddress Optional billing address to store in checkout context
     * @param newOrderNumber Optional order number to store in checkout context
     */
    public static void setCheckoutState(Optional<CartResponse> newCart, Optional<CustomerAddressModel> newShippingAddress,
            Optional<CustomerCardModel> newPaymentCard, Optional<CustomerAddressModel> newBillingAddress,
            Optional<String> newOrderNumber) {
        cart = newCart;
        shippingAddress = newShippingAddress;
        paymentCard = newPaymentCard;
        billingAddress = newBillingAddress;
        orderNumber = newOrderNumber;
    }

    /**
     * Clear all checkout state
     */
    public static void clearCheckoutState() {
        cart = Optional.absent();
        shippingAddress = Optional.absent();
        paymentCard = Optional.absent();
        billingAddress = Optional.absent();
        orderNumber = Optional.absent();
    }

    /**
     * @return Checkout cart
     */
    public static Optional<CartResponse> getCart() {
        return cart;
    }

    /**
     * @return Checkout shipping address
     */
    public static Optional<CustomerAddressModel> getShippingAddress() {
        return shippingAddress;
    }

    /**
     * @return Checkout payment card
     */
    public static Optional<CustomerCardModel> getPaymentCard() {
        return paymentCard;
    }

    /**
     * @return Checkout billing address
     */
    public static Optional<CustomerAddressModel> getBillingAddress() {
        return billingAddress;
    }

    /**
     * @return Checkout order number
     */
    public static Optional<String> getOrderNumber() {
        return orderNumber;
    }

    private CheckoutManager() {}




    public static String prepareCart(List<Product2> products, AddressWrapper shippingAddress,
                                     List<GiftCard> giftCards, final CartCallback cartCallback,
                                     final ApiCallback apiCallback, PaymentDataModel paymentDataModel) {
        String requestId = null;
        // Returns null and sends nothing unless there is a valid session and a customer id.
        if (SessionCache.hasValidSession() && LoginHelper.getCustomerId().isPresent()) {
            PrepareCartRequest request = new PrepareCartRequest(
                    null,
                    null,
                    LoginHelper.getCustomerId(),
                    products,
                    Optional.fromNullable(shippingAddress.getModel()),
                    ShoppingCart.getCouponCodes(),
                    ShoppingCart.getOneTimePromoCodes(),
                    giftCards,
                    LoginHelper.getEmail(),
                    Optional.fromNullable(GiftMessageManager.getGiftMessage()),
                    Optional.fromNullable(DeviceRegistrar.getInstallationId()),
                    paymentDataModel);
            requestId = sendPrepareCart(request, cartCallback, apiCallback);
        }
        return requestId;
    }

    public static String sendPrepareCart(PrepareCartRequest request, final CartCallback cartCallback,
                                    final ApiCallback apiCallback) {

        // Customer groups are read at send time, so groups cleared by SessionCache.clearSession
        // are not sent.
        request.setCustomerGroups(CalvaFenApplication.getInstance().getCustomerGroups());

        return CalvaFenApiRequests.requestPrepareCartForCustomer(SessionCache.getToken(), LoginHelper.getCustomerId(),
                request,
                new Response.Listener<CartResponse>() {
                    @Override
                    public void onResponse(CartResponse response) {
                        this.handleResponse(response);
                    }

                    public void handleResponse(CartResponse response) {
                        // A null body is reported as a service error and the cart is left
                        // unchanged.
                        if (response == null) {
                            apiCallback.onServiceError(new ApiResponse("Please try again", "Please try again"));
                            return;
                        }

                        // A null shipping method list is accepted here. A single invalid method
                        // aborts the whole response before the session is refreshed or the cart is
                        // touched.
                        if (response.getShippingMethodList() != null) {
                            List<ShippingMethodWrapper> shippingMethods = Lists.newArrayListWithExpectedSize(response.getShippingMethodList().size());
                            for (ShippingMethodModel shippingMethod : response.getShippingMethodList()) {
                                if (shippingMethod.isValid()) {
                                    shippingMethods.add(new ShippingMethodWrapper(shippingMethod));
                                } else {
                                    LOG.error("Got invalid shipping method: " + shippingMethod);
                                    apiCallback.onServiceError(ApiResponse.invalidModel(shippingMethod));
                                    return;
                                }
                            }
                        }

                        // The session is refreshed only after the response passed validation, so a
                        // rejected response does not extend it.
                        SessionCache.refreshSession();

                        ShoppingCart.resetProductsOnLogin(response.getCartItemList());

                        ShoppingCart.applyPriceAdjustments(response.getProductPriceAdjustments());
                        cartCallback.onCartLoaded(response);
                    }
                },
                apiCallback);
    }



    public static String updateCart(final String cartId, List<Product2> products, List<String> couponCodes, List<String> oneTimePromoCodes, List<GiftCard> giftCards, AddressWrapper shippingAddress, final String giftMessage, final String signUpFlag, final CartCallback cartCallback, final ApiCallback apiCallback) {
        String request = null;

        // The customer id and token are unwrapped with get() below; this guard is what keeps them
        // present.
        if (SessionCache.hasValidSession() && LoginHelper.getCustomerId().isPresent()) {
            CustomerAddressModel aModel = (shippingAddress != null) ? shippingAddress.getModel() : null;

            final UpdateCartRequest updateCartRequest =
                    new UpdateCartRequest(
                            LoginHelper.getCustomerId().get(),
                            cartId,
                            couponCodes,
                            oneTimePromoCodes,
                            giftCards,
                            products,
                            aModel,
                            LoginHelper.getEmail(),
                            giftMessage,
                            signUpFlag
                            );

            // The store id is sent only when store pickup is on and the chosen store has a
            // non-empty id.
            if (ShoppingCart.storePickupMode && null != ShoppingCart.store && ShoppingCart.store.getId() != null
                    && !ShoppingCart.store.getId().isEmpty()) {
                updateCartRequest.setStoreId(ShoppingCart.store.getId());
            }

            updateCartRequest.setCustomerGroups(CalvaFenApplication.getInstance().getCustomerGroups());

            // Request for the cart
            request = CalvaFenApiRequests.requestUpdateCart(
                    SessionCache.getToken().get(),
                    LoginHelper.getCustomerId().get(),
                    cartId,
                    updateCartRequest,
                    new Response.Listener<CartResponse>() {
                        @Override
                        public void onResponse(CartResponse response) {
                            this.handleResponse(response);
                        }

                        public void handleResponse(CartResponse cartResponse) {
                            // Unlike prepareCart, the shipping method list is read without a null
                            // check.
                            List<ShippingMethodWrapper> shippingMethods = Lists.newArrayListWithExpectedSize(cartResponse.getShippingMethodList().size());
                            for (ShippingMethodModel shippingMethod : cartResponse.getShippingMethodList()) {

                                if (!shippingMethod.isValid()) {
                                    LOG.error("Got invalid shipping method: " + shippingMethod);
                                    apiCallback.onServiceError(ApiResponse.invalidModel(shippingMethod));
                                    return;
                                }
                                shippingMethods.add(new ShippingMethodWrapper(shippingMethod));
                            }

                            SessionCache.refreshSession();

                            ShoppingCart.resetProductsOnLogin(cartResponse.getCartItemList());

                            ShoppingCart.applyPriceAdjustments(cartResponse.getProductPriceAdjustments());

                            // Gift card balances are refreshed here but not after prepareCart.
                            ShoppingCart.updateGiftCardBalances(cartResponse);

                            cartCallback.onCartLoaded(cartResponse);
                        }
                    },
                    apiCallback);
        }
        return request;

    }



    /**
     * Requests a preview of the order with the given totals. The returned {@link CartResponse}
     * is passed to the {@link CartCallback}.
     *
     * @param orderNumber Order number sent with the request
     * @param subtotal Order subtotal
     * @param shppingAdjustmentTotal Optional adjustment added to the total
     * @param shippingMethod Selected shipping method
     * @param paymentDataModel Payment data
     * @param shippingAddress User shipping address
     * @param billingAddress User billing address
     * @param products Order line items
     * @param giftCards Applied gift cards
     * @param cartCallback Receives the resulting cart
     * @param apiCallback Handler for API errors
     *
     * @return Unique ID of the submitted request, or null when no request was sent.
     */
    public static String submitOrder(
            String orderNumber,
            BigDecimal subtotal,
            Optional<BigDecimal> shppingAdjustmentTotal,
            ShippingMethodWrapper shippingMethod,
            PaymentDataModel paymentDataModel,
            CustomerAddressModel shippingAddress,
            CustomerAddressModel billingAddress,
            List<Product2> products,
            List<GiftCard> giftCards,
            final CartCallback cartCallback,
            final ApiCallback apiCallback) {


        String request = null;
        String installationId = DeviceRegistrar.getInstallationId();

        // Sends nothing and returns null without a valid session, a customer id or an installation
        // id.
        if (SessionCache.hasValidSession() && LoginHelper.getCustomerId().isPresent() && installationId != null) {

            // With no shipping method the total is the subtotal. With one, e.g. subtotal 50.00
            // plus price 5.00 plus tax 0.40 gives 55.40.
            BigDecimal total = subtotal;

            if (null != shippingMethod)
            {
                total = total
                        .add(shippingMethod.getPrice())
                        .add(shippingMethod.getTax());
            }

            if (shppingAdjustmentTotal.isPresent()) {
                total = total.add(shppingAdjustmentTotal.get());
            }

            // apply rewards
            total = total.add(ShoppingCart.getRewardApplied());


            String selectedShippingMethod = null;
            if (null!= shippingMethod)
                selectedShippingMethod = shippingMethod.getModel().getShippingMethodId();

            SubmitOrderRequest confirmRequest = new SubmitOrderRequest(
                    paymentDataModel,
                    shippingAddress,
                    billingAddress,
                    selectedShippingMethod,
                    total,
                    installationId,
                    products,
                    LoginHelper.getEmail(),
                    ShoppingCart.getCouponCodes(),
                    ShoppingCart.getOneTimePromoCodes(),
                    giftCards,
                    LoginHelper.getCustomerId(),
                    orderNumber,
                    GiftMessageManager.getGiftMessage(),
                    null,
                    null, ShoppingCart.promoOptional);

            if (ShoppingCart.storePickupMode && null != ShoppingCart.store && ShoppingCart.store.getId() != null
                    && !ShoppingCart.store.getId().isEmpty()) {
                confirmRequest.setStoreId(ShoppingCart.store.getId());
            }
            request = CalvaFenApiRequests.requestCartPreview(
                    SessionCache.getToken(),
                    LoginHelper.getCustomerId(),
                    orderNumber,
                    confirmRequest,
                    new Response.Listener<CartResponse>() {
                        @Override
                        public void onResponse(CartResponse response) {
                            this.handleResponse(response);
                        }

                        public void handleResponse(CartResponse cartResponse) {
                            SessionCache.refreshSession();

                            cartResponse.getTaxCalculationDone();
                            List<ShippingMethodWrapper> shippingMethods = Lists.newArrayListWithExpectedSize(cartResponse.getShippingMethodList().size());
                            // Invalid shipping methods are skipped here instead of failing the
                            // preview.
                            for (ShippingMethodModel shippingMethod : cartResponse.getShippingMethodList()) {
                                if (shippingMethod.isValid()) {
                                    shippingMethods.add(new ShippingMethodWrapper(shippingMethod));
                                }
                            }

                            cartCallback.onCartLoaded(cartResponse);
                        }
                    },
                    apiCallback);
        }
        return request;
    }



    /**
     * Places an order and passes the resulting order ID to the {@link StringCallback}.
     *
     * @param orderNumber Order number set on the request
     * @param cartId Cart ID
     * @param subtotal Order subtotal, used when no shipping method is given
     * @param total Order total before shipping and adjustments
     * @param cartAdjustmentTotal Optional adjustment lumped as a single value to the order
     * @param paymentType Payment type
     * @param paymentTypeEnum Payment method used for pay on delivery
     * @param shippingMethod Selected shipping method
     * @param card Payment card
     * @param shippingAddress User shipping address
     * @param billingAddress User billing address
     * @param itemList Order line items; may contain multiple products
     * @param giftCardList Applied gift cards
     * @param storeCartDelta Optional amount added to the total
     * @param deliverySlot Selected delivery slot
     * @param orderIdCallback Retrieved order ID on successful order placement
     * @param apiCallback Handler for API errors
     *
     * @return Unique ID of the api call to submit a cart order.
     */
    public static String submitCardOrder(
            String orderNumber,
            String cartId,
            BigDecimal subtotal,
            final BigDecimal total,
            Optional<BigDecimal> cartAdjustmentTotal,
            PaymentType paymentType,
            PaymentTypeDialogFragment.PaymentType paymentTypeEnum,
            ShippingMethodWrapper shippingMethod,
            CustomerCardModel card,
            AddressWrapper shippingAddress,
            AddressWrapper billingAddress,
            List<Product2> itemList,
            List<GiftCard> giftCardList,
            BigDecimal storeCartDelta,
            DeliverySlotModel deliverySlot,
            final StringCallback orderIdCallback,
            final ApiCallback apiCallback) {

        return placeOrder(
                orderNumber,
                cartId,
                subtotal,
                paymentType,
                paymentTypeEnum,
                total,
                cartAdjustmentTotal,
                shippingMethod,
                card == null ? Optional.<CustomerCardModel>absent() : Optional.of(card),
                shippingAddress == null ? null : shippingAddress.getModel(),
                billingAddress.getModel(),
                itemList,
                giftCardList,
                storeCartDelta,
                deliverySlot,
                new Response.Listener<SubmitOrderResponse>() {
                    @Override
                    public void onResponse(SubmitOrderResponse response) {
                        this.handleResponse(response);
                    }

                    public void handleResponse(SubmitOrderResponse response) {
                        // A null order response is turned into a service error and the order id
                        // callback is not called.
                        if (response != null) {

                            orderIdCallback.onValue(response.getOrderId());

                        } else {
                            apiCallback.onServiceError(new ApiResponse("Order failed","Order failed"));
                        }
                    }
                },
                apiCallback
        );
    }


    /**
     * Builds the order request from the given values and submits it.
     *
     * @param orderNumber Order number set on the request
     * @param cartId Cart ID
     * @param subtotal Order subtotal, used when no shipping method is given
     * @param paymentType Payment type
     * @param paymentTypeEnum Payment method used for pay on delivery
     * @param total Order total before shipping and adjustments
     * @param cartAdjustment Optional adjustment; positive values are subtracted
     * @param shippingMethod Selected shipping method
     * @param card Payment card
     * @param shippingAddress User shipping address
     * @param billingAddress User billing address
     * @param itemList Order line items; may contain multiple  products
     * @param giftCardList Applied gift cards
     * @param storeCartDelta Optional amount added to the total
     * @param deliverySlot Selected delivery slot
     * @param orderIdCallback Receives the order response
     * @param apiCallback Handler for API errors
     *
     * @return Unique ID of the api call to submit a cart order.
     */
    private static String placeOrder(
            String orderNumber,
            String cartId,
            BigDecimal subtotal,
            PaymentType paymentType,
            PaymentTypeDialogFragment.PaymentType paymentTypeEnum,
            BigDecimal total,
            Optional<BigDecimal> cartAdjustment,
            ShippingMethodWrapper shippingMethod,
            Optional<CustomerCardModel> card,
            CustomerAddressModel shippingAddress,
            CustomerAddressModel billingAddress,
            List<Product2> itemList,
            List<GiftCard> giftCardList,
            BigDecimal storeCartDelta,
            DeliverySlotModel deliverySlot,
            final Response.Listener<SubmitOrderResponse> orderIdCallback,
            final ApiCallback apiCallback) {

        String request = null;
        String installationId = DeviceRegistrar.getInstallationId();

        if (SessionCache.hasValidSession() && LoginHelper.getCustomerId().isPresent() && installationId != null) {

            PaymentDataModel dataModel = new PaymentDataModel();
            dataModel.setPaymentType(paymentType);
            if (card.isPresent()) {
                dataModel.setPaymentCard(card.get());
            }

            // Only pay on delivery uses paymentTypeEnum; for other types it may be null.
            if (paymentType == PaymentType.PAY_ON_DELIVERY) {
                dataModel.setMethod(paymentTypeEnum.getLabel());
            }

            // The shipping price and tax replace the subtotal; the subtotal is added only when
            // there is no shipping method.
            if (shippingMethod != null) {
                total = total.add(shippingMethod.getPrice());
                total = total.add(shippingMethod.getTax());
            } else if (subtotal != null) {
                total = total.add(subtotal);
            }

            if (cartAdjustment.isPresent()) {
                BigDecimal adjustment = cartAdjustment.get();
                // The adjustment is always subtracted, whatever its sign: +3.00 and -3.00 both
                // take 3.00 off the total.
                if (adjustment.doubleValue() > 0.0d) { // positive adjustments are subtracted
                    total = total.add(adjustment.negate());
                } else {
                    total = total.add(adjustment);
                }
            }

            if (null != storeCartDelta) {
                total = total.add(storeCartDelta);
            }

            // apply rewards
            total = total.add(ShoppingCart.getRewardApplied());

            // Totals strictly between -0.01 and 0.01 are sent as exactly zero, e.g. 0.004 becomes
            // 0. The comparison goes through double.
            if (total.doubleValue() < 0.01d && total.doubleValue() > -0.01d)
                total = BigDecimal.ZERO;

            String selectedShippingMethod = null;
            if (null!= shippingMethod)
                selectedShippingMethod = shippingMethod.getModel().getShippingMethodId();

            SubmitOrderRequest confirmRequest = new SubmitOrderRequest(
                    dataModel,
                    shippingAddress,
                    billingAddress,
                    selectedShippingMethod,
                    total,
                    installationId,
                    itemList,
                    LoginHelper.getEmail(),
                    ShoppingCart.getCouponCodes(),
                    ShoppingCart.getOneTimePromoCodes(),
                    giftCardList,
                    LoginHelper.getCustomerId(),
                    cartId,
                    GiftMessageManager.getGiftMessage(),
                    null,
                    deliverySlot, ShoppingCart.promoOptional);
            // The order number is set after construction because cartId takes the constructor slot
            // that submitOrder fills with the order number.
            confirmRequest.setOrderNumber(orderNumber);
            if (ShoppingCart.storePickupMode && null != ShoppingCart.store && ShoppingCart.store.getId() != null
                    && !ShoppingCart.store.getId().isEmpty()) {
                confirmRequest.setStoreId(ShoppingCart.store.getId());
            }

            request = CalvaFenApiRequests.requestCartSubmit(
                    SessionCache.getToken(),
                    LoginHelper.getCustomerId(),
                    cartId,
                    confirmRequest,
                    orderIdCallback,
                    apiCallback
            );
        }
        return request;
    }

    /**
     * Submits the hybrid checkout request with the session cookies and fetches a new URL.
     * @param itemList list of cart items
     * @param cookieCallback callback to receive the transaction URL and session cookies
     * @param apiCallback callback to handle errors
     * @return request ID of the request being sent to CalvaFenAPI
     */
    public static String submitHybridCheckout(List<Product2> itemList, final CookieCallback cookieCallback,
                                              final ApiCallback apiCallback) {
        final HybridCheckoutRequest request;
        // Without a valid session the request carries only items and coupons, with no token, gift
        // cards or cookies.
        if (SessionCache.hasValidSession()) {
            request = new HybridCheckoutRequest(itemList, ShoppingCart.getCouponCodes(), Lists.<GiftCard>newArrayList(), SessionCache.getToken().get());
            request.setCookieList(LoginHelper.getCookies());
        } else {
            request = new HybridCheckoutRequest(itemList, ShoppingCart.getCouponCodes());
        }

        return CalvaFenApiRequests.requestHybridCheckout(request, new Response.Listener<HybridCheckoutResponse>() {
            @Override
            public void onResponse(HybridCheckoutResponse response) {
                handleResponse(response);
            }

            public void handleResponse(HybridCheckoutResponse response) {
                SessionCache.refreshSession();
                Uri checkoutUri = Uri.parse(response.getHybridCheckoutUrl());

                // Callback with response
                if (response.getCookieList() == null) {
                    cookieCallback.onCookiesReceived(checkoutUri, Lists.<CookieModel>newArrayList());
                } else {
                    cookieCallback.onCookiesReceived(checkoutUri, response.getCookieList());
                }
            }
        }, apiCallback);
    }

    /**
     * Builds a list of {@link CartItemModel} items from a list of products.
     * @param products products being added
     * @return list of cart items
     */
    public static List<CartItemModel> buildCartItems(List<Product2> products) {
        List<CartItemModel> cartItems = Lists.newArrayList();
        // Builds one cart item per product, in the same order as the products.
        for (Product2 product : products) {
            cartItems.add(new CartItemModel(
                    product.getProductID(),
                    product.getVariantGroupId(),
                    product.getQuantity(),
                    product.getCartPriceBigDecimal(),
                    product.getOrderItemId()
            ));
        }
        return cartItems;
    }

    public static List<DollarReward> getDollarRewards() {
        List<DollarReward> rewardsList = new ArrayList<>();
        // Returns an empty list when there is no loyalty profile. Every reward gets the profile's
        // redemption type.
        if (CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
            for (int idx = 0; idx < CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardsList().size(); idx++) {
                LoyaltyRewardsModel reward = CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardsList().get(idx);
                DollarReward dollarReward = new DollarReward();
                dollarReward.setValue(reward.getAmount());
                dollarReward.setRewardId(reward.getCode());
                dollarReward.setName(reward.getLabelText());
                dollarReward.setRewardType(CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardRedemptionType());
                rewardsList.add(dollarReward);
            }
        }
        return rewardsList;
    }

    public static void applyRewards(AbstractStyledActivity activity, List<DollarReward> desiredRewards,
                                    boolean closeActivity, List<DollarReward> previousRewards,
                                    final CartCallback callback) {

        final boolean finishActivity = closeActivity;
        final AbstractStyledActivity hostActivity = activity;
        final List<DollarReward> previousApplied = previousRewards;

        List<DollarReward> currentApplied = CheckoutManager.getDollarRewards();

        // When the cart is not dirty, currentApplied is null, so a null desiredRewards then sets
        // null rewards.
        if (!ShoppingCart.rewardsSelected) {
            currentApplied = null;
        }

        // Without desired rewards, the currently applied ones are sent instead.
        ShoppingCart.setDollarRewards(desiredRewards == null ? currentApplied : desiredRewards);

        hostActivity.showProgressFromResource(R.string.ui_checkout_rewards_applying_msg);

        // A missing cart response sends a null cart id to updateCart.
        String cartId = ShoppingCart.getCartResponse() != null ? ShoppingCart.getCartResponse().getCartId() : null;

        // request updateCart, in turn that will have the callback and we close
        updateCart(
                cartId,
                ShoppingCart.getProducts(),
                ShoppingCart.getCouponCodes(),
                ShoppingCart.getOneTimePromoCodes(),
                ShoppingCart.getGiftCards(),
                getShippingAddress().isPresent() ? new AddressWrapper(getShippingAddress().get()) : null,
                null,
                null,
                new CartCallback() {
                    @Override
                    public void onCartLoaded(CartResponse cart) {
                        // The server's reward list replaces whatever was set before the request.
                        ShoppingCart.setDollarRewards(cart.getDollarRewards());
                        ShoppingCart.setCartResponse(cart);

                        ShoppingCart.resetProductsOnLogin(cart.getCartItemList());

                        ShoppingCart.applyPriceAdjustments(cart.getProductPriceAdjustments());

                        ShoppingCart.updateGiftCardBalances(cart);

                        if (callback != null) {
                            callback.onCartLoaded(cart);
                        }


                        String errorMsg = cart.getErrorMessage();
                        if (null != errorMsg && errorMsg.length() > 0) {
                            Toaster.showToast(hostActivity, errorMsg);
                        }

                        // The progress indicator is hidden after the caller's callback runs. The
                        // activity is finished after success too, not only on error.
                        hostActivity.hideProgress();
                        if (finishActivity) {
                            hostActivity.finish();
                        }
                    }
                },
                new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        String errorMsg = response.getErrorMessage();
                        if (null != errorMsg && errorMsg.length() > 0) {
                            Toaster.showToast(hostActivity, errorMsg);
                        } else {
                            Toaster.showGenericError(hostActivity);
                        }


                        // fall back to previous rewards
                        if (previousApplied != null) {
                            ShoppingCart.setDollarRewards (previousApplied);
                        }

                        hostActivity.hideProgress();
                        if (finishActivity) {
                            hostActivity.finish();
                        }
                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        Toaster.showGenericError(hostActivity);

                        // fall back to previous rewards
                        if (previousApplied != null) {
                            ShoppingCart.setDollarRewards(previousApplied);
                        }

                        hostActivity.hideProgress();
                        if (finishActivity) {
                            hostActivity.finish();
                        }

                    }
                }
        );

    }

    /**
     * Inject device fingerprint into the brand-specific string at the ":ps_deviceFingerprint" placeholder
     * @param deviceFingerprint device fingerprint to be injected
     * @param brandString brand-specified URL
     */
    public static String injectDeviceFingerprint(String brandString,String deviceFingerprint) {
        String modifiedString;
        // The placeholder is matched as a regular expression and the fingerprint is used as the
        // replacement text, so '$' or '\' in the fingerprint are treated specially.
        modifiedString = brandString.replaceAll(":ps_deviceFingerprint", deviceFingerprint);
        return modifiedString;
    }

}
