/*
 * Builds a map from screen or event keys to analytics page labels, but only for the one site code
 * tested below. Any other site, including null, gets an empty map. For that site it copies every
 * PageNames.PAGE_NAMES entry first and then adds fixed entries, so where a key already exists the
 * later put wins.
 */
package com.calvafen.mobile.consumer.util.analytics2;

import com.calvafen.mobile.consumer.util.analytics.PageNames;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsLabelMap {

    public static Map<String, String> buildLabels(final String site) {
        Map<String, String> labelsMap = new HashMap<>();

        // This is an exact match, not a prefix test, so "SITEALPHA1" gets an empty map here.
        if ("SITEALPHA585745".equals(site)) {
            Map<String, String> labels = PageNames.PAGE_NAMES;
            for (Map.Entry<String, String> label : labels.entrySet()) {
                labelsMap.put(label.getKey(), label.getValue());
            }
            labelsMap.put("LOGIN_OPTIONS", "Register");
            labelsMap.put("Register:App:Sgn In", "Register");
            labelsMap.put("FULL_IMAGE", "Product");
            labelsMap.put("WISHLIST", "Wishlist");
            labelsMap.put("CART", "Cart");
            labelsMap.put("STYLE_CHAT > NEW_STYLE_REQUEST", "STYLE_CHAT > NEW_STYLE_REQUEST");
            labelsMap.put("STYLE_CHAT > HOME", "STYLE_CHAT");
            labelsMap.put("Store Locator", "StoreLocator");
            labelsMap.put("STORE_SEARCH", "StoreLocator");
            // Several keys share one label; these four all report as "Myaccount".
            labelsMap.put("MANAGE_ADDRESSES", "Myaccount");
            labelsMap.put("ORDER_DETAILS", "Myaccount");
            labelsMap.put("ORDER_HISTORY", "Myaccount");
            labelsMap.put("NOTIFICATIONS", "Myaccount");
            labelsMap.put("STYLE_REQUEST > GET_STYLED", "STYLE_REQUEST");
            labelsMap.put("STYLE_CHAT > LAUNCH", "STYLE_CHAT");
            labelsMap.put("ORDER_RECEIPT", "Checkout");
            labelsMap.put("Search Results", "Product Search");
        }

        return labelsMap;
    }
}
