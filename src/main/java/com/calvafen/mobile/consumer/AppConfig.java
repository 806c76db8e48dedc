/*
 * Gives the app one static access point for its settings. Each ConfigKey pairs a preference key
 * string with a bundled resource ID, and isEnabled and getValue pass both to ResourcePrefs, while
 * setValue and clearValue pass only the key. A second set of helpers reads and writes the
 * application's default SharedPreferences directly by raw key. Auto-login combines a bundled flag
 * with MobileConfigManager's loaded config or a stored boolean. The password getters read
 * encrypted strings from those preferences and decrypt them through the application's encryption
 * utility.
 */
package com.calvafen.mobile.consumer;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.ResourcePrefs;

/**
 * Every member is static, so callers never create an instance.
 */
public class AppConfig {
    /**
     * Feature-flag constants reference R.bool resources and are meant for isEnabled; the rest
     * reference R.string resources and are meant for getValue.
     */
    public enum ConfigKey {
        // General settings
        APP_NAME("app_name", fm.feed.android.playersdk.R.string.app_name),
        APP_SCHEME("scheme_name", R.string.scheme_name),
        APIKEY_CALVAFEN("apikey_calvafen", R.string.apikey_calvafen),
        URL_BACKEND("url_backend", R.string.url_backend),
        URL_SEARCH("url_search", R.string.url_search),
        MERCHANT_ID("merchant_id", R.string.merchant_id),
        URL_PRODUCT_IMAGE_BASE("url_product_image_base", R.string.url_product_image_base),
        URL_EVENT_IMAGE_BASE("url_event_image_base", R.string.url_event_image_base),
        URL_PROMOTION_IMAGE_BASE("url_promotion_image_base", R.string.url_promotion_image_base),
        URL_PLACEHOLDER_IMAGE("url_placeholder_image", R.string.url_placeholder_image),
        APIKEY_CARDIO("apikey_cardio", R.string.apikey_cardio),

        // Feature flags
        HAS_PRODUCT_VARIENTS("hasProductVarients", R.bool.hasProductVarients),
        HAS_MERCHANT_LOGIN("hasMerchantLogin", R.bool.hasMerchantLogin),
        HAS_FULL_BLEED_LOGIN_IMAGES("hasFullBleedLoginImages", R.bool.hasFullBleedLoginImages),
        HAS_USERNAME_IN_SIGN_UP("hasMerchantUsernameInSignUp", R.bool.hasMerchantUsernameInSignUp),
        HAS_LOGIN_LOGO_IN_CENTER("isLoginLogoCentered", R.bool.isLoginLogoCentered),
        HAS_BUTTONS_FOOTER("hasButtonFooter", R.bool.hasButtonFooter),
        HAS_SHOP_NOW_BUTTON("hasShopNowButton", R.bool.hasShopNowButton),
        HAS_LOGIN_LOGO_IMAGE("hasLoginLogoImage", R.bool.hasLoginLogoImage),
        HAS_TOP_MENU_BAR_IN_LAYOUT("hasTopMenuBarInLayout", R.bool.hasTopMenuBarInLayout),
        HAS_WEB_COOKIES_FOR_HOST_URL("hasWebCookiesForHostUrl", R.bool.hasWebCookiesForHostUrl),
        HAS_ADOBE_ANALYTICS("hasAdobeAnalytics", R.bool.hasAdobeAnalytics),
        HAS_TEALIUM_ANALYTICS("hasTealiumAnalytics", R.bool.hasTealiumAnalytics),
        HAS_BRAINTREE("hasBraintree", R.bool.hasBraintree),
        HAS_LOGIN_VIDEO("hasLoginVideo", R.bool.hasLoginVideo),
        HAS_AUTOLOGIN("hasAutoLogin", R.bool.hasAutoLogin),
        HAS_TRUST_DEFENDER("hasTrustDefender", R.bool.hasTrustDefender),
        HAS_USER_ID("hasUserId", R.bool.hasUserId),
        USE_LOYALTY_ID_AS_LOGIN("shouldUseLoyaltyIdforLogin", R.bool.shouldUseLoyaltyIdforLogin),

        FEED_TOKEN("feedToken", R.string.feedToken),
        FEED_KEY("feedKey", R.string.feedKey),
        NO_SEARCH_EVENT("noSearchEvent", R.bool.noSearchEvent),
        YOUR_STORE_FOR_SEARCH("YOUR_STORE_FOR_SEARCH", R.string.your_store_for_store_search),
        LOYALTY_ID("LOYALTY_ID", R.string.loyalty_id);

        private final int resourceId;
        private final String key;

        ConfigKey(String key, int resourceId) {
            this.resourceId = resourceId;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Used only by the password getters to log decrypt and encrypt failures.
     */
    private static AppLogger log = new AppLogger(AppConfig.class);

    /**
     * Hands ResourcePrefs both the preference key and the resource ID, so the result may come from
     * a stored preference or from the bundled boolean resource.
     */
    public static boolean isEnabled(ConfigKey key) {
        return ResourcePrefs.getBooleanPref(key.getKey(), key.getResourceId());
    }

    public static String getValue(ConfigKey key) {
        return ResourcePrefs.getStringPref(key.getKey(), key.getResourceId());
    }

    /**
     * Writes use only the key string; the resource ID plays no part in storing or removing a
     * value.
     */
    public static void setValue(ConfigKey key, String value) {
        ResourcePrefs.putStringPref(key.getKey(), value);
    }

    public static void clearValue(ConfigKey key) {
        ResourcePrefs.removePref(key.getKey());
    }

    public static String getApiKey() {
        return getValue(ConfigKey.APIKEY_CALVAFEN);
    }

    public static boolean hasProductVariants() {
        return isEnabled(ConfigKey.HAS_PRODUCT_VARIENTS);
    }

    public static boolean hasBraintree() {
        return isEnabled(ConfigKey.HAS_BRAINTREE);
    }

    /**
     * Returns false unconditionally, with no configuration lookup.
     */
    public static boolean isNeverEnabled() {
        return false;
    }

    public static boolean hasTrustDefender() { return isEnabled(ConfigKey.HAS_TRUST_DEFENDER); }

    /**
     * Builds the package name around the scheme value: a scheme of "shop" gives "com.shop.mobile".
     */
    public static String getAppPackage() {
        return "com." + getValue(ConfigKey.APP_SCHEME) + ".mobile";
    }

    /**
     * method is used for checking valid email id format.
     * @param target
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence target) {
        // The null check comes first because Pattern.matcher throws on a null input.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * commit() writes synchronously and returns only after the write; its success flag is ignored
     * here and in the other two writers.
     */
    public static void savePreference(String keyPasswordSu, String text) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyPasswordSu, text);
        editor.commit();
    }

    public static void saveBooleanPreference(String keyPasswordSu, boolean text) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyPasswordSu, text);
        editor.commit();
    }

    public static void removePreference(String keyPasswordSu) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(keyPasswordSu);
        editor.commit();
    }

    /**
     * A missing key yields "", not null, and getBooleanPreference below yields false, so callers
     * cannot tell a stored default from an absent entry.
     */
    public static String getPreference(String keyPassword) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getString(keyPassword, "");
    }

    public static boolean getBooleanPreference(String keyPassword) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getBoolean(keyPassword, false);
    }

	/**
	 * @return Returns if the auto login is allowed by default if mobile config has
	 * not been loaded/fetched from remote server and/or cached locally, then config
	 * is read/fetched from the shared preferences stored locally
	 */
    public static boolean isAutoLoginEnabled() {
        // Defaults to false, so auto-login stays off whenever the HAS_AUTOLOGIN flag is off,
        // whatever the remote config says.
        boolean isAutologin = false;
        if (AppConfig.isEnabled(ConfigKey.HAS_AUTOLOGIN)) {
            if (MobileConfigManager.getInstance().isLoaded()) {
                isAutologin = MobileConfigManager.getInstance().getConfig().isAutoLogin();
            } else {
                // "HasAutoLogin" differs in case from the ConfigKey string "hasAutoLogin", and
                // SharedPreferences keys are case-sensitive, so these are two separate entries.
                isAutologin = AppConfig.getBooleanPreference("HasAutoLogin");
            }
        }

        return isAutologin;
    }

    public static boolean isSearchEventDisabled() {
        return isEnabled(ConfigKey.NO_SEARCH_EVENT);
    }

	/**
	 * Retrieves and decodes the encrypted password of the user saved locally
	 * @return Returns the decrypted password
	 */
	public static String getPassword() {
        // If the stored value can't be decrypted, the value under the older key
        // is encrypted into the current key and the older key is removed
        boolean decryptFailed = false;
        String password = "";

        try {
            String storedPassword = AppConfig.getPreference("myproperty3");
            // An empty or missing stored value skips decryption and returns "" without setting
            // decryptFailed, so the migration below does not run.
            if (!TextUtils.isEmpty(storedPassword)) {
                password = CalvaFenApplication.getInstance().getEncryptionUtil().decrypt(storedPassword);
            }
        } catch (Exception e) {
            log.errorWithException("Failed to retrievePassword", e);
            decryptFailed = true;
        }
		// The fallback runs only after an exception from reading or decrypting. If encrypt throws,
		// password already holds the raw value read on the next lines, and that value is still
		// returned. The older entry is kept, because removal comes after the encrypted save.
		if (decryptFailed) {
			try {
                password = AppConfig.getPreference("myproperty2");
                AppConfig.savePreference("myproperty3", CalvaFenApplication.getInstance().getEncryptionUtil().encrypt(password));
                // Removal comes last so the older value survives unless the re-encrypted copy was
                // saved first.
                AppConfig.removePreference("myproperty2");
            } catch (Exception e) {
                log.errorWithException("Failed to retrievePassword", e);
            }
        }

        return password;
    }

	/**
	 * Retrieves the encrypted password saved as Password key
	 * @return Returns the decrypted password, or an empty string if none could be read
	 */
	public static String getPasswordV2() {
        // Any read or decrypt failure is logged and leaves this "". Unlike getPassword, nothing is
        // migrated and no other key is tried.
        String password = "";

        try {
            String storedPassword = AppConfig.getPreference("myproperty4");
            if (!TextUtils.isEmpty(storedPassword)) {
                password = CalvaFenApplication.getInstance().getEncryptionUtil().decrypt(storedPassword);
            }
        } catch (Exception e) {
			log.errorWithException("Failed to retrievePasswordV2", e);
        }

        return password;
    }
}
