/*
 * Keeps the app's one shopping cart in static fields: the product lines, coupon and one-time promo
 * codes, gift cards, dollar rewards, cookies, the last server cart response, and checkout details
 * such as store, shipping and pickup contact. The product list is written as Gson JSON under the
 * "Product2016" preference by saveProducts and read back by loadProducts, which passes through
 * setCartProducts into mergeOrReplaceProducts. A merge copies incoming quantities and ids onto
 * matching lines, then refreshProductDetails fetches current product data by id, drops lines the
 * server did not return and saves again. Quantity changes go either to the server through
 * sendCartUpdate, which stores the returned CartResponse, or to the local list through
 * setProductQuantity.
 */
package com.calvafen.mobile.consumer.cart;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.giftmessage.GiftMessageManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductPriceAdjustment;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Promotions;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2.AddProductRequest;
import com.calvafen.mobile.consumer.session.CheckoutManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of items in the shopping cart
 */
public class ShoppingCart
{
    private static final AppLogger logger = new AppLogger(ShoppingCart.class);

    /**
     * Two separate cookie lists. Each grows only through its add method, and clearCookies empties
     * both in place.
     */
    private static List<CookieModel> cookies = new ArrayList<>();
    private static List<CookieModel> pendingCookies = new ArrayList<>();

    /**
     * One Gson instance is shared for saving and loading the product list and for the copy made in
     * changeQuantity.
     */
    private static Gson gson = new Gson();
    /**
     * Kept free of duplicates by addCouponCode, but applyPromotions replaces the whole contents
     * with the visible promotion codes.
     */
    private static List<String> couponCodes = new ArrayList<>();
    private static List<String> oneTimePromoCodes = new ArrayList<>();
    private static List<GiftCard> giftCards = new ArrayList<>();
    private static List<DollarReward> dollarRewards = new ArrayList<>();
    /**
     * Last cart returned by sendCartUpdate, or set through setCartResponse. It is null until then
     * and again after emptyCart. It supplies the cart id and session for the next update, and the
     * discount and reward amounts.
     */
    private static CartResponse cartResponse = null;

    /**
     * The cart lines, mirrored to the "Product2016" preference. getProducts hands out this same
     * list object, so a caller's changes alter the cart. loadProducts and the replace branch of
     * mergeOrReplaceProducts swap in a different list object.
     */
    private static List<Product2> products = new ArrayList<>();

    public static StoreModel store = null;

    /**
     * Public checkout state that other classes read and write directly. This class never persists
     * it, and clearCart leaves it as it is.
     */
    public static boolean storePickupMode = false;
    public static String customerEmail = null;
    public static CustomerAddressModel customerAddress = null;
    public static ShippingMethodModel shippingMethod = null;
    public static AddressWrapper shippingAddress = null;
    public static String orderPaymentType = null;
    public static String deviceId = null;
    public static String customerId = null;
    /**
     * The pickup contact fields start absent, and clearPickupContact sets all four back to absent.
     */
    public static Optional<String> pickupFirstName = Optional.<String> absent();
    public static Optional<String> pickupLastName = Optional.<String> absent();
    public static Optional<String> pickupPhone = Optional.<String> absent();
    public static Optional<String> pickupEmail = Optional.<String> absent();
    public static Optional<String> promoOptional = Optional.<String> absent();

    public static boolean rewardsSelected = false;
    /**
     * Stays null until setAdjustedTotal is called. Nothing in this class computes it.
     */
    public static BigDecimal adjustedTotal = null;

    public static List<Product2> getProducts()
    {
        return products;
    }

    /**
     * Drops the server JSON held by each cart line but keeps the line objects. The cast picks the
     * String overload of setJson, because a bare null would match more than one overload.
     */
    public static void clearProductJson() {
        for(int i=0;i<products.size();i++){
            products.get(i).setJson((String) null);
        }
    }

    /**
     * Serializes the whole list each time, so after any call the preference matches the in-memory
     * list.
     */
    private static void saveProducts()
    {
        String json = gson.toJson(products);
        AppConfig.savePreference("Product2016", json);
    }

    /**
     * When the application's cartFromLogin flag is set, the saved JSON is ignored. An empty or
     * missing preference leaves the current list untouched.
     */
    public static void loadProducts()
    {
        SharedPreferences settings = CalvaFenApplication.getDefaultPreferences();
        String json = settings.getString("Product2016", "");
        if (!CalvaFenApplication.getInstance().cartFromLogin)
        {
            if (!json.isEmpty())
            {
                // The list is emptied first, so in the merge branch the saved lines are merged
                // into an empty cart and not added on top of existing lines. If the mobile config
                // is not loaded yet, setCartProducts does nothing and the cart stays empty.
                products = new ArrayList<>();
                try
                {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Product2 objects and not generic maps.
                    Type type = new TypeToken<List<Product2>>(){}.getType();
                    setCartProducts(gson.<List<Product2>>fromJson(json, type));
                }
                catch (Exception e)
                {
                    // Any failure while parsing or merging deletes the stored value, so the same
                    // bad JSON is not read again on the next load.
                    AppConfig.removePreference("Product2016");
                }
            }
        }
    }

    /*
     * Update cart products with info from server
     */
    public static void refreshProductDetails(final List<Product2> productListBeforeRefresh,
                                             final Response.Listener<Product2> listener)
    {
        // Each product id is requested once, even when the same product sits on several lines with
        // different stores.
        List<String> productIds = new ArrayList<>();
        for (Product2 product : productListBeforeRefresh)
        {
            if (!productIds.contains(product.getProductID()))
            {
                productIds.add(product.getProductID());
            }
        }

        // The response is matched against the live products list, not against
        // productListBeforeRefresh, which only supplies the ids to ask for.
        CalvaFenApiRequests.requestProductsById(productIds,
                new Response.Listener<List<Product2>>()
                {
                    @Override
                    public void onResponse(List<Product2> productsFromSearch)
                    {
                        // An explicit iterator allows lines to be removed during the loop without
                        // a ConcurrentModificationException.
                        for (Iterator<Product2> cartIterator = products.iterator(); cartIterator.hasNext(); )
                        {
                            Product2 cartProduct = cartIterator.next();
                            boolean found = false;
                            for (Product2 searchProduct : productsFromSearch)
                            {
                                if (searchProduct.getProductID().equals(cartProduct.getProductID()))
                                {
                                    // For lines with custom attributes, the price keys are removed
                                    // from the server JSON, and the line's own Gson form is passed
                                    // along to the two-argument setJson.
                                    if (cartProduct.hasProductCustomAttributes())
                                    {
                                        // keep the cart item's own ListPrice and SalesPrice
                                        if (searchProduct.getJson().has("ListPrice"))
                                        {
                                            searchProduct.getJson().remove("ListPrice");
                                        }
                                        if (searchProduct.getJson().has("SalesPrice"))
                                        {
                                            searchProduct.getJson().remove("SalesPrice");
                                        }
                                        cartProduct.setJson(searchProduct.getJson(), new Gson().toJson(cartProduct));

                                    }
                                    else
                                    {
                                        // Without custom attributes, the server JSON is taken
                                        // whole, prices included.
                                        cartProduct.setJson(searchProduct.getJson());
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                            {
                                // Lines the server did not return are dropped. For example, a cart
                                // holding A and B with a response holding only A keeps A and loses
                                // B, and the saved list then has one line.
                                cartIterator.remove();
                            }
                        }
                        saveProducts();

                        if (listener != null)
                        {
                            // The listener always receives null, so it serves only as a signal
                            // that the refresh finished.
                            listener.onResponse(null);
                        }
                    }
                }, new ApiCallback()
                {
                    // On network and service errors the cart is not pruned, but it is still saved
                    // and the listener is still told that the refresh finished.
                    @Override
                    public void onNetworkError(ApiResponse response) {
                        saveProducts();
                        if (listener != null) listener.onResponse(null);
                    }

                    @Override
                    public void onServiceError(ApiResponse response) {
                        saveProducts();
                        if (listener != null) listener.onResponse(null);
                    }
                });
    }

    /*
     * Copy transient fields from one Product to another
     */
    private static void copyItemDetails(Product2 from, Product2 to)
    {
        // Quantity, order item id and variant group always overwrite the target's values, so the
        // incoming side wins.
        to.setQuantity(from.getQuantity());
        to.setOrderItemId(from.getOrderItemId());
        to.setVariantGroupID(from.getVariantGroupId());
        // The store is copied only when the source has a store with a non-empty id. Otherwise the
        // target keeps its current store.
        if (from.getStore() != null && !from.getStoreId().isEmpty())
        {
            to.setStore(from.getStore());
        }
        // quantities above the configured maximum are reset to 1
        if (from.getQuantity() > MobileConfigManager.getInstance().getConfig().getMaxProductCount())
        {
            // The check reads the source quantity after it was copied. For example, with a maximum
            // of 10, an incoming 12 is first copied and then replaced by 1. A quantity of exactly
            // 10 is kept.
            to.setQuantity(1);
        }
    }

    /**
     * Null newProducts is ignored. When products is null or the mobile config is not yet loaded,
     * nothing happens either, and the incoming list is dropped without a log. The
     * isCartResetOnLogin flag chooses between replacing the cart and merging into it.
     */
    public static void setCartProducts( List<Product2> newProducts)
    {
        if (newProducts != null)
        {
            logger.debug("setting products in cart");
            // merge new products into shopping cart
            if (products != null && MobileConfigManager.getInstance().getConfig() != null)
            {
                // When the flag is true, the incoming list replaces the cart. When it is false, it
                // is merged into the cart.
                if (MobileConfigManager.getInstance().getConfig().isCartResetOnLogin())
                {
                    logger.debug("resetting products on login");
                    mergeOrReplaceProducts(newProducts, false);
                }
                else
                {
                    logger.debug("merging products on login");
                    mergeOrReplaceProducts(newProducts, true);
                }
            }
        }
    }


    /**
     * Always replaces the cart. Unlike setCartProducts, it does not read the mobile config and
     * does not need it to be loaded.
     */
    public static void resetProductsOnLogin(List<Product2> newProducts)
    {
        if (newProducts != null)
        {
            logger.debug("resetting products on login");
            mergeOrReplaceProducts(newProducts, false);
        }
    }

    /**
     * The saved preference is removed before either branch runs. The replace branch writes it back
     * at once. The merge branch only writes it again when the server refresh answers, because
     * saveProducts runs inside that listener. If the refresh fails, the merged cart is saved
     * unpruned from the error callback.
     */
    private static void mergeOrReplaceProducts(List<Product2> newProducts, boolean merge)
    {

        SharedPreferences settings = CalvaFenApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("Product2016");
        editor.apply();

        if (!merge)
        {
            // The caller's list object itself becomes the cart, so later cart edits also change
            // that list.
            products = newProducts;
            // Set products from web service to shopping cart
            saveProducts();
        }
        else
        {
            for (Product2 item : newProducts)
            {
                // Matching uses product id and store id, so the same product at a different store
                // is added as its own line.
                Product2 shoppingCartItem = findProduct(item.getProductID(), item.getStoreId(), true);
                if (shoppingCartItem == null)
                {
                    products.add(item);
                }
                else
                {
                    // Direction matters here: the incoming item's quantity, order item id,
                    // variant group and store are copied onto the existing cart item. The incoming
                    // item is not added, so the cart keeps its own object with the server values.
                    copyItemDetails(item, shoppingCartItem);
                }
            }
            // The refresh covers the whole merged cart, including lines that were there before the
            // merge.
            refreshProductDetails(products, null);
        }
    }


    /**
     * Sums units, not lines. For example, 2 of A and 3 of B give 5.
     */
    public static int getTotalQuantity()
    {
        int quantity = 0;
        for (Product2 item: products)
        {
            quantity += item.getQuantity();
        }
        return quantity;
    }

    /**
     * Returns the first line in list order whose product id matches. With matchStoreId false, the
     * store is ignored. With it true, store ids "S1" and null do not match, while "S1" and "S1"
     * match.
     */
    public static Product2 findProduct(String pid, String storeId, boolean matchStoreId)
    {

        for (Product2 p : products)
        {
            if (p.getProductID().equals(pid))
            {
                // when matching stores, make sure the storeId is equal or both null
                if (!matchStoreId
                        || p.getStoreId() != null && storeId != null && p.getStoreId().equals(storeId)
                        || storeId == null && p.getStoreId() == null)
                {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Change quantity for product specified, can handle servicing only the cart or the cart in the server.
     *
     * @param p The product to service
     * @param qty The new quantity for the product.
     * @param storeId the store id
     * @param online this is called if the device is connected to the internet
     */
    public static void changeQuantity(Product2 p, int qty, String storeId, boolean online, Response.Listener<CartResponse> listener, ApiCallback errorListener)
    {
        logger.debug("Product " + p.getProductID() + " quantity changed to "+ qty);
        // A single coupon or one-time promo code is enough to send the change to the server.
        boolean promosExist = (!couponCodes.isEmpty() || !(oneTimePromoCodes.isEmpty()));

        // The server path is taken when the device is online and online sync is on, when the
        // server cart is enabled, or when any coupon or one-time promo code exists. In all cases
        // localCartOnly must be false. Because && binds tighter than ||, "online" only gates the
        // online-sync flag. Otherwise the change is applied only to the local cart.
        if ((online && MobileConfigManager.getInstance().getConfig().hasSyncCart() || MobileConfigManager.getInstance().getConfig().isServerCartEnabled() || promosExist)
                && !CalvaFenApplication.getInstance().localCartOnly)
        {
            // The local list is not changed on this path. The line's current quantity is sent as
            // the old quantity, and the listener receives the server's CartResponse.
            sendCartUpdate(p, qty, p.getQuantity(), storeId, listener, errorListener);
        }
        else
        {
            // The local path works on a fresh Product2 built from p's JSON, or from a Gson copy of
            // p when it has none. When the product is not in the cart yet, that copy is the object
            // that gets added.
            Product2 product;

            if (p.getJson() == null)
            {
                try
                {
                    String json = gson.toJson(p, Product2.class);

                    product = new Product2(new JSONObject(json));
                }
                catch (JSONException e)
                {
                    // If the copy cannot be built, the method returns without changing the cart
                    // and without calling the listener.
                    return;
                }
            }
            else
            {
                JSONObject productJSON = p.getJson();
                product = new Product2(productJSON);
            }
            // The previous quantity is recorded on the copy before setProductQuantity changes
            // anything.
            product.setOldQuantity(p.getQuantity());
            setProductQuantity(product, qty, storeId);
            // On the local path the listener receives null and not a CartResponse.
            listener.onResponse(null);
        }
    }

    public static void setProductQuantity(Product2 product, int qty, String storeId)
    {
        QueuedTracker tracker = CalvaFenApplication.getInstance().getAdobeAnalytics();
        Map<Object, Object> properties = new HashMap<>();
            // The lookup uses the product's own store id, not the storeId argument. The argument
            // is only used when a new line is created.
            Product2 oldProduct = findProduct(product.getProductID(), product.getStoreId(), true);
            // A new line is added only for a product not yet in the cart and a nonzero quantity.
            // This branch saves but sends no tracking event.
            if (oldProduct == null && qty != 0)
            {
                product.setQuantity(qty);
                if (storeId != null)
                {
                    Product2.Store s = new Product2.Store();
                    s.setStoreId(storeId);
                    product.setStore(s);
                }
                products.add(product);
                saveProducts();
            }
            else
            {
                // The event defaults to a quantity change and is switched to a removal when the
                // new quantity is zero.
                AnalyticsEvent analyticsEvent = AnalyticsEvent.CART_QUANTITY;
                if (qty == 0)
                {
                    analyticsEvent = AnalyticsEvent.REMOVE_FROM_CART;
                    // Removing the line also clears its gift marking in ProductsManager for the
                    // same product and store.
                    products.remove(oldProduct);
                    ProductsManager.getInstance().unmarkAsGift(product.getProductID(), product.getStoreId());
                }
                else
                {
                    oldProduct.setQuantity(qty);
                }
                saveProducts();
                // These analytics properties are always sent as empty strings.
                properties.put(AnalyticsVariable.PAGENAME_VAR, "");
                properties.put(AnalyticsParam.CATEGORY_PROP1, "");
                properties.put(AnalyticsParam.CATEGORY_PROP2, "");
                properties.put(AnalyticsParam.CATEGORY_PROP3, "");

                TrackingEvent trackingEvent = new TrackingEvent("CART", EventType.PRODUCT, analyticsEvent, product.getProductID(), 0);
                // The tracked product is the cart line found earlier, not the copy passed in.
                tracker.trackProductEvent(trackingEvent, properties, oldProduct, null);
        }
    }

    private static void sendCartUpdate(Product2 product, int qty, int oldqty, String storeId,
                                      final Response.Listener<CartResponse> listener,
                                      final ApiCallback errorListener)
    {
        String cartId = null;
        String session = null;
        String cookie = null;
        String sessionId2 = null;
        // The request carries the new quantity, not the difference from the old one.
        AddProductRequest request = new AddProductRequest(product.getProductID(), product.getVariantGroupId(),
                product.getSalesPriceDouble(), storeId, qty);
        // The cart id and session from the last response are reused so the server updates the same
        // cart. The first update after emptyCart sends neither.
        if (cartResponse != null)
        {
            if (cartResponse.getCartId() != null)
            {
                cartId = cartResponse.getCartId();
                request.setCartId(Optional.fromNullable(cartId));
            }
            if (cartResponse.getSession() != null)
            {
                session = cartResponse.getSession();
                request.setSession(session);
            }
        }
        if (LoginHelper.getCustomerId().isPresent())
        {
            // The customer id from LoginHelper is used as the cookie value for the request.
            cookie = LoginHelper.getCustomerId().get();

        }
        // The old quantity is sent only when there was one and it changed. For example, 2 to 5
        // sends 2, 0 to 1 sends none, and 3 to 3 sends none.
        if (oldqty != 0 && qty != oldqty)
        {
            request.setOldQuantity(oldqty);
        }
        if (product.getOrderItemId() != null)
        {
            request.setOrderItemId(product.getOrderItemId());
        }
        if (product.getCustomFieldsForRequest() != null)
        {
            request.setCustomFieldsForRequest(product.getCustomFieldsForRequest());
        }
        if(product.isVirtualGiftCard()!=null){
            request.setVirtual(product.isVirtualGiftCard());
        }
        // The gift card price is sent only when both the regular price and the gift card price are
        // set.
        if (product.getPrice()!=null && product.getGiftCardPrice()!=null){
            request.setGiftCardPrice(product.getGiftCardPrice());
        }
        // A SessionCache session id goes on the request only when the session is valid and a login
        // session cookie exists. When it does, an empty cache sends an absent Optional rather than
        // nothing.
        if(SessionCache.hasValidSession() && cookie!=null){
            if(SessionCache.getToken().isPresent()) {
                sessionId2 = SessionCache.getToken().get();
            }
            request.setSessionId(Optional.fromNullable(sessionId2));
        }
        // With full cart requests on, the whole cart state is attached. The item list comes from
        // the local lines, which on this path still hold the old quantity of the line being
        // changed.
        if (MobileConfigManager.getInstance().getConfig().isFullCartRequestEnabled())
        {

            request.setInstallationId(Optional.fromNullable(DeviceRegistrar.getInstallationId()));
            request.setGiftCardList(getGiftCards());
            request.setOneTimePromotionCodes(getOneTimePromoCodes());
            request.setCustomerId(CalvaFenApplication.getInstance().getCustomerId());
            request.setCartItemlist(CheckoutManager.buildCartItems(getProducts()));
            request.setPromotionCodes(getCouponCodes());
        }

        // A null session id or cookie goes as an absent Optional. The cart id may be null.
        CalvaFenApiRequests.requestAddProductToCart(Optional.fromNullable(sessionId2), Optional.fromNullable(cookie), cartId, request,
                new Response.Listener<CartResponse>()
                {
                    @Override
                    public void onResponse(CartResponse response)
                    {
                        handleCartResponse(response);
                    }

                    // The response is stored and the listener is called whether or not it holds
                    // errors. Each error is also shown as a toast. The local product list is not
                    // touched here.
                    public void handleCartResponse(CartResponse cartResponse)
                    {
                        SessionCache.refreshSession();
                        // The parameter shadows the static field, so the class name is needed to
                        // assign the field.
                        ShoppingCart.cartResponse = cartResponse;

                        if (cartResponse.getErrors() != null && !cartResponse.getErrors().isEmpty())
                        {
                            for (ApiError error : cartResponse.getErrors())
                            {
                                Toaster.showToastMessage(error.getErrorMessage());
                            }
                            listener.onResponse(cartResponse);
                        }
                        else
                        {
                            listener.onResponse(cartResponse);
                        }
                    }
                }, errorListener);
    }

    /**
     * Must run while the lines are still in the list, which is why emptyCart calls it before
     * clearing.
     */
    private static void unregisterProducts()
    {
        ProductsManager manager = ProductsManager.getInstance();
        for (Product2 item: products)
        {
            manager.unmarkAsGift(item.getProductID(), item.getStoreId());
        }
    }

    /**
     * Unlike emptyCart, also drops coupon codes, one-time promo codes, gift cards, dollar rewards
     * and the gift message.
     */
    public static void clearCart()
    {
        logger.debug("Clearing cart");
        couponCodes = new ArrayList<>();
        giftCards = new ArrayList<>();
        oneTimePromoCodes= new ArrayList<>();
        // The profile is checked for both null and an absent value before its reward list is read.
        if (CalvaFenApplication.getInstance().getLoyaltyProfile() !=null && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
            List<LoyaltyRewardsModel> rewardList=CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardsList();
            for (DollarReward dollarReward:dollarRewards){
                for (LoyaltyRewardsModel loyaltyRewardsModel:rewardList){
                    // Each dollar reward removes at most one profile reward with the same code.
                    // The break leaves the inner loop right after the removal.
                    if (dollarReward.getRewardId().equals(loyaltyRewardsModel.getCode())){
                        rewardList.remove(rewardList.indexOf(loyaltyRewardsModel));
                        break;
                    }
                }
            }
            // The pruned list is written back to the profile. This must happen before
            // dollarRewards is reset, since the pruning reads it.
            CalvaFenApplication.getInstance().getLoyaltyProfile().get().setRewardsList(rewardList);
        }
        dollarRewards = new ArrayList<>();
        GiftMessageManager.getInstance().clearGiftMessage();
        emptyCart();
    }

    /**
     * resets the order and does not clear the coupons
     */
    public static void emptyCart()
    {
        unregisterProducts();
        products.clear();
        cartResponse = null;
        // Saves the now empty list, so the preference holds an empty JSON array and not the old
        // lines.
        saveProducts();
    }

    public static void addCouponCode(String code)
    {
        logger.debug("saving coupon code " + code);
        // The duplicate check is case-sensitive, so "SAVE10" and "save10" are both kept.
        if (!couponCodes.contains(code))
        {
            couponCodes.add(code);
        }
    }

    public static void removeCouponCode(String coupon)
    {
        if (coupon != null)
        {
            logger.debug("removing coupon code " + coupon);
            if (couponCodes.contains(coupon))
            {
                // Removes one occurrence. A null argument is ignored.
                couponCodes.remove(coupon);
            }
        }
    }

    public static void addOneTimePromoCode(String code)
    {
        logger.debug("saving one time promo code " + code);
        if (!oneTimePromoCodes.contains(code))
        {
            oneTimePromoCodes.add(code);
        }
    }

    public static void removeOneTimePromoCode(String oneTimePromo)
    {
        logger.debug("removing one time promo code "+oneTimePromo);
        if (oneTimePromoCodes.contains(oneTimePromo))
        {
            oneTimePromoCodes.remove(oneTimePromo);
        }
    }

    /**
     * Card numbers are compared ignoring case. The first card added wins, and a later card with
     * the same number is dropped even if its balance differs.
     */
    public static void addGiftCard(GiftCard card) {
        logger.debug("saving gift card with code " + card.getCardNum());
        for (GiftCard existCard : giftCards) {
            if (existCard.getCardNum().equalsIgnoreCase(card.getCardNum())) {
                return;
            }
        }
        giftCards.add(card);
    }

    public static void removeGiftCard(GiftCard card) {
        if (card != null)
        {
            logger.debug("removing gift card" + card.getCardNum());
            int index = -1;
            // The loop keeps the index of the last match, and remove(int) removes by position, so
            // only one entry goes.
            for (int i = 0; i < giftCards.size(); i++) {
                if (giftCards.get(i).getCardNum().equalsIgnoreCase(card.getCardNum())) {
                    index = i;
                }
            }
            if (index!=-1){
                giftCards.remove(index);
            }
        }
    }

    /**
     * Returns the first card whose number matches ignoring case, or null when the argument is null
     * or nothing matches.
     */
    public static GiftCard findGiftCard(String giftCardNum) {
        if (giftCardNum != null) {
            for (GiftCard gc : giftCards) {
                if (gc.getCardNum().equalsIgnoreCase(giftCardNum)) {
                    return gc;
                }
            }
        }

        return null;
    }

    /**
     * Only balances of cards already in the cart are updated. Server cards not in the cart are
     * ignored and never added.
     */
    public static void updateGiftCardBalances(CartResponse cr) {
        List<GiftCard> hcList = cr.getGiftCardList();
        if (hcList != null) {
            // copy gift card balances from server into shopping cart
            for (GiftCard hc : hcList) {
                GiftCard gc = findGiftCard(hc.getCardNum());
                if (gc != null) {
                    gc.setBalance(hc.getBalance());
                }
            }
        }
    }

    /**
     * These getters return the live lists, so callers can change cart state through them.
     */
    public static List<String> getCouponCodes(){
        return couponCodes;
    }

    public static List<String> getOneTimePromoCodes(){
        return oneTimePromoCodes;
    }

    public static List<GiftCard> getGiftCards(){
        return giftCards;
    }

    public static List<DollarReward> getDollarRewards(){
        return dollarRewards;
    }

    /**
     * The caller's list becomes the cart's list, not a copy of it.
     */
    public static void setDollarRewards(List<DollarReward> dollarRewards){
        ShoppingCart.dollarRewards=dollarRewards;
    }

    /**
     * Exact, case-sensitive match on reward id. Returns -1 when no reward matches.
     */
    public static int indexOfReward(String rewardId){
        for (int i = 0; i < dollarRewards.size(); i++) {
            if (dollarRewards.get(i).getRewardId().equals(rewardId)) {
                return i;
            }
        }
        return -1;
    }

    public static CartResponse getCartResponse(){
        return cartResponse;
    }

    public static void setCartResponse(CartResponse value){
        cartResponse = value;
    }

    public static void clearPickupContact(){
        pickupLastName = Optional.absent();
        pickupFirstName = Optional.absent();
        pickupEmail = Optional.absent();
        pickupPhone = Optional.absent();
    }

    public static void setShippingAddress(AddressWrapper shippingAddress)
    {
        ShoppingCart.shippingAddress = shippingAddress;
    }

    public static AddressWrapper getShippingAddress()
    {
        return shippingAddress;
    }

    /**
     * Copies order item ids from the stored response onto local lines matched by product id and
     * store id. Response lines with no local match are skipped.
     */
    public static void syncOrderItemIds()
    {
        if (cartResponse != null && cartResponse.getCartItemList() != null)
        {
            for(Product2 product : cartResponse.getCartItemList())
            {
                Product2 oldProduct = findProduct(product.getProductID(), product.getStoreId(), true);
                if (oldProduct != null)
                {
                    oldProduct.setOrderItemId(product.getOrderItemId());
                }
            }
        }
    }

    public static List<CookieModel> getCookies()
    {
        return cookies;
    }

    /**
     * Appends to the existing list. The argument list itself is adopted only when the field is
     * null.
     */
    public static void addCookies(List<CookieModel> cookies)
    {
        if (ShoppingCart.cookies != null)
        {
            ShoppingCart.cookies.addAll(cookies);
        }
        else
        {
            ShoppingCart.cookies = cookies;
        }
    }

    public static List<CookieModel> getPendingCookies()
    {
        return pendingCookies;
    }

    public static void addPendingCookies(List<CookieModel> cookies)
    {
        if (ShoppingCart.pendingCookies != null)
        {
            ShoppingCart.pendingCookies.addAll(cookies);
        }
        else
        {
            ShoppingCart.pendingCookies = cookies;
        }
    }

    /**
     * Clears both lists in place, so references already handed out by the getters see the empty
     * lists.
     */
    public static void clearCookies()
    {
        if (cookies != null)
        {
            cookies.clear();
        }
        if (pendingCookies != null)
        {
            pendingCookies.clear();
        }
    }

    /**
     * A null or empty list clears every adjusted price. Otherwise each adjustment with a product
     * id applies to the first line with that id, whatever its store. Lines no adjustment names
     * keep their previous adjusted price.
     */
    public static void applyPriceAdjustments(List<ProductPriceAdjustment> priceAdjustments)
    {
        if (priceAdjustments == null || priceAdjustments.size() <= 0)
        {
            clearAdjustedPrices();
        }
        else
        {
            for (ProductPriceAdjustment priceAdjustment : priceAdjustments)
            {
                if (priceAdjustment.getProductId() != null)
                {
                    Product2 product = ShoppingCart.findProduct(priceAdjustment.getProductId(), null, false);
                    if (product != null)
                    {
                        // The quantity at the time of the adjustment is recorded next to the
                        // price.
                        product.setAdjustedQuantity(product.getQuantity());
                        if (priceAdjustment.getAdjustedPrice() != null)
                        {
                            product.setAdjustedPrice(priceAdjustment.getAdjustedPrice());
                        }
                        else
                        {
                            // An adjustment without a price clears any earlier adjusted price on
                            // that line.
                            product.setAdjustedPrice(null);
                        }
                    }
                }
            }
        }
    }

    public static void clearAdjustedPrices()
    {
        for (Product2 product : ShoppingCart.getProducts())
        {
            product.setAdjustedPrice(null);
        }
    }

   public static Optional<String> getSessionOptional(){
       return SessionCache.getToken();
   }

    /**
     * total of all products in cart
     */
    public static BigDecimal getCartTotal()
    {
        // Sums cart price times quantity in double. For example, 19.99 × 2 plus 5.00 × 1 gives
        // about 44.98. new BigDecimal(double) then takes the exact binary value of that sum, not
        // its decimal string.
        Double cartTotal = 0D;
        for (Product2 product: getProducts())
        {
            cartTotal = cartTotal + product.getCartPriceDouble()* product.getQuantity();
        }
        return new BigDecimal(cartTotal);
    }

    public static BigDecimal getDiscountAmount()
    {
        // Zero when no server response has been stored yet.
        return ShoppingCart.getCartResponse() != null ? ShoppingCart.getCartResponse().getDiscount() : new BigDecimal(BigInteger.ZERO);
    }

    public static BigDecimal getRewardApplied()
    {
        return ShoppingCart.getCartResponse() != null ? ShoppingCart.getCartResponse().getRewardApplied() : new BigDecimal(BigInteger.ZERO);
    }

    /**
     * Ignored when no response is stored, so the value is not kept anywhere else.
     */
    public static void setRewardApplied(BigDecimal value)
    {
        if (ShoppingCart.getCartResponse() != null)
        {
            ShoppingCart.getCartResponse().setRewardApplied(value);
        }
    }

    public static void setAdjustedTotal(BigDecimal total){
        ShoppingCart.adjustedTotal=total;
    }

    public static void setPromoOptional(Optional<String> promo){
        promoOptional=promo;
    }

    /**
     * Clears the coupon list in place, then adds the codes of visible promotions in order. Hidden
     * ones are left out, and a code listed twice is added twice.
     */
    public static void applyPromotions(List<Promotions> promotionsList){
        couponCodes.clear();
        for (Promotions promotions : promotionsList) {
            if (promotions.isVisible()) {
                couponCodes.add(promotions.getCode());
            }
        }
    }
}
