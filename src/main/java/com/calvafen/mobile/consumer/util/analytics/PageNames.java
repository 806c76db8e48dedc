/*
 * Maps screen identifiers to the page names reported to analytics, filled once by the static
 * initializer when the class loads. General entries are put first. For merchants whose id contains
 * "EXAMPLESTOR", a later block overwrites or removes some of them. Because HashMap.put replaces
 * the value of an existing key, whichever put runs last decides the reported name.
 */
package com.calvafen.mobile.consumer.util.analytics;

import com.calvafen.mobile.consumer.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class PageNames {

    /**
     * The map is public and mutable, so callers can change entries after loading; get returns null
     * for any key that was never put or was removed.
     */
    public static final Map<String, String> PAGE_NAMES = new HashMap<String, String>();

    static {
        PAGE_NAMES.put("ADDRESS", "Myaccount");
        PAGE_NAMES.put("BARCODE_SCAN", "Search");
        PAGE_NAMES.put("CART", "Cart");
        PAGE_NAMES.put("CATEGORY_BROWSE", "Category");
        PAGE_NAMES.put("CHAT", "HOME");
        PAGE_NAMES.put("CHECKOUT", "Checkout");
        PAGE_NAMES.put("EVENT_DETAIL", "Event");
        PAGE_NAMES.put("EVENT_USE_NOW", "Event");
        PAGE_NAMES.put("FORCED_UPDATE", "Home");
        PAGE_NAMES.put("FEEDFM", "Home");
        PAGE_NAMES.put("FULL_IMAGE", "Product");
        PAGE_NAMES.put("HOME", "Home");
        PAGE_NAMES.put("INSTAGRAM_DETAIL", "Shopthelook");
        PAGE_NAMES.put("INSTAGRAM_FEED", "Shopthelook");
        PAGE_NAMES.put("IN_APP_RATING", "Home");
        PAGE_NAMES.put("IN_APP_RATING_FEEDBACK", "Home");
        PAGE_NAMES.put("IN_APP_RATING_RATE_IT", "Home");
        PAGE_NAMES.put("IN_APP_RATING_THANK_YOU", "Home");
        PAGE_NAMES.put("LAYOUT", "Home");
        PAGE_NAMES.put("LAYOUTTAB", "Home");
        PAGE_NAMES.put("LICENSES", "Home");
        PAGE_NAMES.put("LOGIN_OPTIONS", "Myaccount");
        PAGE_NAMES.put("LOYALTY", "Myaccount");
        PAGE_NAMES.put("MAIN", "Home");
        PAGE_NAMES.put("MANAGE_ADDRESSES", "Myaccount");
        PAGE_NAMES.put("MANAGE_PAYMENT_CARDS", "Myaccount");
        PAGE_NAMES.put("NOTIFICATIONS", "Myaccount");
        PAGE_NAMES.put("ORDER_DETAILS", "Myaccount");
        PAGE_NAMES.put("ORDER_HISTORY", "Myaccount");
        PAGE_NAMES.put("ORDER_RECEIPT", "Receipt");
        PAGE_NAMES.put("PAYMENT_CARD", "Myaccount");
        PAGE_NAMES.put("PREDEFINED_SEARCH", "Search");
        PAGE_NAMES.put("PRODUCT_DETAIL", "Product");
        // PRODUCT_BUNDLE reports its own key here, and "STORE STYLE" for EXAMPLESTOR merchants.
        PAGE_NAMES.put("PRODUCT_BUNDLE", "PRODUCT_BUNDLE");
        PAGE_NAMES.put("PRODUCT_REVIEW", "Product");
        PAGE_NAMES.put("PRODUCT_REVIEW_LIST", "Product");
        PAGE_NAMES.put("PRODUCT_SEARCH", "Search");
        PAGE_NAMES.put("PRODUCT_WEB_VIEW", "Product");
        PAGE_NAMES.put("PROMOTION_DETAIL", "Promotion");
        PAGE_NAMES.put("PROMOTION_USE_NOW", "Promotion");
        PAGE_NAMES.put("REWARD_SELECTION", "Checkout");
        PAGE_NAMES.put("SEARCH_FILTER", "Search");
        PAGE_NAMES.put("SEARCH_SORT", "Search");
        PAGE_NAMES.put("SETTINGS", "Home");
        PAGE_NAMES.put("SIGN_IN", "Myaccount");
        PAGE_NAMES.put("SIGN_UP", "Myaccount");
        PAGE_NAMES.put("SIZE_GUIDE", "Product");
        PAGE_NAMES.put("STORE_DETAIL", "Store Locator");
        PAGE_NAMES.put("STORE_SEARCH", "Store Locator");
        PAGE_NAMES.put("STORE_WEB_VIEW", "Store Locator");
        PAGE_NAMES.put("WEB", "URL");
        PAGE_NAMES.put("WISHLIST", "Wishlist");
        // The puts from here through REWARD_SELECTION repeat keys already added above with the
        // same values, so they leave the map unchanged.
        PAGE_NAMES.put("PRODUCT_REVIEW", "Product");
        PAGE_NAMES.put("PRODUCT_REVIEW_LIST", "Product");
        PAGE_NAMES.put("CATEGORY_BROWSE", "Category");
        PAGE_NAMES.put("INSTAGRAM_DETAIL", "Shopthelook");
        PAGE_NAMES.put("IN_APP_RATING", "Home");
        PAGE_NAMES.put("IN_APP_RATING_FEEDBACK", "Home");
        PAGE_NAMES.put("IN_APP_RATING_THANK_YOU", "Home");
        PAGE_NAMES.put("IN_APP_RATING_RATE_IT", "Home");
        PAGE_NAMES.put("LOYALTY", "Myaccount");
        PAGE_NAMES.put("INSTAGRAM_FEED", "Shopthelook");
        PAGE_NAMES.put("SIZE_GUIDE", "Product");
        PAGE_NAMES.put("REWARD_SELECTION", "Checkout");

        PAGE_NAMES.put("ADS_LOYALTY", "Myaccount");

        // The keys from here on are already reporting names and map to themselves, so a lookup
        // returns the key as given; "Register:App:Sgn In" is put twice with the same value.
        PAGE_NAMES.put("Register:App:Sgn In","Register:App:Sgn In");
        PAGE_NAMES.put("Style Quiz > Start","Style Quiz > Start");
        PAGE_NAMES.put("Style Quiz > Close","Style Quiz > Close");
        PAGE_NAMES.put("Style Quiz > Back","Style Quiz > Back");
        PAGE_NAMES.put("STYLE_CHAT > LAUNCH","STYLE_CHAT > LAUNCH");
        PAGE_NAMES.put("Style Chat > Cancel","Style Chat > Cancel");
        PAGE_NAMES.put("STYLE_CHAT > HOME","STYLE_CHAT > HOME");
        PAGE_NAMES.put("Store Locator > Auto Search","Store Locator > Auto Search");
        PAGE_NAMES.put("Store Locator","Store Locator");
        PAGE_NAMES.put("Checkout:manage_shipping_address","Checkout:manage_shipping_address");
        PAGE_NAMES.put("Register:App:Sgn In","Register:App:Sgn In");
        PAGE_NAMES.put("Register:App","Register:App");
        PAGE_NAMES.put("checkout:shipping:close","checkout:shipping:close");
        PAGE_NAMES.put("Three60 View","Three60 View");
        PAGE_NAMES.put("Checkout:manage_billing_address","Checkout:manage_billing_address");
        PAGE_NAMES.put("Checkout:payment_popup","Checkout:payment_popup");
        PAGE_NAMES.put("Checkout:manage_billing_address:close","Checkout:manage_billing_address:close");
        PAGE_NAMES.put("Checkout:manage_payment_method:close","Checkout:manage_payment_method:close");

        // This block runs after the general entries, so its puts override them. The check is a
        // substring match through contains, so an id containing the text anywhere qualifies.
        if(AppConfig.getValue(AppConfig.ConfigKey.MERCHANT_ID).contains("EXAMPLESTOR")){
            PAGE_NAMES.put("FULL_IMAGE", "FULL_IMAGE");
            PAGE_NAMES.put("LOGIN_OPTIONS", "LOGIN_OPTIONS");
            PAGE_NAMES.put("WISHLIST", "WISHLIST");
            PAGE_NAMES.put("LOYALTY", "LOYALTY");
            PAGE_NAMES.put("MANAGE_ADDRESSES", "MANAGE_ADDRESSES");
            PAGE_NAMES.put("ADDRESS", "ADDRESS");
            // MANAGE_PAYMENT_CARDS reports "PAYMENT_CARD", while the PAYMENT_CARD key itself keeps
            // "Myaccount".
            PAGE_NAMES.put("MANAGE_PAYMENT_CARDS", "PAYMENT_CARD");
            PAGE_NAMES.put("ORDER_DETAILS", "ORDER_DETAILS");
            PAGE_NAMES.put("ORDER_HISTORY", "ORDER_HISTORY");
            // NOTIFICATIONS is renamed to "NOTIFICATION_HISTORY" rather than to its own key.
            PAGE_NAMES.put("NOTIFICATIONS", "NOTIFICATION_HISTORY");
            PAGE_NAMES.put("CHAT", "CHAT");
            PAGE_NAMES.put("SEARCH_FILTER", "SEARCH_FILTER");
            PAGE_NAMES.put("SEARCH_SORT", "SEARCH_SORT");

            // Once CART is removed, lookups of CART return null for these merchants.
            PAGE_NAMES.remove("CART");
            // Removing ORDER_RECEIPT and then putting it again has the same effect as a single
            // put: "checkout:confirmation" replaces "Receipt".
            PAGE_NAMES.remove("ORDER_RECEIPT");

            PAGE_NAMES.put("ORDER_RECEIPT", "checkout:confirmation");
            // As with ORDER_RECEIPT, the remove and put together just replace "Home" with "HOME".
            PAGE_NAMES.remove("HOME");
            PAGE_NAMES.put("HOME", "HOME");
            PAGE_NAMES.put("PRODUCT_BUNDLE", "STORE STYLE");
        }

    }
}
