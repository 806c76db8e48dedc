/*
 * Builds the table that maps each AnalyticsParam key to the variable name it is reported under,
 * choosing the table from a site code and two flags. buildForSite starts from buildBaseVars. A
 * site code beginning "SITEALPHA" swaps that table for buildPageVars plus two "true" flags, while
 * "TORRID" and "SITEBETA" prefixes add one entry to the base table. Every call builds new
 * HashMaps, so a caller can change its result without touching another caller's map.
 */
package com.calvafen.mobile.consumer.util.analytics2;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsParamsFactory {

    /**
     * Prefix tests are case-sensitive; a null site returns the base table unchanged. isDebug
     * reaches buildBaseVars only as its second flag and matters only when isReporting is false.
     * Example: "SITEALPHA1" with isReporting false gets an empty page table, so the result holds
     * just MK_ANALYTICS_ONLY and VARIANT_IDS_ONLY; with isReporting true it holds those plus the
     * 28 page entries.
     */
    public static Map<AnalyticsParam, String> buildForSite(final String site, boolean isReporting, boolean isDebug) {
        Map<AnalyticsParam, String> analyticsParams = buildBaseVars(isReporting, isDebug);

        if (site != null) {
            if (site.startsWith("SITEALPHA")) {
                // this site replaces the base vars with its own page vars
                analyticsParams = buildPageVars(isReporting);
                // Added after the swap, so both flags are present even when buildPageVars returned
                // its empty map.
                analyticsParams.put(AnalyticsParam.MK_ANALYTICS_ONLY, "true");
                analyticsParams.put(AnalyticsParam.VARIANT_IDS_ONLY, "true");
            } else if (site.startsWith("TORRID")) {
                // Neither base table has a CUSTOMERID entry, so this adds one; with both flags
                // false it is the only entry.
                analyticsParams.put(AnalyticsParam.CUSTOMERID, "prop33");

            } else if (site.startsWith("SITEBETA")) {
                // EVENTS_TAG is absent from both base tables, so this adds it, using the value the
                // page table gives EVENTS_TAG_AMP rather than its EVENTS_TAG.
                analyticsParams.put(AnalyticsParam.EVENTS_TAG, "&&events");

            }
        }
        return analyticsParams;
    }

    /**
     * Receives buildForSite's isReporting flag; when false it returns an empty map that the caller
     * still writes into. Several keys share one name, for example CATEGORY_PROP1 and PDP_PROP1
     * both give "s.prop1", and LINK_LOCATION_PROP, ROOT_PAGE_TABS and DEEPLINK_FIRED all give
     * "s.prop16", so the table cannot be inverted into a name-to-key map without losing keys.
     */
    private static Map<AnalyticsParam, String> buildPageVars(final boolean isMygrations) {
        if (isMygrations) {
            Map<AnalyticsParam, String> vars = new HashMap<>();

            vars.put(AnalyticsParam.ZIP_CODE, "s.zip");
            vars.put(AnalyticsParam.STATE, "s.state");
            vars.put(AnalyticsParam.PREV_PAGEVIEW_PROP, "s.prop6");
            // Unlike the other values this is a page label, not a variable name; the same string
            // is a key in AnalyticsLabelMap, which labels it "Product Search".
            vars.put(AnalyticsParam.SEARCH_RESULTS_VIEW, "Search Results");
            vars.put(AnalyticsParam.STORE_STYLE, "s.prop20");
            vars.put(AnalyticsParam.TRANSACTION_ID, "s.transactionID");
            vars.put(AnalyticsParam.CATEGORY_ID_PROP, "s.prop26");
            vars.put(AnalyticsParam.CATEGORY_PROP1, "s.prop1");
            vars.put(AnalyticsParam.CATEGORY_PROP2, "s.prop2");
            vars.put(AnalyticsParam.CATEGORY_PROP3, "s.prop3");
            vars.put(AnalyticsParam.PDP_PROP1, "s.prop1");
            vars.put(AnalyticsParam.LINK_LOCATION_PROP, "s.prop16");
            vars.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "s.channel");
            vars.put(AnalyticsParam.ROOT_PAGE_TABS, "s.prop16");
            vars.put(AnalyticsParam.SEARCH_RESULTS_COUNT_ZERO, "s.prop5");
            // Shares "&&products" with PRODUCTS_TAG, whereas both base tables give QUIZ_ANSWERS a
            // numbered prop.
            vars.put(AnalyticsParam.QUIZ_ANSWERS, "&&products");
            vars.put(AnalyticsParam.DEEPLINK_FIRED, "s.prop16");
            vars.put(AnalyticsParam.EVENTS_ID_BACKUP, "events_backup");
            vars.put(AnalyticsParam.EVENTS_TAG, "s.events");
            vars.put(AnalyticsParam.EVENTS_TAG_AMP, "&&events");
            vars.put(AnalyticsParam.PAGENAME, "s.pageName");
            vars.put(AnalyticsParam.PIXEL_FIRED, "s.prop14");
            vars.put(AnalyticsParam.PRODUCTS_TAG, "&&products");
            vars.put(AnalyticsParam.PURCHASE_ID, "s.purchaseID");
            vars.put(AnalyticsParam.SEARCH_KEYWORD, "s.prop4");
            vars.put(AnalyticsParam.SEARCH_LOCATION, "s.prop28");
            vars.put(AnalyticsParam.SEARCH_RESULTS_COUNT, "s.prop5");
            vars.put(AnalyticsParam.WEB_LINK, "s.prop14");

            return vars;
        } else
            return new HashMap<>();
    }

    /**
     * Picks the reporting table when isReporting is true, otherwise the second table when
     * isSprinklr is true, otherwise an empty map. The second table repeats many reporting keys
     * with the same prop numbers but without the "s." prefix, for example DIAL_NUMBER as "prop2"
     * instead of "s.prop2". It leaves out the order, reward and gift-card keys.
     */
    private static Map<AnalyticsParam, String> buildBaseVars(boolean isReporting, boolean isSprinklr) {
        Map<AnalyticsParam, String> baseVars = new HashMap<>();
        if (isReporting) {
            // ACTIONNAME here and ACTION further down both map to "Action".
            baseVars.put(AnalyticsParam.ACTIONNAME, "Action");
            baseVars.put(AnalyticsParam.APP_NAME, "app.name");
            baseVars.put(AnalyticsParam.APP_VERSION, "app.version");
            baseVars.put(AnalyticsParam.APP_OS, "app.os");
            baseVars.put(AnalyticsParam.COUNTRY, "locale.country");
            baseVars.put(AnalyticsParam.LANGUAGE, "locale.language");
            baseVars.put(AnalyticsParam.CURRENCY, "locale.currency");
            baseVars.put(AnalyticsParam.IS_MOBILE, "is_mobile");


            // EMAIL_ATTRIBUTION_URL and EMAIL_ATTRIBUTION_CAMPAIGN both land on "s.prop28", so
            // their values share one variable.
            baseVars.put(AnalyticsParam.DIAL_NUMBER, "s.prop2");
            baseVars.put(AnalyticsParam.SEARCH_KEYWORD, "s.prop4");
            baseVars.put(AnalyticsParam.WEB_LINK, "s.prop5");
            baseVars.put(AnalyticsParam.CATEGORY_NAME_HAMBURGER_SUBMENU, "s.prop7");
            baseVars.put(AnalyticsParam.PRODUCT_NAME_PDP, "s.prop8");
            baseVars.put(AnalyticsParam.INSTAGRAM_POST_DETAIL, "s.prop9");
            baseVars.put(AnalyticsParam.IOSMORE_OPTION_MENU, "s.prop11");
            baseVars.put(AnalyticsParam.SEARCH_RESULTS_COUNT, "s.prop15");
            baseVars.put(AnalyticsParam.CHANGE_TAB, "s.prop16");
            baseVars.put(AnalyticsParam.SET_OPTION, "s.prop17");
            baseVars.put(AnalyticsParam.BARCODE_SCAN_PROD, "s.prop19");
            baseVars.put(AnalyticsParam.BARCODE_SCAN_LOCATION, "s.prop20");
            baseVars.put(AnalyticsParam.PROMO_APPLIED, "s.prop23");
            baseVars.put(AnalyticsParam.SUC_ASSIGNED, "s.prop24");
            baseVars.put(AnalyticsParam.NOTIFICATION_VIEWED, "s.prop25");
            baseVars.put(AnalyticsParam.EMAILID_USER, "s.prop26");
            baseVars.put(AnalyticsParam.PRODUCTID_RECOMMENDED, "s.prop27");
            baseVars.put(AnalyticsParam.EMAIL_ATTRIBUTION_URL, "s.prop28");
            baseVars.put(AnalyticsParam.EMAIL_ATTRIBUTION_CAMPAIGN, "s.prop28");
            baseVars.put(AnalyticsParam.PIXEL_FIRED, "s.prop29");
            baseVars.put(AnalyticsParam.DEEPLINK_FIRED, "s.prop30");
            baseVars.put(AnalyticsParam.IPV4_ADDRESS, "s.prop32");

            // Prefixes vary here: "s." for most page fields, "m." for PLACE_ORDER and PURCHASE_ID,
            // and bare names for PAGE_TYPE and the order totals, so each value must be kept
            // exactly as written.
            baseVars.put(AnalyticsParam.PAGE_NAME, "s.page_name");
            baseVars.put(AnalyticsParam.PAGE_ID, "s.page_id");
            baseVars.put(AnalyticsParam.PAGE_CATEGORY, "s.page_category");
            baseVars.put(AnalyticsParam.PAGE_NAME_TYPE, "s.page_name_type");
            baseVars.put(AnalyticsParam.PAGE_TYPE, "page_type");
            baseVars.put(AnalyticsParam.PAGENAME, "s.pageName");
            baseVars.put(AnalyticsParam.PRODUCTS_TAG, "&&products");
            baseVars.put(AnalyticsParam.PLACE_ORDER, "m.purchase");
            baseVars.put(AnalyticsParam.PURCHASE_ID, "m.purchaseid");
            baseVars.put(AnalyticsParam.RAW_PRODUCT, "rawProducts");
            baseVars.put(AnalyticsParam.DISCOUNT, "discount");
            baseVars.put(AnalyticsParam.GIFT_CARD_TOTAL, "giftcardTotal");
            baseVars.put(AnalyticsParam.SHIPPING_TOTAL, "shipping");
            baseVars.put(AnalyticsParam.TAX_TOTAL, "tax");
            baseVars.put(AnalyticsParam.COUPONS, "coupons");
            baseVars.put(AnalyticsParam.GIFTCARDS, "giftcards");
            baseVars.put(AnalyticsParam.GIFT_MESSAGE, "giftmessage");
            baseVars.put(AnalyticsParam.REWARDS_TOTAL, "rewardTotal");
            baseVars.put(AnalyticsParam.REWARDS, "rewards");
            baseVars.put(AnalyticsParam.EVENTS_ID_BACKUP, "event_backup");
            baseVars.put(AnalyticsParam.EVENTS, "events");
            baseVars.put(AnalyticsParam.ACTION, "Action");
            baseVars.put(AnalyticsParam.LAYOUT_UUID, "s.prop3");
            baseVars.put(AnalyticsParam.INSTAGRAM_ENTITY_DETAIL, "s.prop10");
            baseVars.put(AnalyticsParam.SEARCH_LOCATION, "s.prop18");

            // Of props 31 to 40, the second table keeps only 37 to 40.
            baseVars.put(AnalyticsParam.FIND_IN_STORE, "s.prop31");
            baseVars.put(AnalyticsParam.ROOT_PAGEVIEW_PROP, "s.prop33");
            baseVars.put(AnalyticsParam.PREV_PAGEVIEW_PROP, "s.prop34");
            baseVars.put(AnalyticsParam.CATEGORY_PROP1, "s.prop37");
            baseVars.put(AnalyticsParam.CATEGORY_PROP2, "s.prop38");
            baseVars.put(AnalyticsParam.CATEGORY_PROP3, "s.prop39");
            baseVars.put(AnalyticsParam.QUIZ_ANSWERS, "s.prop40");
        } else if (isSprinklr) {
            baseVars.put(AnalyticsParam.ACTIONNAME, "Action");
            baseVars.put(AnalyticsParam.APP_NAME, "app.name");
            baseVars.put(AnalyticsParam.APP_VERSION, "app.version");
            baseVars.put(AnalyticsParam.APP_OS, "app.os");
            baseVars.put(AnalyticsParam.COUNTRY, "locale.country");
            baseVars.put(AnalyticsParam.LANGUAGE, "locale.language");
            baseVars.put(AnalyticsParam.CURRENCY, "locale.currency");
            baseVars.put(AnalyticsParam.IS_MOBILE, "is_mobile");
            baseVars.put(AnalyticsParam.DIAL_NUMBER, "prop2");
            baseVars.put(AnalyticsParam.SEARCH_KEYWORD, "prop4");
            baseVars.put(AnalyticsParam.WEB_LINK, "prop5");
            baseVars.put(AnalyticsParam.CATEGORY_NAME_HAMBURGER_SUBMENU, "prop7");
            baseVars.put(AnalyticsParam.PRODUCT_NAME_PDP, "prop8");
            baseVars.put(AnalyticsParam.INSTAGRAM_POST_DETAIL, "prop9");
            baseVars.put(AnalyticsParam.IOSMORE_OPTION_MENU, "prop11");
            baseVars.put(AnalyticsParam.SEARCH_RESULTS_COUNT, "prop15");
            baseVars.put(AnalyticsParam.CHANGE_TAB, "prop16");
            baseVars.put(AnalyticsParam.SET_OPTION, "prop17");
            baseVars.put(AnalyticsParam.BARCODE_SCAN_PROD, "prop19");
            baseVars.put(AnalyticsParam.BARCODE_SCAN_LOCATION, "prop20");
            baseVars.put(AnalyticsParam.PROMO_APPLIED, "prop23");
            baseVars.put(AnalyticsParam.SUC_ASSIGNED, "prop24");
            baseVars.put(AnalyticsParam.NOTIFICATION_VIEWED, "prop25");
            baseVars.put(AnalyticsParam.EMAILID_USER, "prop26");
            baseVars.put(AnalyticsParam.PIXEL_FIRED, "prop29");
            baseVars.put(AnalyticsParam.DEEPLINK_FIRED, "prop30");
            baseVars.put(AnalyticsParam.CATEGORY_PROP1, "prop37");
            baseVars.put(AnalyticsParam.CATEGORY_PROP2, "prop38");
            baseVars.put(AnalyticsParam.CATEGORY_PROP3, "prop39");
            baseVars.put(AnalyticsParam.QUIZ_ANSWERS, "prop40");

            // PAGE_TYPE is "page_type" in both tables, the one page field the prefix change leaves
            // the same.
            baseVars.put(AnalyticsParam.PAGE_NAME, "page_name");
            baseVars.put(AnalyticsParam.PAGE_ID, "page_id");
            baseVars.put(AnalyticsParam.PAGE_CATEGORY, "page_category");
            baseVars.put(AnalyticsParam.PAGE_NAME_TYPE, "page_name_type");
            baseVars.put(AnalyticsParam.PAGE_TYPE, "page_type");
            baseVars.put(AnalyticsParam.PAGENAME, "pageName");

            // EVENTS_ID_BACKUP and PRODUCTS_TAG exist only in the reporting table.
            baseVars.put(AnalyticsParam.EVENTS, "events");

            baseVars.put(AnalyticsParam.ACTION, "Action");
            baseVars.put(AnalyticsParam.LAYOUT_UUID, "prop3");
            baseVars.put(AnalyticsParam.INSTAGRAM_ENTITY_DETAIL, "prop10");
            baseVars.put(AnalyticsParam.SEARCH_LOCATION, "prop18");
        }
        // Empty when both flags are false, so only the site-specific puts in buildForSite can fill
        // it.
        return baseVars;
    }
}
