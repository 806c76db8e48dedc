/*
 * Maps each app analytics action to the event-code string sent with it, and resolves a code back
 * to its constant. Codes are not unique: several constants share one, some hold several
 * comma-joined codes and some hold an empty string, so going from code to constant is partial and
 * depends on declaration order.
 */
package com.calvafen.mobile.consumer.util.analytics2;

import android.text.TextUtils;

/**
 * fromEventName scans values() in this order and returns the first match, so for a shared code the
 * earliest constant wins, e.g. "event65" resolves to SIGN_IN, never
 * SIGN_IN_FROM_USER_ACCOUNT_CONTROLLER or LOGIN_COMPLETED, and "event98" to PIXEL_FIRED rather
 * than LAYOUT_FRAGMENT_SCREEN_LOAD.
 */
public enum AnalyticsEvent {
    ADD_ADDRESS("event1"),
    ADD_PAYMENT_CARD("event2"),
    ADD_TO_CART("scAdd"),
    ADD_TO_WISHLIST("event3"),
    BAD_PROMO_CODE("event70"),
    BARCODE_SCAN("event88"),
    CANCEL_CHECKOUT("event60"),
    CART_QUANTITY("event4"),
    CATEGORY_PRODUCTS("event35"),
    CATEGORY_SELECTED("event34"),
    CHANGE_TAB("event5"),
    CONFIG_DOWNLOAD_ERROR_WITH_TI("event66"),
    CURRENT_LOCATION("event6"),
    DEBUG_MODE("event7"),
    DELETE_ADDRESS("event8"),
    DELETE_PAYMENT_CARD("event9"),
    DETAIL("event10"),
    DIAL_NUMBER("event11"),
    EDIT_ADDRESS("event12"),
    EDIT_PAYMENT_CARD("event13"),
    /**
     * Constants with an empty code, like this one, are skipped by fromEventName and so can never
     * be the result of a lookup.
     */
    FACEBOOK_LOGIN(""),
    FILTER_BUTTON("event14"),
    FILTER_SELECT("event15"),
    GET_DIRECTIONS("event16"),
    GRID_VIEW("event17"),
    HAMBURGER_OPTION("event33"),
    HAMBURGER_SUBMENU("event44"),
    INAPP_RATING_DISMISS("event49"),
    INAPP_RATING_FEEDBACK_DISMISS("event50"),
    INAPP_RATING_FEEDBACK_SUBMIT("event51"),
    INAPP_RATING_SHOWN(""),
    YES_RATE_IT("event47"),
    INAPP_RATING_SHOWN_ON_ORDERS("event45"),
    INAPP_RATING_SHOWN_ON_USAGE("event46"),
    INSTAGRAM_DEEPLINK("event63"),
    INSTAGRAM_ENTITY_DETAIL("event40"),
    INSTAGRAM_POST_DETAIL("event36"),
    INSTAGRAM_POST_DETAIL_NEXT("event37"),
    INSTAGRAM_POST_DETAIL_PREV("event38"),
    INSTAGRAM_PRODUCT_DETAIL("event39"),
    LAYOUT("event18"),
    LIST_VIEW("event19"),
    LOG_OUT(""),
    LOW_MEMORY_WARNING_OCCURED("event61"),
    MAP_VIEW("event20"),
    NAV_MENU("event21"),
    NO_FEEDBACK("event48"),
    /**
     * A combined code matches only as the whole string: "event68,event26" returns NULL_SEARCH,
     * while "event26" alone returns SEARCH.
     */
    NULL_SEARCH("event68,event26"),
    ORDER_DETAIL("event42"),
    PLACED_ORDER_THANK_YOU("event58"),
    PLACE_ORDER("purchase"),
    PROCEED_TO_CHECKOUT("scCheckout"),
    REGISTER_GEOFENCES_OFFLINE("event64"),
    REMOVE_FACET("event22"),
    REMOVE_FROM_CART("scRemove"),
    REMOVE_FROM_WISHLIST("event23"),
    REMOVE_SORT("event24"),
    SCAN_CARD("event25"),
    SEARCH("event26"),
    SELECT_ADDRESSES("event52"),
    SELECT_CARDS("event53"),
    SELECT_LOGIN("event55"),
    SELECT_LOGOUT("event56"),
    SELECT_ORDERS("event54"),
    SET_OPTION_COLOR("event27"),
    /**
     * Shares its code with SET_OPTION_COLOR, which is declared first, so a lookup of "event27"
     * returns SET_OPTION_COLOR.
     */
    SET_OPTION_OTHERS("event27"),
    SIGN_IN("event65"),
    SIGN_UP("event71"),
    SIGN_IN_FROM_USER_ACCOUNT_CONTROLLER("event65"),
    SIGN_UP_COMPLETE("event72"),
    SIGN_UP_COMPLETE_CHECKBOX("event27,event28,event41"),
    SKIP_LOGIN(""),
    SORT_BUTTON("event28"),
    SORT_SELECT("event29"),
    STORE_LOCATOR("event30"),
    SUCCESSFUL_SEARCH("event69,event26"),
    VIEW_CART("scView"),
    VIEW_CODE("event31"),
    WEB_LINK("event32"),
    WEB_ORDER("event59"),
    WISHLIST_DEEPLINK("event62"),
    WISHLIST(""),
    ZIPCODE_LOOKUP("event57"),
    CHAT_STARTED("event90"),
    CHAT_FINISHED("event91"),
    CHAT_FAILED("event92"),
    SUC_ASSIGNED("event93"),
    PROMO_APPLIED("event94"),
    NOTIFICATION_VIEWED("event95"),
    FEEDFM_STATION_PLAYED("event96"),
    NEW_INSTALL("event97"),
    PIXEL_FIRED("event98"),
    FIND_IN_STORE("event99"),
    FIND_IN_STORE_TEXT("event625"),
    FIND_IN_STORE_LOCATION("event630"),
    LAYOUT_FRAGMENT_SCREEN_LOAD("event98"),
    COUPON_APPLIED("event106"),
    COUPON_DISCARDED("event107"),
    LOAD_QUIZ("event129"),
    /**
     * Reuses STORE_LOCATOR's code, so looking up "event30" returns STORE_LOCATOR rather than this
     * constant.
     */
    START_QUIZ("event30"),
    GO_HOME("event132"),
    BACK_QUIZ("event133"),
    EXIT_QUIZ_GO_HOME("event134"),
    EXIT_QUIZ_CONFIRMATION("event135"),
    EXIT_QUIZ("event136"),
    NAVIGATE_BACK_IN_QUIZ("event137"),
    CONTINTUE_QUIZ("event138"),
    SAVE_EXIT_QUIZ("event139"),
    TAB_0("event602"),
    TAB_1("event603"),
    TAB_2("event604"),
    TAB_3("event605"),
    TAB_4("event606"),
    RR_PRODUCT_IMPRESSIONS("event100"),
    RR_PRODUCT_PLACEMENT("event101"),
    ADD_TO_BAG_STOREPICKUP("event523"),
    PICK_UP_INSTORE("event522"),
    STYLE_REQUEST_BUTTON_SELECTED("event701"),
    PAST_CHAT_OPENED("event702"),
    CHAT_PRODUCT_BUNDLE("event705"),
    LAUNCH_CHAT_SCREEN("event696"),
    CHAT_CONVERSATION_EXITED("event697"),
    GET_STYLED_MINI_QUIZ("event694"),
    CHAT_LAYOUT("event695"),
    STORE_LOCATOR_AUTO("event34,event625"),
    /**
     * "event38" is also the code of INSTAGRAM_POST_DETAIL_PREV, which is declared earlier, so
     * lookups never reach this constant.
     */
    CLICK_STORE_DETAIL("event38"),
    FULL_IMAGE("event22,event601"),
    MANAGE_SHIPPING_ADDRESS(""),
    MANAGE_BILLING_ADDRESS(""),
    MANAGE_PAYMENT_METHOD(""),
    MANAGE_BILLING_ADDRESS_CLOSE(""),
    MANAGE_PAYMENT_METHOD_CLOSE(""),
    MANAGE_SHIPPING_METHOD_DIALOG_DISMISS("event608"),
    MK_NO_EVENT_ANALYTIC(""),

    TOP_NAV_LINK_CLICK("event108"),
    VIDEO_ENGAGEMENT("event109"),
    SOCIAL_SHARES("event110"),
    LOGIN_COMPLETED("event65"),
    PROFILE_PAGE_LINK_CLICK("event112"),
    NOTIFY_ME_ENGAGEMENT("event113"),
    EXPLORE_COLLECTION("event114"),
    FOOTER_LINK_CLICK("event116"),
    VOTING_BUTTON_CLICK("event117");

    /**
     * May be empty or hold several codes joined by commas; getEventName hands it back unchanged.
     */
    String eventName;

    AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Compares case-insensitively against the whole stored code, so "EVENT26" finds SEARCH; a
     * null, empty or unknown name returns null, and each call scans all constants in turn.
     */
    public static AnalyticsEvent fromEventName(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            for (AnalyticsEvent evt : AnalyticsEvent.values()) {
                if (!TextUtils.isEmpty(evt.eventName) && eventName.equalsIgnoreCase(evt.eventName)) {
                    return evt;
                }
            }

            return null;
        }

        return null;
    }
}
