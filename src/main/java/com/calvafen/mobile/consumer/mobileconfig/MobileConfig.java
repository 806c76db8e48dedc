/*
 * Wraps a mobile configuration payload and answers the app's feature-flag, style, layout, URL and
 * numeric-setting questions from it on demand. The constructor keeps the outer JSON object and
 * parses its MobileConfigJSON string field into a second, inner object. Most flags, strings,
 * colors and numbers are read from that inner object. Layout rows, the PDP layout, the
 * SpecialActions sections, the config id and the currency come from the outer one. Nothing is
 * cached: each getter re-reads the JSON, and each Gson layout model is rebuilt on every call.
 * Missing or malformed values fall back to defaults, empty lists, absent Optionals or null,
 * depending on the getter, and only the search-layout fallback changes shared static state.
 */
package com.calvafen.mobile.consumer.mobileconfig;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.BorderStyle;
import com.calvafen.mobile.consumer.layout.CornerStyle;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstagramRowType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.QuizLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RequestAttribution;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.JsonHelper;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageStyles;
import com.calvafen.mobile.consumer.v2.messageCenter.style.ChatStyleDeserializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileConfig {
    private static final AppLogger logger = new AppLogger(MobileConfig.class);
    /**
     * Process-wide flag shared by every instance. It starts true and is only ever set to false, by
     * parseSearchLayout when the search layout section can't be read. Being private and never
     * reset here, one failed read stays visible through isSearchLayoutValid for the rest of the
     * process.
     */
    private static boolean searchLayoutValid = true;
    public static int unsetA = -1;
    public static int unsetB = -1;
    /**
     * Outer payload as given to the constructor. It is the source of the sections that are not
     * inside the MobileConfigJSON string, such as MobileConfigLayout, PdpLayoutJSON,
     * SpecialActions, MobileConfigID and Currency.
     */
    private final JSONObject configJson;
    /**
     * Inner settings parsed from the MobileConfigJSON string. The constructor leaves this as an
     * empty object rather than null when that string is missing or unparsable. Every getter can
     * therefore call opt or get methods on it without a null check, and each falls back to its own
     * default.
     */
    private JSONObject mobileConfig;

    public MobileConfig(JSONObject mobileConfigJson) {
        configJson = mobileConfigJson;
        // optString returns an empty string when the key is missing, which the check below treats
        // the same as an absent value.
        final String mobileConfigString = mobileConfigJson.optString("MobileConfigJSON");
        mobileConfig = new JSONObject();
        if (!mobileConfigString.isEmpty()) {
            try {
                mobileConfig = new JSONObject(mobileConfigString);
            } catch (JSONException e) {
                // Parse failures are logged and swallowed. The empty object assigned above stays
                // in place, so the instance still works with all defaults.
                logger.errorWithException("Problem parsing MobileConfigJSON", e);
            }
        }
        // The result is discarded. The call runs the country parsing, including the resource
        // lookup through CalvaFenApplication.getInstance(), once at construction, so building this
        // class relies on the application instance being available.
        getAllowedCountries();
    }

    /**
     * Returns the live inner object, not a copy, so changes made to it are seen by every getter
     * afterwards.
     */
    public JSONObject getMobileConfig() {
        return mobileConfig;
    }

    public String getHomeScreenLogoUrl() {
        return mobileConfig.optString("HomeScreenLogoURL", "");
    }

    /**
     * A null array gives an empty list. Each row object is wrapped as-is, including a null from a
     * non-object entry. The rows are then put in MobileLayout's natural order, not the order they
     * appear in the JSON.
     */
    public List<MobileLayout> parseLayoutRows(JSONArray rowsJson) {
        List<MobileLayout> rows;
        if (rowsJson == null) {
            rows = new ArrayList<>();
        } else {
            // Presized to the JSON length, since exactly one row is added per array entry.
            rows = new ArrayList<>(rowsJson.length());
            for (int i = 0; i < rowsJson.length(); i++) {
                JSONObject rowJson = rowsJson.optJSONObject(i);
                rows.add(new MobileLayout(rowJson));
            }
            Collections.sort(rows);
        }
        return rows;
    }

    public boolean hasBraintreeKey() {
        // Any non-empty value counts; the key's format is not checked.
        return !TextUtils.isEmpty(getBraintreeEncryptionKey());
    }

    public String getBraintreeEncryptionKey() {
        return mobileConfig.optString("BraintreeEncryptionKey", "");
    }

    public String getTopBarLeftType() {
        // A non-empty hamburger menu takes precedence over the AppConfig top-bar option, so
        // HAMBURGER is returned even when that option is off.
        if (hasHamburgerMenu()) {
            return ("HAMBURGER");
        }

        // Without a hamburger menu, a left item is shown only when the AppConfig option
        // HAS_TOP_MENU_BAR_IN_LAYOUT is enabled. Otherwise null means no left item.
        if (!AppConfig.isEnabled(AppConfig.ConfigKey.HAS_TOP_MENU_BAR_IN_LAYOUT)) {
            return null;
        }
        return "SEARCH";
    }

    public String getTopBarRightType() {
        String topBarRightType = null;
        // The right item needs the same AppConfig top-bar option. With it off, the result is null
        // whatever the config flags say.
        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_TOP_MENU_BAR_IN_LAYOUT)) {
            boolean hideCartIcon = isFlagSet("HideCartIcon");
            String cartContainer = mobileConfig.optString("CartContainer");
            // CartContainer is matched by substring, so a value such as NAV_BAR,TAB still picks
            // CART. When HideCartIcon is true, the cart is suppressed and the store locator check
            // runs instead, giving LOCATION or null.
            if (!TextUtils.isEmpty(cartContainer) && cartContainer.contains("NAV_BAR") && !hideCartIcon) {
                topBarRightType = "CART";
            } else if (hasStoreLocator()) {
                topBarRightType = "LOCATION";
            }
        }
        return topBarRightType;
    }

    public List<MobileLayout> getLayoutRows() {
        // Rows come from the outer payload, not from the parsed MobileConfigJSON, and are
        // re-parsed and re-sorted on every call.
        return parseLayoutRows(configJson.optJSONArray("MobileConfigLayout"));
    }

    public String getDefaultSearchLayout() {
        // The GRID default applies only when the key is missing; a present empty string is
        // returned as it is. The same holds for the other optString getters with a default.
        return mobileConfig.optString("DefaultSearchLayout", "GRID");
    }

    public String getSearchLayoutGridType() {
        return mobileConfig.optString("SearchLayoutGridType", "TWO_COLUMN");
    }

    public boolean isBarcodesOnCartVisible() {
        return isFlagSet("BarcodesOnCartVisible");
    }

    public boolean isSalesforceDmp() {
        return isFlagSet("SalesforceDMP");
    }

    public String getSalesforceDmpConfigId() {
        // The config id is read only while the enabling flag checked by isSalesforceDmp is set.
        // Otherwise the result is an empty string, even if an id is configured.
        return isSalesforceDmp() ? mobileConfig.optString("SalesforceDMPConfigId") : "";
    }

    public Optional<String> getCheckoutUrl() {
        String checkoutUrl = mobileConfig.optString("UrlCheckout");
        // optString without a default yields an empty string for a missing key, so both a missing
        // and an empty value map to absent.
        return checkoutUrl == null || checkoutUrl.isEmpty() ? Optional.<String>absent() : Optional.of(checkoutUrl);
    }

    public String getNoSearchResultsLayoutId() {
        return mobileConfig.optString("NoSearchResultsLayoutID");
    }

    public InstagramRowType getInstagramRowType() {
        InstagramRowType type = null;
        try {
            // valueOf needs an exact, case-sensitive constant name. A missing key gives an empty
            // string, which also throws and falls back to threePerRow.
            type = InstagramRowType.valueOf(mobileConfig.optString("InstagramTemplateId"));
        } catch (IllegalArgumentException e) {
            type = InstagramRowType.threePerRow;
        }
        return type;
    }

    /**
     * Modes read by name from AddressSaveMode and PaymentSaveMode; the JSON string must match a
     * constant name exactly.
     */
    public enum SaveMode {
        ALWAYS, OPTIONAL, USE
    }

    public boolean hasVerifyAddress() {
        // Unlike the isFlagSet checks, optBoolean reads real booleans and the strings true and
        // false, defaulting to false when the key is missing.
        return mobileConfig.optBoolean("HasVerifyAddress", false);
    }

    public boolean hasAllowInvalidAddress() {
        return mobileConfig.optBoolean("HasAllowInvalidAddress", false);
    }

    public boolean isInstagramPostDataHidden() {
        return mobileConfig.optBoolean("HideInstagramPostData", false);
    }

    public boolean isBrandShownInCart() {
        return isFlagSet("ShowBrandInCart");
    }

    public boolean hasWishlistTab() {
        return isFlagSet("HasWishlistTab");
    }

    public boolean hasDeviceFingerprint() {
        return isFlagSet("HasDeviceFingerprint");
    }

    public boolean hasBottomNavigationOnAndroid() {
        return isFlagSet("HasBottomNavigationOnAndroid");
    }

    public boolean hasLoyalty() {
        return isFlagSet("HasLoyalty");
    }

    public boolean isCodEnabled() {
        return isFlagSet("EnableCOD");
    }

    public String getCodDisclaimer() {
        // Passing null as the fallback means a missing key returns null rather than an empty
        // string, so callers must check for it.
        return mobileConfig.optString("CodDisclaimer", null);
    }

    public boolean isDeliveryDatePickerEnabled() {
        // Needs the flag, a non-null date list and at least one delivery time. Both lists are
        // rebuilt on each call.
        return isFlagSet("DeliveryDatePicker") && getDeliveryDates() != null && getDeliveryTimes().size() > 0;
    }

    public ArrayList<Date> getDeliveryDates() {
        // Either argument can be null when its key is missing or negative; DateSequence receives
        // both as they are.
        return new DateSequence().generateDates(getDeliveryStartDay(), getMaximumDeliveryDays());
    }

    public ArrayList<String> getDeliveryTimes() {
        ArrayList<String> array = new ArrayList<String>();
        // optJSONArray returns null for a missing or non-array value. The loop condition checks
        // for that, giving an empty list.
        JSONArray strings = mobileConfig.optJSONArray("DeliveryTimes");
        for (int i = 0; strings != null && i < strings.length(); i++) {
            try {
                // Entries that getString rejects are skipped silently, so the list can be shorter
                // than the JSON array.
                array.add(strings.getString(i));
            } catch (JSONException e) {
            }
        }
        return array;
    }

    /**
     * Returns null if the value is missing or negative.
     */
    private Integer getDeliveryStartDay() {
        // optInt also coerces numeric strings, so the string 2 reads as 2. A missing or
        // non-numeric value gives the -1 default, which the check below turns into null.
        final int deliveryStartDay = mobileConfig.optInt("DeliveryStartDay", -1);
        return deliveryStartDay < 0 ? null : Integer.valueOf(deliveryStartDay);
    }

    /**
     * Returns null if the value is missing or negative.
     */
    private Integer getMaximumDeliveryDays() {
        final int max = mobileConfig.optInt("MaximumDeliveryDays", -1);
        return max < 0 ? null : Integer.valueOf(max);
    }

    @Deprecated
    private boolean isDeleteIconVisible() {
        // Shared helper for the address and payment deletion checks: setting ShowDeleteIcon turns
        // both on at once.
        return isFlagSet("ShowDeleteIcon");
    }

    public boolean hasPreferredPaymentSelection() {
        return isFlagSet("HasPreferredPaymentSelection");
    }

    public boolean hasPreferredAddressSelection() {
        return isFlagSet("HasPreferredAddressSelection");
    }

    public boolean isAddressDeletionShown() {
        // Either the address-specific flag or the shared ShowDeleteIcon flag shows the option.
        return isFlagSet("ShowDeletionAddresses") || isDeleteIconVisible();
    }

    public boolean isPaymentDeletionShown() {
        return isFlagSet("ShowDeletionPayments") || isDeleteIconVisible();
    }

    public SaveMode getAddressSaveMode() {
        SaveMode mode = null;
        try {
            // getString throws JSONException for a missing key, which selects ALWAYS. A present
            // value must match a SaveMode name exactly.
            mode = SaveMode.valueOf(mobileConfig.getString("AddressSaveMode"));
        } catch (JSONException e) {
            mode = SaveMode.ALWAYS;
        }
        return mode;
    }

    public SaveMode getPaymentSaveMode() {
        SaveMode mode = null;
        try {
            // Same lookup as getAddressSaveMode, keyed on PaymentSaveMode, giving ALWAYS when the
            // key is missing.
            mode = SaveMode.valueOf(mobileConfig.getString("PaymentSaveMode"));
        } catch (JSONException e) {
            mode = SaveMode.ALWAYS;
        }
        return mode;
    }

    public boolean hasStorePickup() {
        return isFlagSet("HasStorePickup");
    }

    public boolean hasCartBanner() {
        return isFlagSet("HasCartBanner");
    }

    public String getCartBannerText() {
        return mobileConfig.optString("CartBannerText");
    }

    public String getCartBannerDeeplink() {
        return mobileConfig.optString("CartBannerDeeplink");
    }

    public boolean isGuestOnly() {
        return isFlagSet("GuestOnly");
    }

    public boolean isNativeCheckout() {
        // Every PlatformType other than WEB counts as native checkout.
        return getCheckoutType() != PlatformType.WEB;
    }

    public PlatformType getCheckoutType() {
        PlatformType type = null;
        try {
            // A missing key defaults to WEB, and an unrecognised name also lands on WEB through
            // the catch. isNativeCheckout is therefore true only for a valid non-WEB constant
            // name.
            type = PlatformType.valueOf(mobileConfig.optString("CheckoutType", "WEB"));
        } catch (IllegalArgumentException e) {
            type = PlatformType.WEB;
        }
        return type;
    }

    public boolean hasAndroidPay() {
        // Either of two flag keys enables the feature, so a config may set just one of them.
        return isFlagSet("HasGoogleWallet") || isFlagSet("HasAndroidPay");
    }

    public String getAndroidPayKey() {
        return mobileConfig.optString("AndroidPayKey", "");
    }

    public String getAndroidPayEnvironment() {
        // Defaults to Test when the key is missing.
        return mobileConfig.optString("AndroidPayEnvironment", "Test");
    }

    public boolean isSetCartEnabled() {
        return isFlagSet("SetCart");
    }

    public boolean hasCouponCodes() {
        return isFlagSet("HasCouponCodes");
    }

    public Optional<String> getPaymentInformationUrl() {
        // A missing key gives absent, but a key present with an empty string gives a present,
        // empty Optional. The same holds for the other fromNullable getters below.
        return Optional.fromNullable(mobileConfig.optString("PaymentInformationUrl", null));
    }

    public Optional<String> getShippingAddressesUrl() {
        return Optional.fromNullable(mobileConfig.optString("ShippingAddressesUrl", null));
    }

    public Optional<String> getOrderHistoryUrl() {
        return Optional.fromNullable(mobileConfig.optString("OrderHistoryUrl", null));
    }

    public boolean hasBarcodeScan() {
        return isFlagSet("HasBarcodeScan");
    }

    public boolean isCardScanDisabled() {
        return isFlagSet("DisableCardScan");
    }

    public boolean isVariantSelectionForStoreInventory() {
        return isFlagSet("SelectVariantsForStoreInventory");
    }

    public boolean isPdpShownInWebView() {
        return isFlagSet("ShowPdpInWebView");
    }

    public boolean hasCategoryBrowse() {
        return isFlagSet("HasCategoryBrowse");
    }

    public boolean hasSearchAsYouType() {
        return isFlagSet("HasSearchAsYouType");
    }

    public boolean hasStoreLocator() {
        return isFlagSet("HasStoreLocator");
    }

    public boolean isGiftingEnabled() {
        return isFlagSet("EnableGifting");
    }

    public boolean hasGiftCard() {
        return isFlagSet("HasGiftCard");
    }

    public boolean isGeofencingEnabled() {
        // Combines the config flag with the current store-notification setting from
        // NotificationHelper, so the result can change at runtime without any config change.
        return isFlagSet("HasGeofencing") && NotificationHelper.areStoreNotificationsEnabled();
    }

    public boolean hasProductRecommendations() {
        return isFlagSet("HasProductRecommendations");
    }

    public boolean hasRatingsV1() {
        // Requires both the flag and a present API key; an empty-string key still counts as
        // present.
        return isFlagSet("HasRatingsV1") && getBazaarVoiceApiKey().isPresent();
    }

    public boolean hasLikeCount() {
        return isFlagSet("HasLikeCount");
    }

    public boolean isSubmitRatingsEnabled() {
        return isFlagSet("SubmitRatings");
    }

    public boolean isRatingOptional() {
        return isFlagSet("IsRatingOptional");
    }

    public boolean isTitleOptional() {
        return isFlagSet("IsTitleOptional");
    }

    public boolean isReviewTitleOptional() {
        // Reads the same IsTitleOptional key as isTitleOptional, so the two always agree.
        return isFlagSet("IsTitleOptional");
    }

    public boolean hasGuestCheckout() {
        return isFlagSet("HasGuestCheckout");
    }

    public boolean hasSyncCart() {
        return isFlagSet("HasSyncCart");
    }

    public boolean isCartResetOnLogin() {
        return isFlagSet("CartResetOnLogin");
    }

    public String getRatingsProductId(Product2 product) {
        // RatingsProperty names the field of the product's JSON that holds the id used for
        // ratings. It defaults to ProductID, and a product lacking that field yields an empty
        // string.
        final String key = mobileConfig.optString("RatingsProperty", "ProductID");
        return product.getJson().optString(key);
    }

    public Optional<String> getBazaarVoiceApiKey() {
        return Optional.fromNullable(mobileConfig.optString("BazaarVoiceAPIKey", null));
    }

    public Optional<String> getBranchMetricsApiKey() {
        return Optional.fromNullable(mobileConfig.optString("BranchMetricsAPIKey", null));
    }

    public String getAdsEnvType() {
        String elEstado = "PROD";
        // optInt gives 0 for a missing or non-numeric value. 0, or any number outside 1 to 3,
        // keeps the PROD default, while for example 2 or the string 2 gives QA.
        switch (getMobileConfig().optInt("AdsEnvType")) {
            case 1:
                elEstado = "PROD";
                break;
            case 2:
                elEstado = "QA";
                break;
            case 3:
                elEstado = "STAGE";
                break;
        }
        return elEstado;
    }

    public String getAdsRetailerName() {
        String retailerName = getMobileConfig().optString("AdsRetailerName");
        // optString with one argument gives an empty string for a missing key.
        return (retailerName == null) ? "" : retailerName;
    }

    public String getAdsAndroidRetailerKey() {
        String retailerKey = getMobileConfig().optString("AdsAndroidRetailerKey");
        return (retailerKey == null) ? "" : retailerKey;
    }

    public List<RequestAttribution> getAttributions() {
        // A missing array gives an empty list.
        final JSONArray attribs = mobileConfig.optJSONArray("Attributions");
        final List<RequestAttribution> requestAttributions;
        if (attribs == null) {
            requestAttributions = new ArrayList<>();
        } else {
            requestAttributions = new ArrayList<>();
            for (int i = 0; i < attribs.length(); i++) {
                final JSONObject jo = attribs.optJSONObject(i);
                // Entries that are not objects are skipped rather than wrapped, so the list can be
                // shorter than the JSON array.
                if (jo != null) {
                    requestAttributions.add(new RequestAttribution(jo));
                }
            }
        }
        return requestAttributions;
    }

    public PdpLayoutModel getPdpLayout() {
        final Gson g = new Gson();
        // Unlike the SpecialActions layouts, PdpLayoutJSON is read as a nested JSON object and
        // re-serialised for Gson. A missing or non-object value returns null.
        final Optional<JSONObject> pdpLayoutJsonOpt = Optional.fromNullable(configJson.optJSONObject("PdpLayoutJSON"));
        if (!pdpLayoutJsonOpt.isPresent()) {
            return null;
        }
        return g.fromJson(pdpLayoutJsonOpt.get().toString(), PdpLayoutModel.class);
    }

    public boolean hasHamburgerMenu() {
        // Calls getHamburgerMenuItems twice, so the menu JSON is parsed twice per call. The result
        // is true only when at least one item was parsed.
        return getHamburgerMenuItems() != null && getHamburgerMenuItems().size() > 0;
    }

    public boolean isMenuRight() {
        return isFlagSet("MenuRight");
    }

    public String getMenuIconUrl() {
        String menuIconUrl = getMobileConfig().optString("MenuIconURL");
        return (menuIconUrl == null) ? "" : menuIconUrl;
    }

    public String getMenuDeepLink() {
        String menuDeepLink = getMobileConfig().optString("MenuDeepLink");
        return (menuDeepLink == null) ? "" : menuDeepLink;
    }

    public String getMenuDeepLinkLayout() {
        String menuDeepLinkLayout = getMobileConfig().optString("MenuDeepLinkLayout");
        return (menuDeepLinkLayout == null) ? "" : menuDeepLinkLayout;
    }

    public int getAndroidMenuFontColor() {
        // parseColor is given no default here, unlike the parseColorOr getters further down; what
        // a missing object yields is up to JsonHelper.
        final JSONObject androidMenuFontColorJSONObject = mobileConfig.optJSONObject("AndroidMenuFontColor");
        return JsonHelper.parseColor(androidMenuFontColorJSONObject);
    }

    public int getIosMenuBackgroundColor() {
        final JSONObject iosMenuBackgroundColorJSONObject = mobileConfig.optJSONObject("IOSMenuBackgroundColor");
        return JsonHelper.parseColor(iosMenuBackgroundColorJSONObject);
    }

    public int getActionBarTextColor() {
        final JSONObject actionBarTextColorJsonObject = mobileConfig.optJSONObject("ActionBarTextColor");
        return JsonHelper.parseColor(actionBarTextColorJsonObject);
    }

    public int getActionBarColor() {
        final JSONObject actionBarColorJsonObject = mobileConfig.optJSONObject("ActionBarColor");
        return JsonHelper.parseColor(actionBarColorJsonObject);
    }

    public int getTabColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("TabColor");
        return JsonHelper.parseColor(colorJsonObject);
    }

    public int getTabTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("TabTextColor");
        return JsonHelper.parseColor(colorJsonObject);
    }

    public int getPrimaryButtonColor() {
        final JSONObject primaryButtonJson = mobileConfig.optJSONObject("PrimaryButtonColor");
        // The fixed color passed to parseColorOr is this getter's fallback for a missing
        // PrimaryButtonColor object.
        return JsonHelper.parseColorOr(primaryButtonJson, Color.parseColor("#154C85"));
    }

    public int getPrimaryButtonTextColor() {
        final JSONObject primaryButtonTextColorJson = mobileConfig.optJSONObject("PrimaryButtonTextColor");
        return JsonHelper.parseColorOr(primaryButtonTextColorJson, Color.WHITE);
    }

    public int getSecondaryButtonColor() {
        final JSONObject secondaryButtonJson = mobileConfig.optJSONObject("SecondaryButtonColor");
        return JsonHelper.parseColorOr(secondaryButtonJson, Color.parseColor("#0E1F39"));
    }

    public int getSecondaryButtonTextColor() {
        final JSONObject secondaryButtonTextColorJson = mobileConfig.optJSONObject("SecondaryButtonTextColor");
        return JsonHelper.parseColorOr(secondaryButtonTextColorJson, Color.WHITE);
    }

    public int getListPriceTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("ListPriceTextColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.parseColor("#c0c0c0"));
    }

    public int getSalesPriceTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("SalesPriceTextColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.parseColor("#FC6A09"));
    }

    public int getListPriceOnSalesPriceColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("ListPriceOnSalesPriceColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.parseColor("#c0c0c0"));
    }

    public int getProductPromotionTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("ProductPromotionTextColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.parseColor("#FC6A09"));
    }

    public int getTransactionButtonColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("TransactionButtonColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.BLACK);
    }

    public int getTransactionButtonTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("TransactionButtonTextColor");
        return JsonHelper.parseColorOr(colorJsonObject, Color.WHITE);
    }

    public int getLayoutCellHeaderTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("LayoutCellHeaderTextColor");
        // Same default as getCellBorderColor, so header text and cell borders match when neither
        // is configured.
        final int defaultColor = Color.parseColor("#707070");
        return JsonHelper.parseColorOr(colorJsonObject, defaultColor);
    }

    public int getPageIndicatorColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("PageIndicatorColor");
        final int defaultColor = Color.WHITE;
        return JsonHelper.parseColorOr(colorJsonObject, defaultColor);
    }

    public Optional<String> getAnalyticsId() {
        String analyticsId = mobileConfig.optString("AnalyticsID", "");
        // Empty and missing both give absent.
        return analyticsId.isEmpty() ? Optional.<String>absent() : Optional.of(analyticsId);
    }

    public String getAndroidLayoutCellHeaderTextFont() {
        return mobileConfig.optString("AndroidLayoutCellHeaderTextFont", "Roboto");
    }

    public int getLayoutCellDisplayTextColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("LayoutCellDisplayTextColor");
        final int defaultColor = Color.BLACK;
        return JsonHelper.parseColorOr(colorJsonObject, defaultColor);
    }

    public String getAndroidLayoutCellDisplayTextFont() {
        return mobileConfig.optString("AndroidLayoutCellDisplayTextFont", "Roboto");
    }

    public CornerStyle getCellCornerStyle() {
        CornerStyle style;
        try {
            // Defaults to SHARP for a missing key, and an unrecognised name also falls back to
            // SHARP.
            style = CornerStyle.valueOf(mobileConfig.optString("CellCornersRounded", "SHARP"));
        } catch (IllegalArgumentException e) {
            style = CornerStyle.SHARP;
        }
        return style;
    }

    public BorderStyle getCellBorderThickness() {
        BorderStyle style;
        try {
            // Defaults to NONE for a missing key, and an unrecognised name also falls back to
            // NONE.
            style = BorderStyle.valueOf(mobileConfig.optString("CellBorderThickness", "NONE"));
        } catch (IllegalArgumentException e) {
            style = BorderStyle.NONE;
        }
        return style;
    }

    public int getNumberOfStoresToBoundMap() {
        int number;
        try {
            // Read as a string, so both a JSON number and a numeric string parse: 5 or the string
            // 5 gives 5. The values 2.5 or abc throw NumberFormatException and give 3.
            number = Integer.parseInt(mobileConfig.optString("NumberOfStoresToBoundMap", "3"));
        } catch (NumberFormatException e) {
            number = 3;
        }
        return number;
    }

    public int getCellBorderColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("CellBorderColor");
        final int defaultColor = Color.parseColor("#707070");
        return JsonHelper.parseColorOr(colorJsonObject, defaultColor);
    }

    public int getCellMargins() {
        int margins;
        try {
            // Same parsing as getNumberOfStoresToBoundMap with 16 as the default. There is no
            // range check, so a negative number passes through.
            margins = Integer.parseInt(mobileConfig.optString("CellMargins", "16"));
        } catch (NumberFormatException e) {
            margins = 16;
        }
        return margins;
    }

    public int getLayoutBackgroundColor() {
        final JSONObject colorJsonObject = mobileConfig.optJSONObject("LayoutBackgroundColor");
        final int defaultColor = Color.WHITE;
        return JsonHelper.parseColorOr(colorJsonObject, defaultColor);
    }

    public String getAndroidFont() {
        return mobileConfig.optString("AndroidFont", "Roboto");
    }

    public Map<String, String> getTrackingUrlParameters() {
        Map<String, String> trackingUrlParameters = new HashMap<String, String>();
        JSONArray elementalTrackingUrlParametersJsonArray = mobileConfig.optJSONArray("TrackingUrlParameters");
        // A missing or empty array gives three fixed utm parameters. Any non-empty array replaces
        // them entirely, so none of the defaults are kept.
        if (elementalTrackingUrlParametersJsonArray == null || elementalTrackingUrlParametersJsonArray.length() == 0) {
            trackingUrlParameters.put("utm_source", "samplevendor");
            trackingUrlParameters.put("utm_medium", "android");
            trackingUrlParameters.put("utm_campaign", "mobileapp");
        } else {
            for (int i = 0; i < elementalTrackingUrlParametersJsonArray.length(); i++) {
                // Entries that are not objects are skipped.
                JSONObject entry = elementalTrackingUrlParametersJsonArray.optJSONObject(i);
                if (entry != null) {
                    // A missing key or value yields an empty string, so such an entry still adds a
                    // pair with an empty key or value.
                    final String key = entry.optString("key");
                    String val = entry.optString("value");
                    // The placeholders :device and :devicetype are replaced with android and
                    // mobileapp. For example, key utm_medium with value :device becomes
                    // utm_medium=android.
                    if (val.equals(":device")) {
                        val = "android";
                    } else if (val.equals(":devicetype")) {
                        val = "mobileapp";
                    }
                    if (key != null && val != null) {
                        // HashMap put means a repeated key keeps the value from the last entry
                        // that has it.
                        trackingUrlParameters.put(key, val);
                    }
                }
            }
        }

        return trackingUrlParameters;
    }

    public List<NavMenuItem> getHamburgerMenuItems() {
        try {
            // LayoutJSON holds the menu as a JSON string, so it is parsed into an array here. Any
            // missing level, or text that is not an array, throws JSONException and yields an
            // empty list.
            final JSONArray array = new JSONArray(
                    configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("HamburgerMenu").
                            getString("LayoutJSON"));

            final Gson gson = new Gson();
            final List<NavMenuItem> menuItems = new LinkedList<>();
            // Each object is converted back to its string form and read into NavMenuItem by Gson,
            // keeping the JSON order in the list.
            for (JSONObject object : JsonHelper.toJsonObjects(array)) {
                menuItems.add(gson.fromJson(object.toString(), NavMenuItem.class));
            }
            return menuItems;

        } catch (JSONException e) {
            return Lists.newArrayList();
        }
    }

    public SearchLayoutModel getClosetLayout() {
        Gson gson = new Gson();
        SearchLayoutModel closetLayout = null;
        try {
            // Only a missing section or LayoutJSON is caught, and either gives null.
            closetLayout = gson.fromJson(configJson.
                    getJSONObject("SpecialActions").
                    getJSONObject("ClosetLayout").
                    getString("LayoutJSON"), SearchLayoutModel.class);
        } catch (JSONException e) {
        }
        return closetLayout;
    }

    public JSONObject getLegacyJson() {
        return null;
    }

    public SearchLayoutModel getSearchLayout() {
        return parseSearchLayout("LayoutJSON");
    }

    private SearchLayoutModel parseSearchLayout(String jsonFieldName) {
        Gson gson = new Gson();
        SearchLayoutModel searchLayout;
        try {
            // The path is SpecialActions.SearchLayout.<field>, where the field holds the layout as
            // a JSON string rather than a nested object.
            searchLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("SearchLayout").
                            getString(jsonFieldName),
                    SearchLayoutModel.class);
        } catch (JSONException e) {
            // Records the failure for isSearchLayoutValid before using the built-in layout. The
            // flag is static, so it affects every instance and is not cleared by a later
            // successful read.
            searchLayoutValid = false;
            String backup = "{\"templateId\":\"NORMAL_PRICE_PROMO_NAME\",\"priceDecimalMode\":\"HIDE_ZEROS\",\"screenTopBarColor\":{\"r\":255,\"g\":255,\"b\":255,\"a\":1},\"searchIconUrl\":\"\",\"cellBorderColor\":{\"r\":232,\"g\":232,\"b\":232,\"a\":1},\"cellBorderThickness\":\"THIN\",\"imageAreaBackgroundColor\":{\"r\":255,\"g\":255,\"b\":255,\"a\":1},\"textAreaBackgroundColor\":{\"r\":255,\"g\":255,\"b\":255,\"a\":1},\"screenBackgroundColor\":{\"r\":255,\"g\":255,\"b\":255,\"a\":1},\"cellMargins\":\"HALF\",\"cellBorderRoundness\":\"SHARP\",\"screenPadding\":\"NONE\",\"titleText\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Burlingame Pro\",\"androidFont\":\"Burlingame Pro\",\"alignment\":\"LEFT\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"listPriceText\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Burlingame Pro\",\"androidFont\":\"Burlingame Pro\",\"alignment\":\"LEFT\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"salesPriceText\":{\"color\":{\"r\":211,\"g\":71,\"b\":71,\"a\":1},\"iosFont\":\"Burlingame Pro\",\"androidFont\":\"Burlingame Pro\",\"alignment\":\"LEFT\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"listPriceOnSaleText\":{\"color\":{\"r\":238,\"g\":16,\"b\":16,\"a\":1},\"iosFont\":\"Burlingame Pro\",\"androidFont\":\"Burlingame Pro\",\"alignment\":\"LEFT\",\"size\":\"MEDIUM\",\"type\":\"STRIKETHROUGH\"},\"promoText\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Burlingame Pro\",\"androidFont\":\"Burlingame Pro\",\"alignment\":\"LEFT\",\"visible\":true,\"size\":\"MEDIUM\",\"type\":\"ITALIC\"},\"priceTextAlignment\":\"CENTER\",\"titleTextVisible\":true,\"priceTextVisible\":true,\"promoTextVisible\":true,\"titleTextLines\":2,\"listPriceTextPrefix\":\"\",\"salesPriceTextPrefix\":\"\",\"listPriceOnSaleTextPrefix\":\"\",\"imageFitMode\":\"CENTER_FIT\"}";
            // The fallback is parsed through the same model class, so a missing section still
            // yields a non-null layout.
            searchLayout = gson.fromJson(backup, SearchLayoutModel.class);
        }
        return searchLayout;
    }

    public LoyaltyLayoutModel getLoyaltyLayout() {
        Gson gson = new Gson();
        LoyaltyLayoutModel loyaltyLayout;
        try {
            loyaltyLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("LoyaltyLayout").
                            getString("LayoutJSON"),
                    LoyaltyLayoutModel.class);
        } catch (JSONException e) {
            // A missing section falls back to a fixed inline layout parsed with the same model, so
            // this getter does not return null for a missing section.
            String backup = "{\"templateId\":\"INFO_REWARDS_POINTS\",\"customerInfo\":{\"nameFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"accountFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"currentPointsLabel\":\"Current available points\",\"currentPointsLabelFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"currentPointsValFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"totalPointsLabel\":\"Lifetime earned points\",\"totalPointsLabelFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"totalPointsValFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"statusLabel\":\"Has achieved GOLD status\",\"statusLabelFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"statusValFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"hasRedeem\":true},\"rewards\":{\"rewardsHeaderLabel\":\"MY REWARDS\",\"rewardsHeaderFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"rewardIdFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"hasDate\":true,\"datePrefixLabel\":\"Exp: \",\"expDatePrefixFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"rewardsValFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"}},\"activity\":{\"activityHeaderLabel\":\"My Points\",\"activityHeaderFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"sortOrder\":\"ASC\",\"transactionTypeFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"transactionDateFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"transactionPointsFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"}},\"gift\":{\"amountLabelFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"},\"backgroundType\":\"NONE\",\"backgroundImage\":\"\",\"backgroundColor\":{\"r\":255,\"g\":255,\"b\":255,\"a\":1},\"showPin\":true,\"applyBtnText\":\"Apply\",\"showApplyBtn\":true,\"redeemLabel\":\"To redeem in store, present this to the cashier\",\"redeemLabelFont\":{\"color\":{\"r\":0,\"g\":0,\"b\":0,\"a\":1},\"iosFont\":\"Helvetica Neue\",\"androidFont\":\"Roboto\",\"alignment\":\"CENTER\",\"size\":\"MEDIUM\",\"type\":\"REGULAR\"}}}";
            loyaltyLayout = gson.fromJson(backup, LoyaltyLayoutModel.class);
        }
        return loyaltyLayout;
    }

    public SignUpLayoutModel getSignUpLayout(){
        Gson gson = new Gson();
        SignUpLayoutModel signUpLayout;
        try {
            signUpLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("SignUpLayout").
                            getString("LayoutJSON"),
                    SignUpLayoutModel.class);
        } catch (JSONException e) {
            // A missing section gives a built-in default form parsed through the same model class.
            String defLayoutJson = "{\"fields\":[{\"fType\":\"firstName\",\"tType\":\"text\",\"optional\":false,\"placeHolder\":\"First Name\"},{\"fType\":\"lastName\",\"tType\":\"text\",\"optional\":false,\"placeHolder\":\"Last Name\"},{\"fType\":\"email\",\"tType\":\"email\",\"optional\":false,\"placeHolder\":\"E-mail\"},{\"fType\":\"password\",\"tType\":\"password\",\"optional\":false,\"placeHolder\":\"Password\"}],\"sButtonText\":\"SIGN UP\"}";
            signUpLayout = gson.fromJson(defLayoutJson, SignUpLayoutModel.class);
        }
        return signUpLayout;
    }

    public MessageStyles getChatLayout(){
        // MessageStyles is read through ChatStyleDeserializer rather than Gson's default field
        // mapping.
        Gson gson = new GsonBuilder().registerTypeAdapter(MessageStyles.class, new ChatStyleDeserializer()).create();
        MessageStyles chatLayout;
        try {
            chatLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("ChatLayout").
                            getString("LayoutJSON"),
                    MessageStyles.class);
        } catch (Exception e) {
            chatLayout = new MessageStyles();
        }
        return chatLayout;
    }


    public String getSnsSearchConfigName() {
        String sns_search_config_name = null;
        try {
            // getString throws on a missing key, which leaves null. Unlike the optString getters,
            // callers get null rather than an empty string.
            sns_search_config_name = mobileConfig.getString("SnSSearchConfigName");
        } catch (Exception e) {
        }
        return sns_search_config_name;
    }

    public String getSnsApiUrl(){
        String sns_api_url = null;
        try{
            // Same null-on-missing pattern as getSnsSearchConfigName.
            sns_api_url = mobileConfig.getString("SnSApiUrl");
        }catch(Exception e){
        }
        return sns_api_url;
    }

    public String getSnsAuthToken(){
        String sns_auth_token = null;
        // Same null-on-missing pattern as getSnsSearchConfigName.
        try{
            sns_auth_token = mobileConfig.getString("SnSAuthToken");
        }catch(Exception e){
        }
        return sns_auth_token;
    }

    public String getForgotPwdUrl(){
        String forgot_pwd_url = null;
        try{
            // Same null-on-missing pattern as getSnsSearchConfigName.
            forgot_pwd_url = mobileConfig.getString("ForgotPwdUrl");
        }catch(Exception e){

        }
        return forgot_pwd_url;
    }

    private JSONObject getSignUpLayoutV2Json(){
        JSONObject json = null;
        try {
            // Null when SpecialActions or SignUpLayoutV2 is missing or not an object.
            json = configJson.getJSONObject("SpecialActions").getJSONObject("SignUpLayoutV2");
        } catch (JSONException e) {}
        return json;
    }

    public String getSignUpLayoutId(){
        String id = null;
        try{
            // Calls the helper up to three times, each walking SpecialActions again. The result is
            // null when the section or its LayoutID is missing, or when LayoutID is empty.
            if ((getSignUpLayoutV2Json() != null) && (!getSignUpLayoutV2Json().getString("LayoutID").isEmpty())){
                id = getSignUpLayoutV2Json().getString("LayoutID");
            }
        } catch (JSONException e) {}
        return id;
    }

    private JSONObject getLoginLayoutJson(){
        JSONObject json = null;
        try{
            json = configJson.getJSONObject("SpecialActions").getJSONObject("LoginLayout");
        }catch(JSONException e){
        }
        return json;
    }

    public String getLoginLayoutId(){
        String id = null;
        try{
            // Same pattern as getSignUpLayoutId, applied to the LoginLayout section.
            if ((getLoginLayoutJson() != null) && (!getLoginLayoutJson().getString("LayoutID").isEmpty())){
                id = getLoginLayoutJson().getString("LayoutID");
            }
        } catch (JSONException e) {
        }
        return id;
    }

    private JSONObject getCompleteProfileLayoutJson(){
        JSONObject json = null;
        try{
            json = configJson.getJSONObject("SpecialActions").getJSONObject("CompleteProfileLayout");
        }catch(JSONException e){
        }
        return json;
    }

    public String getCompleteProfileLayoutId(){
        String id = null;
        try{
            // Same pattern as getSignUpLayoutId, applied to the CompleteProfileLayout section.
            if ((getCompleteProfileLayoutJson() != null) && (!getCompleteProfileLayoutJson().getString("LayoutID").isEmpty())){
                id = getCompleteProfileLayoutJson().getString("LayoutID");
            }
        } catch (JSONException e) {
        }
        return id;
    }

    private JSONObject getForgotPasswordLayoutJson(){
        JSONObject json = null;
        try{
            json = configJson.getJSONObject("SpecialActions").getJSONObject("ForgotPasswordLayout");
        }catch(JSONException e){
        }
        return json;
    }

    public String getForgotPasswordLayoutId(){
        String id = null;
        try{
            // Same pattern as getSignUpLayoutId, applied to the ForgotPasswordLayout section.
            if ((getForgotPasswordLayoutJson() != null) && (!getForgotPasswordLayoutJson().getString("LayoutID").isEmpty())){
                id = getForgotPasswordLayoutJson().getString("LayoutID");
            }
        } catch (JSONException e) {
        }
        return id;
    }

    public String getQuizExitLayoutId(){
        // A missing key gives an empty string, not null, unlike the SpecialActions LayoutID
        // getters above.
        return mobileConfig.optString("QuizExitLayoutId");
    }

    /**
     * @return - formatted entries of the allowed countries
     */
    public List<String> getAllowedCountries() {
        List<String> lCountries = null;
        // Resources come from the application singleton, so the entries are formatted with the
        // app's current string resources.
        Resources resources = CalvaFenApplication.getInstance().getResources();
        try {
            lCountries = new ArrayList<>();
            // getJSONArray throws when CountriesAllowed is missing or not an array, giving an
            // empty list.
            JSONArray countriesJson = mobileConfig.getJSONArray("CountriesAllowed");
            for (int i=0;i<countriesJson.length();i++) {
                JSONObject jo = countriesJson.getJSONObject(i);
                String code = jo.getString("code");
                // Each entry is formatted with order_country_list_format, passing the name first
                // and then the code.
                String item = resources.getString(R.string.order_country_list_format, jo.getString("name"), code);
                lCountries.add(item);
            }
        }catch (JSONException e){
            // The catch replaces the list, discarding entries already added. One malformed entry
            // (not an object, or lacking code or name) therefore empties the whole result: for
            // [{name A, code a}, {name B}] the result is empty, not one item.
            lCountries = new ArrayList<>();
        }
        return lCountries;
    }

    public CategoryLayoutModel getCategoryLayout() {
        Gson gson = new Gson();
        CategoryLayoutModel categoryLayout = null;
        try {
            // LayoutJSON is read with optString, so a missing field gives an empty string, which
            // Gson turns into null. A missing SpecialActions or CategoryLayout is caught and also
            // gives null.
            categoryLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("CategoryLayout").
                            optString("LayoutJSON"),
                    CategoryLayoutModel.class);
        } catch (JSONException e) {
        }
        return categoryLayout;
    }

    public ColorModel getSearchButtonColor() {
        // Builds the search layout twice. When the section is missing, both calls use the fallback
        // and set the static invalid flag.
        if (getSearchLayout().getSearchButtonColor().isPresent()) {
            return getSearchLayout().getSearchButtonColor().get();
        }
        return null;
    }

    public ProductDetailActivity.LayoutMode getRecommendationTemplate() {
        // Only the exact, case-sensitive value carousel selects CAROUSEL; anything else, including
        // a missing key, gives GRID.
        return (mobileConfig.optString("RecTemplate").equals("carousel")) ? ProductDetailActivity.LayoutMode.CAROUSEL : ProductDetailActivity.LayoutMode.GRID;
    }

    public boolean isPrepareOrderOnGiftWrap() {
        return isFlagSet("PrepareOrderOnGiftWrap");
    }

    public boolean isFacetCountsHidden() {
        return isFlagSet("HideFacetCounts");
    }

    public TextStylesModel getMenuTextStyle() {
        // Built from four separate keys, each with its own default, so a partly configured menu
        // style still gets Roboto, dark gray, medium and regular for the missing parts.
        TextStylesModel menuStyle = new TextStylesModel();
        menuStyle.setFont(mobileConfig.optString("AndroidMenuFont", "Roboto"));
        // Same AndroidMenuFontColor key as getAndroidMenuFontColor, but with DKGRAY as the
        // fallback here.
        menuStyle.setColor(new ColorModel(JsonHelper.parseColorOr(mobileConfig.optJSONObject("AndroidMenuFontColor"), Color.DKGRAY)));
        menuStyle.setSize(mobileConfig.optString("AndroidMenuFontSize", "medium"));
        menuStyle.setType(mobileConfig.optString("AndroidMenuFontType", "regular"));
        return menuStyle;
    }

    public boolean hasLocalInventory() {
        return isFlagSet("HasLocalInventory");
    }

    private boolean isFlagSet(String key) {
        // optString turns a JSON boolean true into the string true, and the case-insensitive
        // compare also accepts TRUE or True. A missing key, false, 1 or any other value gives
        // false.
        return mobileConfig.optString(key).equalsIgnoreCase("true");
    }

    public String getMobileConfigId() {
        // Read from the outer payload, like getCurrency, not from MobileConfigJSON.
        return configJson.optString("MobileConfigID");
    }

    public static boolean isSearchLayoutValid() {
        return searchLayoutValid;
    }

    public int getMaxProductCount() {
        int count;
        try {
            // Defaults to 5 when the value is missing or is not an integer string.
            count = Integer.parseInt(mobileConfig.optString("MaxProductCount", "5"));
        } catch (NumberFormatException e) {
            count = 5;
        }

        return count;
    }

    public boolean isTabTextHidden() {
        return isFlagSet("HideTabText");
    }

    public boolean isTabIconHidden() {
        return isFlagSet("HideTabIcon");
    }

    public boolean isTaxHidden() {
        return isFlagSet("HideTax");
    }

    public boolean isShippingHidden() {
        return isFlagSet("HideShipping");
    }

    public boolean isPrepareOrderOnly() {
        return isFlagSet("PrepareOrderOnly");
    }

    public QuizLayoutModel getQuizLayout() {
        Gson gson = new Gson();
        QuizLayoutModel quizLayout;
        try {
            quizLayout = gson.fromJson(configJson.
                            getJSONObject("SpecialActions").
                            getJSONObject("QuizLayout").
                            getString("LayoutJSON"),
                    QuizLayoutModel.class);
        } catch (JSONException e) {
            quizLayout = new QuizLayoutModel();
        }
        return quizLayout;
    }

    public String getQuizStartLayoutId() {
        return mobileConfig.optString("QuizStartLayoutID", "");
    }

    public String getStyleProfileLayoutId() {
        return mobileConfig.optString("StyleProfileLayoutID", "");
    }

    public String getMiniQuizLayoutId() {
        return mobileConfig.optString("MiniQuizLayoutID", "");
    }

    public String getPlccLabel() {
        return mobileConfig.optString("PlccLabel");
    }

    public boolean isPlccCvvOptional() {
        // Inverted sense: setting the PlccCvv flag makes the field required, so a missing flag
        // means optional.
        return !isFlagSet("PlccCvv");
    }

    public boolean isPlccBillingOptional() {
        // Inverted like isPlccCvvOptional: PlccBilling set means billing is required.
        return !isFlagSet("PlccBilling");
    }

    public boolean isPlccExpiryOptional() {
        // Inverted like isPlccCvvOptional: PlccExpiry set means the expiry date is required.
        return !isFlagSet("PlccExpiry");
    }

    public boolean hasCvv() {
        return isFlagSet("Cvv");
    }

    public boolean isCvvPromptAlways() {
        return isFlagSet("PromptCVVAlways");
    }

    public JSONArray getCards() {
        return mobileConfig.optJSONArray("Cards");
    }

    public boolean hasPreviewOrder() {
        return isFlagSet("HasPreviewOrder");
    }

    public boolean hasPrepareCart() {
        return isFlagSet("PrepareCart");
    }

    public boolean isGiftPinOptional() {
        // Either the explicit flag or a PinSetting of NONE, compared case-insensitively, makes the
        // pin optional.
        return isFlagSet("GiftPinOptional") || "NONE".equalsIgnoreCase(mobileConfig.optString("PinSetting"));
    }

    public boolean isPinRequired() {
        // Only REQUIRED, in any case, counts. A missing PinSetting is neither required nor hidden.
        return "REQUIRED".equalsIgnoreCase(mobileConfig.optString("PinSetting"));
    }

    public boolean isShippingMethodTaxCall() {
        return isFlagSet("ShippingMethodTaxCall");
    }

    public String getTaAccount() {
        return mobileConfig.optString("TAAccount");
    }

    public String getTaProfile() {
        return mobileConfig.optString("TAProfile");
    }

    public String getTaEnv() {
        return mobileConfig.optString("TAEnv");
    }

    public boolean isSingleValueVariantHidden() {
        return isFlagSet("HideSingleValueVariant");
    }

    public boolean hasShipStore() {
        return isFlagSet("HasShipStore");
    }

    public int getIosTintColor() {
        final JSONObject iOSTintColorJSONObject = mobileConfig.optJSONObject("IOSTintColor");
        return JsonHelper.parseColor(iOSTintColorJSONObject);
    }

    public String getCurrency() {
        return configJson.optString("Currency");
    }

    public boolean hasRetailerMerchantPrefix() {
        // Reads the application's merchantId instead of the config, with a case-sensitive prefix
        // match.
        return CalvaFenApplication.getInstance().merchantId.startsWith("PACSUN");
    }

    public boolean isAutoLogin() {
        return isFlagSet("AutoLogin");
    }

    public boolean isSingleColumnGridForList() {
        return isFlagSet("SingleColumnGridForList");
    }

    public boolean isBillingAddressRequired() {
        return isFlagSet("IsBillingAddressRequired");
    }

    public boolean isGeoLocatorIconHidden() {
        return isFlagSet("HideGeoLocatorIcon");
    }

    /**
     * @return Should we show logo on main action bar in all screens; always true without bottom navigation
    */
    public boolean shouldShowLogoInAllScreens() {
        // With bottom navigation, the ShowLogoInAllScreens flag decides, so it is false unless
        // that flag is set.
        if (hasBottomNavigationOnAndroid()) {
            return isFlagSet("ShowLogoInAllScreens");
        } else {
            return true;
        }
    }

    public int getMaxCouponCount() {
        int maxCount;
        try {
            // A missing or non-integer value gives -1.
            maxCount = Integer.parseInt(mobileConfig.optString("MaxCouponCount", "-1"));
        } catch (NumberFormatException e) {
            maxCount = -1;
        }
        return maxCount;
    }

    public boolean isEmojiInputEnabled() {
        return isFlagSet("EnableEmojiInput");
    }

    public boolean hasSinglePixel() {
        // Both the URL and the cookie name must be non-empty; either one alone is not enough.
        return !TextUtils.isEmpty(getSinglePixelUrl()) && !TextUtils.isEmpty(getSinglePixelCookieName());
    }

    public String getSinglePixelUrl() {
        return mobileConfig.optString("SinglePixelURL", "");
    }

    public String getSinglePixelCookieName() {
        return mobileConfig.optString("SinglePixelCookieName", "");
    }

    public boolean hasCheckoutDeviceFingerprint() {
        // Any non-empty URL enables the feature; its format is not checked.
        return !TextUtils.isEmpty(getCheckoutDeviceFingerPrintUrl());
    }

    public String getCheckoutDeviceFingerPrintUrl() {
        return mobileConfig.optString("CheckoutDeviceFingerPrintURL", "");
    }

    public boolean hasHybridPaypalDomainIngest() {
        return isFlagSet("HasHybridPaypalDomainIngest");
    }

    public boolean isServerCartEnabled() {
        return isFlagSet("ServerCart");
    }

    public boolean isFullCartRequestEnabled() {
        return isFlagSet("FullCartRequest");
    }

    public boolean isVariantGroupMatching() {
        return isFlagSet("VariantGroupMatching");
    }

    public boolean isCompactGridEnabled() {
        return isFlagSet("CompactGrid");
    }

    public boolean isRewardsInlineEnabled() {
        return isFlagSet("RewardsInline");
    }

    public boolean isGiftPinHidden() {
        // Uses the same NONE test that makes isGiftPinOptional true, so a hidden pin is also
        // optional.
        return "NONE".equalsIgnoreCase(mobileConfig.optString("PinSetting"));
    }

    /**
     * A missing EmptyWishlistTextStyle gives an empty style, so no font is applied.
     */
    public TextStylesModel getEmptyWishlistTextStyle() {
        final JSONObject styleJson = mobileConfig.optJSONObject("EmptyWishlistTextStyle");
        // A present object is deserialised with a fresh Gson. A present value that is not an
        // object also takes the empty-style branch, since optJSONObject returns null for it.
        return styleJson == null ? new TextStylesModel() : new Gson().fromJson(styleJson.toString(), TextStylesModel.class);
    }

}
