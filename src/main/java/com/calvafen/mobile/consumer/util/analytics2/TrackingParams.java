/*
 * Builds the table that maps each AnalyticsVariable to the variable name a site's analytics
 * reporting uses. It picks an Adobe set or an mParticle set and then adjusts it per site.
 * buildSiteVariables always starts from buildDefaultVariables. It then either replaces that result
 * outright (names starting MICHAELKORS), removes one key, puts extra keys, or merges in
 * buildRalphLaurenVariables. Every builder creates a fresh HashMap on each call, so nothing is
 * shared between calls and callers may modify the map they get back.
 */
package com.calvafen.mobile.consumer.util.analytics2;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static builders and keeps no state of its own.
 */
public class TrackingParams {

    /**
     * Matches siteName by case-sensitive prefix with startsWith, in the order shown, so only the
     * first matching branch applies. A name matching none gets the defaults unchanged. For
     * example, "TORRID_CA" with adobe true yields the Adobe defaults plus CUSTOMERID mapped to
     * var33 and CUSTOMERID2 mapped to cu.
     */
    public static Map<AnalyticsVariable, String> buildSiteVariables(String siteName, boolean adobe, boolean mParticle) {
        // Built before the null check so that a null siteName still gets the defaults.
        Map<AnalyticsVariable, String> variables =  buildDefaultVariables(adobe, mParticle);

        if (siteName == null) {
            return variables;
        }

        // The defaults are discarded here, not merged: the Michael Kors map is the whole result.
        // With adobe false it is empty even when mParticle is true, and default keys such as
        // CLIENTID are absent.
        if (siteName.startsWith("MICHAELKORS")) {
            variables = buildMichaelKorsVariables(adobe);
        } else if (siteName.startsWith("CHARLOTTERUSSE")) {
            // remove does nothing when the key is absent, for example when both flags are false
            // and the defaults map is empty.
            variables.remove(AnalyticsVariable.EMAIL_ATTRIBUTION_URL);
        } else if (siteName.startsWith("BBR2750")) {
            // Put whatever the adobe and mParticle flags are, so this key is present even when the
            // defaults are empty.
            variables.put(AnalyticsVariable.PRODUCTS_TAG_ENDTAGS, ";;eVar35=##ps-ev35");
        } else if (siteName.startsWith("TORRID")) {
            // Both entries are put regardless of the flags, replacing any default value already
            // held for these keys.
            variables.put(AnalyticsVariable.CUSTOMERID, "var33");
            variables.put(AnalyticsVariable.CUSTOMERID2, "cu");
        } else if (siteName.startsWith("RALPHLAUREN")) {
            // putAll lays the Ralph Lauren entries over the defaults, and the Ralph Lauren value
            // wins on a shared key such as SEARCH_KEYWORD. With adobe false the merged map is
            // empty, so nothing changes.
            variables.putAll(buildRalphLaurenVariables(adobe));
        }

        return variables;
    }

    /**
     * Holds only Adobe entries, so it returns an empty map when adobe is false.
     */
    private static Map<AnalyticsVariable, String> buildRalphLaurenVariables(boolean adobe) {
        Map<AnalyticsVariable, String> variables = new HashMap<>();
        if (adobe) {
            variables.put(AnalyticsVariable.TOP_NAV_LINK_NAME, "eVar34");
            variables.put(AnalyticsVariable.SEARCH_KEYWORD, "evar1");
            variables.put(AnalyticsVariable.SOCIAL_NETWORK_SHARED_WITH, "evar35");
            variables.put(AnalyticsVariable.LOGIN_STATE, "evar36");
            variables.put(AnalyticsVariable.MINI_NAV_LINK_NAME, "evar37");
            variables.put(AnalyticsVariable.PROFILE_PAGE_LINK_NAME, "evar38");
            variables.put(AnalyticsVariable.FOOTER_LINK_NAME, "evar39");
            variables.put(AnalyticsVariable.VOTING_ACTION_NAME, "evar40");
        }

        return variables;
    }

    /**
     * Used in place of the defaults rather than on top of them, and empty when adobe is false.
     * Some keys share a target name: IMAGE_VIEW and SELECTED_PRODUCT_SIZE_COLOR both map to
     * s.eVar25, and CATEGORY_REPEAT and NEW_REPEAT_USER both map to s.eVar10.
     */
    private static Map<AnalyticsVariable, String> buildMichaelKorsVariables(boolean adobe) {
        Map<AnalyticsVariable, String> variables = new HashMap<>();
        if (adobe) {
            variables.put(AnalyticsVariable.ADD_TO_CART_LOCATION, "s.eVar9");
            variables.put(AnalyticsVariable.ADD_TO_CART_TYPE, "s.eVar19");
            variables.put(AnalyticsVariable.APP_TYPE, "s.eVar28");
            variables.put(AnalyticsVariable.APP_TYPE_ORDER_CONFIRM, "s.eVar36");
            variables.put(AnalyticsVariable.LOGGED_STATE_VAR, "s.eVar30");
            variables.put(AnalyticsVariable.LOYALTY_TIER, "s.eVar71");
            variables.put(AnalyticsVariable.MKTG_CLOUD_ID, "s.eVar54");
            variables.put(AnalyticsVariable.PRODUCTID_VALUE, "productid");
            variables.put(AnalyticsVariable.BUNDLE_ID, "s.eVar66");
            variables.put(AnalyticsVariable.SELECTED_PRODUCT_SIZE_COLOR, "s.eVar25");
            variables.put(AnalyticsVariable.USER_ID, "s.eVar21");
            variables.put(AnalyticsVariable.SHIPPING_OPTION, "s.eVar13");
            variables.put(AnalyticsVariable.STATE, "s.eVar16");
            variables.put(AnalyticsVariable.ZIP_CODE, "s.eVar17");
            variables.put(AnalyticsVariable.PAGENAME_VAR, "s.eVar67");
            variables.put(AnalyticsVariable.IMAGE_VIEW, "s.eVar25");
            variables.put(AnalyticsVariable.CATEGORY_ID_VAR, "s.eVar43");
            variables.put(AnalyticsVariable.CATEGORY_L1_VAR, "s.eVar4");
            variables.put(AnalyticsVariable.CATEGORY_L2_VAR, "s.eVar5");
            variables.put(AnalyticsVariable.CATEGORY_L3_VAR, "s.eVar6");
            variables.put(AnalyticsVariable.PRODUCT_BROWSE, "s.eVar1");
            variables.put(AnalyticsVariable.CATEGORY_REPEAT, "s.eVar10");
            variables.put(AnalyticsVariable.SORT_SELECT_WITH_PREFIX, "s.eVar23");
            variables.put(AnalyticsVariable.CUSTOM_QUIZ_ANSWERS, "s.eVar202");
            variables.put(AnalyticsVariable.SHIP_TO_ADDRESS_TAG_CART, "s.eVar56");
            variables.put(AnalyticsVariable.FIND_IN_STORE_ZIPCODE, "s.eVar38");
            variables.put(AnalyticsVariable.NEAREST_STORE, "s.eVar33");
            // These two values carry no s. prefix, unlike most other entries in this map.
            variables.put(AnalyticsVariable.RR_PRODUCT_IMPRESSIONS, "eVar100");
            variables.put(AnalyticsVariable.RR_PRODUCT_PLACEMENT, "eVar99");
            variables.put(AnalyticsVariable.CONTENT_SPOTS, "s.eVar3");
            variables.put(AnalyticsVariable.ORDER_ID, "s.eVar11");
            variables.put(AnalyticsVariable.PAYMENT_MODE, "s.eVar12");
            variables.put(AnalyticsVariable.STORE_ID, "s.eVar57");
            variables.put(AnalyticsVariable.SEARCH_KEYWORD, "s.eVar2");
            variables.put(AnalyticsVariable.STYLE_REQUEST, "s.eVar212");
            variables.put(AnalyticsVariable.NEW_REPEAT_USER, "s.eVar10");
            variables.put(AnalyticsVariable.PUSH_NOTIFICATION_ENABLED, "s.eVar204");
            variables.put(AnalyticsVariable.LOCATION_ENABLED, "s.eVar203");
            variables.put(AnalyticsVariable.GEOFENCE_ENABLED, "s.eVar205");
        }
        return variables;
    }

    /**
     * Adobe takes precedence: when adobe is true the mParticle flag is ignored, and when both
     * flags are false the map is empty. The two sets differ in keys, for example ORDER_ID_VALUE
     * and the order_ and product_ entries exist only in the mParticle set.
     */
    private static Map<AnalyticsVariable, String> buildDefaultVariables(boolean adobe, boolean mParticle) {
        Map<AnalyticsVariable, String> variables = new HashMap<>();
        if (adobe) {
            variables.put(AnalyticsVariable.SEARCH_KEYWORD, "evar1");
            variables.put(AnalyticsVariable.ORDER_ID, "evar2");
            variables.put(AnalyticsVariable.CLIENTID, "evar3");
            variables.put(AnalyticsVariable.FILTER_SELECT, "evar5");
            variables.put(AnalyticsVariable.SORT_SELECT, "evar6");
            variables.put(AnalyticsVariable.PAYMENT_MODE, "evar7");
            variables.put(AnalyticsVariable.BARCODE_LAT_LONG, "evar8");
            variables.put(AnalyticsVariable.BARCODE_SCAN_ID, "evar9");
            variables.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, "evar11");
            variables.put(AnalyticsVariable.MUSIC_PLAYER_STATE, "evar12");
            variables.put(AnalyticsVariable.SHARE_CART, "evar13");
            variables.put(AnalyticsVariable.CHAT_VISTOR_ID, "evar14");
            variables.put(AnalyticsVariable.NOTIFICATION_TITLE, "evar15");
            variables.put(AnalyticsVariable.STATION_NAME_FEEDFM, "evar16");
            // EMAIL_ATTRIBUTION_URL and EMAIL_ATTRIBUTION_CAMPAIGN both map to evar17, but the
            // CHARLOTTERUSSE branch removes only the URL key.
            variables.put(AnalyticsVariable.EMAIL_ATTRIBUTION_URL, "evar17");
            variables.put(AnalyticsVariable.EMAIL_ATTRIBUTION_CAMPAIGN, "evar17");
            variables.put(AnalyticsVariable.SUC_CODE, "evar18");
            variables.put(AnalyticsVariable.CONTENT_SPOTS, "evar20");
            variables.put(AnalyticsVariable.PROMO_CODE, "evar21");
            variables.put(AnalyticsVariable.ROOT_PAGEVIEW_VAR, "eVar22");
            variables.put(AnalyticsVariable.PREV_PAGEVIEW_VAR, "eVar23");
            variables.put(AnalyticsVariable.STORE_ID, "evar25");
            variables.put(AnalyticsVariable.ADOBE_VISITOR_ID, "eVar24");
            variables.put(AnalyticsVariable.STYLE_REQUEST, "evar25");
            variables.put(AnalyticsVariable.COUPON_CODE_APPLIED, "evar31");
            variables.put(AnalyticsVariable.COUPON_CODE_DISCARDED, "evar32");
            // These three keys use app.-prefixed names instead of an eVar slot.
            variables.put(AnalyticsVariable.USER_AUTHENTICATED, "app.user_authenticated");
            variables.put(AnalyticsVariable.USER_REGISTERED, "app.user_registered");
            variables.put(AnalyticsVariable.USER_ANONYMOUS, "app.user_anonymous");
            variables.put(AnalyticsVariable.QUIZ_ANSWERS, "evar46");
            // Second put for STYLE_REQUEST: HashMap.put replaces the evar25 value set above, so
            // evar45 is what callers see.
            variables.put(AnalyticsVariable.STYLE_REQUEST, "evar45");
            variables.put(AnalyticsVariable.CUSTOM_QUIZ_ANSWERS, "var44");
            variables.put(AnalyticsVariable.INAPP_RATING_FEEDBACK_SUBMIT, "evar4");
            variables.put(AnalyticsVariable.BARCODE_SCAN, "evar19");
        } else if (mParticle) {
            variables.put(AnalyticsVariable.SEARCH_KEYWORD, "var1");
            variables.put(AnalyticsVariable.ORDER_ID_VALUE, "var2");
            variables.put(AnalyticsVariable.CLIENTID, "var3");
            variables.put(AnalyticsVariable.FILTER_SELECT, "var5");
            variables.put(AnalyticsVariable.SORT_SELECT, "var6");
            variables.put(AnalyticsVariable.PAYMENT_MODE, "var7");
            variables.put(AnalyticsVariable.BARCODE_LAT_LONG, "var8");
            variables.put(AnalyticsVariable.BARCODE_SCAN_ID, "var9");
            variables.put(AnalyticsVariable.COUPONS, "var10");
            variables.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, "var11");
            variables.put(AnalyticsVariable.MUSIC_PLAYER_STATE, "var12");
            variables.put(AnalyticsVariable.NOTIFICATION_TITLE, "var15");
            // Here the email attribution key maps to a named attribute rather than a numbered var.
            // ORDER_ID maps to order_id while ORDER_ID_VALUE takes var2.
            variables.put(AnalyticsVariable.EMAIL_ATTRIBUTION_URL, "ps_email_attributions");
            variables.put(AnalyticsVariable.ORDER_ID, "order_id");
            variables.put(AnalyticsVariable.ORDER_PAYMENT_TYPE, "order_payment_type");
            variables.put(AnalyticsVariable.ORDER_DISCOUNT, "order_discount");
            variables.put(AnalyticsVariable.ORDER_REWARD_TOTAL, "order_reward_total");
            variables.put(AnalyticsVariable.ORDER_GIFTCARD_APPLIED, "order_giftcard");
            variables.put(AnalyticsVariable.ORDER_SHIPPING, "order_shipping");
            variables.put(AnalyticsVariable.ORDER_SHIPPING_METHOD, "order_shipping_method");
            variables.put(AnalyticsVariable.ORDER_CURRENCY, "order_currency");
            variables.put(AnalyticsVariable.ORDER_TAX, "order_tax");
            variables.put(AnalyticsVariable.ORDER_REWARDS, "order_rewards");
            variables.put(AnalyticsVariable.ORDER_GIFTCARDS, "order_giftcards");
            variables.put(AnalyticsVariable.ORDER_GIFTMESSAGE, "order_giftmesssage");
            variables.put(AnalyticsVariable.ORDER_SUBTOTAL, "order_subtotal");
            variables.put(AnalyticsVariable.ORDER_TOTAL, "order_total");
            variables.put(AnalyticsVariable.CUSTOMER_CITY, "customer_city");
            variables.put(AnalyticsVariable.CUSTOMER_COUNTRY, "customer_country");
            variables.put(AnalyticsVariable.CUSTOMER_ID, "customer_id");
            variables.put(AnalyticsVariable.EMAILID_USER, "customer_email");
            variables.put(AnalyticsVariable.CUSTOMER_POSTAL_CODE, "customer_postal_code");
            variables.put(AnalyticsVariable.CUSTOMER_STATE, "customer_state");
            variables.put(AnalyticsVariable.ORDER_SHIPPING_DESTINATION, "order_shipping_destination");
            variables.put(AnalyticsVariable.PRODUCT_BRAND, "product_brand");
            variables.put(AnalyticsVariable.PRODUCT_CATEGORY, "product_category");
            variables.put(AnalyticsVariable.PRODUCT_ID, "product_id");
            variables.put(AnalyticsVariable.PRODUCT_NAME, "product_name");
            variables.put(AnalyticsVariable.PRODUCT_QUANTITY, "product_quantity");
            variables.put(AnalyticsVariable.PRODUCT_SKU, "product_sku");
            variables.put(AnalyticsVariable.PRODUCT_SIZE, "product_size");
            variables.put(AnalyticsVariable.PRODUCT_COLOR, "product_color");
            variables.put(AnalyticsVariable.PRODUCT_UNIT_PRICE, "product_unit_price");
            variables.put(AnalyticsVariable.PRODUCT_FINAL_PRICE, "product_final_price");
            variables.put(AnalyticsVariable.COUPON_CODE_APPLIED, "var31");
            variables.put(AnalyticsVariable.COUPON_CODE_DISCARDED, "var32");
            variables.put(AnalyticsVariable.CUSTOM_QUIZ_ANSWERS, "var44");
            variables.put(AnalyticsVariable.STYLE_REQUEST, "var45");
            variables.put(AnalyticsVariable.QUIZ_ANSWERS, "var46");
            variables.put(AnalyticsVariable.ORDER_COUPONS, "order_coupons");
            variables.put(AnalyticsVariable.INAPP_RATING_FEEDBACK_SUBMIT, "var4");
            variables.put(AnalyticsVariable.SHARE_CART, "var13");
            variables.put(AnalyticsVariable.PROMO_CODE, "var21");
            // ROOT_PAGEVIEW_VAR and PROMO_CODE both map to var21 in this set.
            variables.put(AnalyticsVariable.ROOT_PAGEVIEW_VAR, "var21");
            variables.put(AnalyticsVariable.PREV_PAGEVIEW_VAR, "var22");
            variables.put(AnalyticsVariable.STORE_ID, "var25");
            variables.put(AnalyticsVariable.PRODUCT_SOURCE_SKU, "source_sku");
            variables.put(AnalyticsVariable.PRODUCT_ORIGINAL_PRICE, "product_original_price");
            variables.put(AnalyticsVariable.USER_AUTHENTICATED, "user_authenticated");
            variables.put(AnalyticsVariable.USER_REGISTERED, "user_registered");
            variables.put(AnalyticsVariable.USER_ANONYMOUS, "user_anonymous");
            variables.put(AnalyticsVariable.IPV4_ADDRESS, "customer_ip_address");
            variables.put(AnalyticsVariable.IS_MOBILE, "is_mobile");
            variables.put(AnalyticsVariable.CHAT_VISTOR_ID, "var14");
        }
        // Never null; it may be empty.
        return variables;
    }
}
