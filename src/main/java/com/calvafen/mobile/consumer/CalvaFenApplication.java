/*
 * Serves as the app's process-wide Application object. onCreate starts crash reporting, logging,
 * the API client, analytics, push registration and key-pair setup, and stores the object where a
 * static getInstance can hand it out. Other code then uses it to read and change shared customer
 * state through plain setters and live collections: the session, profile, cookies, addresses,
 * groups and request attributions. Locale, date and currency helpers build their results from the
 * resource configuration, developer preference overrides and the loaded mobile config. The barcode
 * helpers turn a format name and data into a cached bitmap, and buildRequestParams gathers login,
 * store, loyalty and attribution values into one JSON string.
 */
package com.calvafen.mobile.consumer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig.ConfigKey;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.events.EventsManager;
import com.calvafen.mobile.consumer.layout.LayoutManager;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;
import com.calvafen.mobile.consumer.wrappers.OrderSummaryWrapper;
import com.calvafen.mobile.consumer.wrappers.SessionInfo;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.session.GcmRegistration;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RequestAttribution;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;
import com.calvafen.mobile.consumer.util.DebugLog;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceInfo;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRepository;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizOptions;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSession;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;
import com.squareup.otto.Bus;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import fm.feed.android.playersdk.FeedPlayerService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is stored in a static field during onCreate. Static helpers that go through
 * getInstance, such as getDefaultPreferences, createBarcode and getDateFormat, therefore need
 * onCreate to have run first.
 */
public class CalvaFenApplication extends DaggerApplication {

    public static final AppLogger logger = new AppLogger(CalvaFenApplication.class);
    /**
     * Assigned in onCreate and read by getInstance, which throws while it is still null.
     */
    private static CalvaFenApplication instance;
    public SearchQuery searchQuery;
    private Bus eventBus;
    private EventsManager eventsManager;
    private LayoutManager layoutManager;
    private MobileConfigManager mobileConfig;
    private ProductsManager productsManager;
    private PromotionsManager promotionsManager;
    private LoginGuard loginGuard;
    private WishlistManager wishlistManager;
    @Inject AccountFacade accountMgmtFacade;
    private QuizSnapshot quizSnapshot;
    private QuizSnapshot secondaryQuizSnapshot;
    private QueuedTracker adobeAnalytics;
    @Inject MobileConfigRepository mobileConfigFacade;
    @Inject NotificationManager notificationManager;
    @Inject SubscriptionRepository notifyMeFacade;
    @Inject ProductBundleRepository productSearchFacade;
    @Inject CardRepository paymentFacade;
    /**
     * Despite its type name, onCreate uses this object to load a key store and make sure a key
     * pair exists.
     */
    @Inject DeviceInfo encryptionUtil;
    /**
     * Maps the type strings that createBarcode accepts to ZXing formats. The static block fills
     * it, and lookups are case-sensitive, so "qr" does not match "QR".
     */
    public static final Map<String, BarcodeFormat> barcodeFormats = Maps.newHashMap();

    /**
     * Shared barcode cache. Once it is set, getBarcodeBitmap returns it for any type and data
     * until something assigns null here.
     */
    public static Bitmap barcodeBitmap;

    public static boolean debugMode = false;

    public static final Map<String, Object> receiptAnalyticsParams = Maps.newHashMap();

    public static JSONObject branchReferringParams = new JSONObject();

    public static boolean openedFromDeepLink = false;

    public static List<CategoryModel> categories = null;

    public static boolean loginConfigReceived = false;

    public static NotificationModel currentNotification = null;

    private boolean maintenanceMode = false;
    /**
     * Absent means no session is known. Callers replace the whole Optional through
     * setCurrentSession.
     */
    private Optional<SessionInfo> currentSession = Optional.absent();
    /**
     * getCustomerGroups returns this list itself, and applyRequestAttributes joins it with commas
     * for the "customerGroups" attribution.
     */
    private List<String> customerGroups = Lists.newLinkedList();
    /**
     * setCookies refills this same list object instead of replacing it, so references obtained
     * from getCookies stay current.
     */
    private List<CookieModel> cookies = Lists.newLinkedList();
    private List<AddressWrapper> addresses = Lists.newArrayList();
    private List<LoyaltyRewardsModel> loyaltyRewards = Lists.newArrayList();
    private List<OrderSummaryWrapper> orders = Lists.newArrayList();
    private Optional<String> customerId = Optional.absent();
    /**
     * getLastUpdateTimes returns this map itself, so callers change the shared state directly.
     */
    private Map<String, Long> lastUpdateTimes = Maps.newHashMap();
    private Optional<CustomerProfileModel> customerProfile = Optional.absent();
    private Optional<LoyaltyProfileModel> loyaltyProfile = Optional.absent();
    private boolean firstLogin;

    private String campaignCode;
    /**
     * Fragments that notifyListeners asks to redraw. addListener keeps entries unique.
     */
    private List<LandingLayoutFragment> refreshListeners = Lists.newArrayList();
    /**
     * Request attributions that are currently active. updateAttribution adds or updates them,
     * matching keys without regard to case, and buildRequestParams emits them.
     */
    private List<RequestAttribution> attributions = Lists.newArrayList();
    public Drawable backgroundDrawable;
    public boolean authenticated = false;
    private boolean registered = false;
    public boolean localCartOnly = false;
    public boolean animationsEnabled = true;
    public boolean cartFromLogin = false;
    public boolean loggedIn = false;
    private boolean dataLoaded = false;
    /**
     * Three-state flag. Null leaves "autologin" out of the request params, and true or false is
     * written as the string "true" or "false".
     */
    private Boolean autoLogin = null;
    public String lastGeofenceLocation = "";
    public String primaryCategoryKey = "";
    public String merchantId = "";
    public ArrayList<String> pendingPageNames = new ArrayList<>();
    public ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();
    public boolean debugLogging = false;
    public String registeredFencesLog = "";
    public String geofenceDebugLog = "";

    public boolean storeLocatorEnabled = false;

    public String adobeVisitorId = "";

    public boolean reloginStarted = false;
    public boolean accountDataChanged = false;
    public boolean promoActive = false;
    public Collection<Integer> supportedCardTypes;
    public PaymentMethodTokenizationParameters tokenizationParams;
    public String loyaltyAccountNumber = "";
    /**
     * Null until setSessionId is called. Nothing in this class reads it except getSessionId.
     */
    private String sessionId = null;

    static {
        // Keys here are the exact type strings callers pass to createBarcode. "ITF-14" maps to
        // ZXing's general ITF format.
        barcodeFormats.put("Code 128", BarcodeFormat.CODE_128);
        barcodeFormats.put("Code 39", BarcodeFormat.CODE_39);
        barcodeFormats.put("EAN-13", BarcodeFormat.EAN_13);
        barcodeFormats.put("QR", BarcodeFormat.QR_CODE);
        barcodeFormats.put("UPC-A", BarcodeFormat.UPC_A);
        barcodeFormats.put("ITF-14", BarcodeFormat.ITF);
        barcodeFormats.put("EAN-8", BarcodeFormat.EAN_8);
        barcodeFormats.put("PDF-417", BarcodeFormat.PDF_417);
        barcodeFormats.put("CODABAR", BarcodeFormat.CODABAR);
    }

    private boolean messageCenterVisible = false;

    public MessageCenterActivity getMessageCenterActivity() {
        return messageCenterActivity;
    }

    public void setMessageCenterActivity(MessageCenterActivity messageCenterActivity) {
        this.messageCenterActivity = messageCenterActivity;
    }

    private MessageCenterActivity messageCenterActivity = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext so that classes in secondary dex files
        // can load before onCreate or any other startup code touches them.
        MultiDex.install(CalvaFenApplication.this);
    }

    /**
     * Dagger component that injects this application. Its builder seeds the component with the
     * running instance.
     */
    @Singleton
    interface ApplicationComponent extends AndroidInjector<CalvaFenApplication>{
        abstract class Builder extends AndroidInjector.Builder<CalvaFenApplication> {
            @Override
            public void seedInstance(CalvaFenApplication application) {
                // AndroidInjector.Builder.create calls this with the application before building,
                // so the ApplicationModule always wraps this exact instance.
                setModule(new ApplicationModule(application));
            }

            abstract Builder setModule(ApplicationModule module);
        }
    }

    @Override
    protected AndroidInjector<CalvaFenApplication> applicationInjector() {
        // DaggerApplicationComponent is Dagger's generated implementation of ApplicationComponent.
        // create seeds it with this instance and builds the injector that fills the @Inject
        // fields.
        return DaggerApplicationComponent
            .builder()
                .create(this);
    }

    @Override
    public void onCreate() {
        // super.onCreate must run first. In DaggerApplication it performs injection, and
        // getEncryptionUtil below depends on the injected field.
        super.onCreate();

        // Crash reporting is built with the core explicitly enabled and the NDK kit added, so
        // native crashes are reported as well as Java ones.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
        .disabled(false)
        .build();
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics.Builder().core(crashlyticsCore).build(),
        new com.crashlytics.android.ndk.CrashlyticsNdk());

        // From this point getInstance no longer throws. Code above this line must not call it.
        instance = this;

        DebugLog.initialize(this);

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            debugMode = false;
        else
            debugMode = false;

        eventBus = BusProvider.getBus();

        eventsManager = EventsManager.getInstance();
        layoutManager = LayoutManager.getInstance();
        mobileConfig = MobileConfigManager.getInstance();
        productsManager = ProductsManager.getInstance();
        promotionsManager = PromotionsManager.getInstance();
        loginGuard = LoginGuard.getInstance();
        wishlistManager = WishlistManager.getInstance();
        // The merchant id comes from string resources and is passed to the tracker, so the tracker
        // cannot be built before resources are available.
        merchantId = getResources().getString(R.string.merchant_id);
        adobeAnalytics = new QueuedTracker(merchantId);

        // The field starts as an empty string, so on a fresh start the stored preference is used.
        // The check only keeps a value that was already set.
        if (adobeVisitorId == null || adobeVisitorId.isEmpty()) {
            adobeVisitorId = AppConfig.getPreference("ADOBE_VISITOR_ID");
        }

        // Get the current installation ID
        String installationId = DeviceRegistrar.getInstallationId();

        // The installation id is tagged onto crash logs only when one exists.
        if (installationId != null)
            DebugLog.setUserId(DeviceRegistrar.getInstallationId());

        ApiClient.initialize(this);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Logs the large-heap and normal memory classes in megabytes, then records the normal
        // class as a crash-log key.
        logger.debug("Large Memory Available: " + activityManager.getLargeMemoryClass() + "MB");
        logger.debug("Normal Memory Available: " + activityManager.getMemoryClass() + "MB");

        DebugLog.setIntKey("AvailableMemory", activityManager.getMemoryClass());

        logger.debug("Checking GCM registration ID");

        // retrieve the gcm registration id
        GcmRegistration.registerInBackground();

        String feedKey = AppConfig.getValue(ConfigKey.FEED_KEY);
        String feedToken = AppConfig.getValue(ConfigKey.FEED_TOKEN);

        // The feed player starts only when both the key and the token are non-empty. Calling
        // isEmpty assumes AppConfig.getValue never returns null for these keys.
        if (!feedKey.isEmpty() && !feedToken.isEmpty()) {
            FeedPlayerService.initialize(getApplicationContext(), feedToken, feedKey);
        }
        // Any failure while loading the key store or creating the key pair is logged and
        // swallowed, so startup continues without the keys.
        try {
            getEncryptionUtil().loadKeyStore();
            getEncryptionUtil().ensureKeyPair(this);

        } catch (Exception ex) {
            logger.errorWithException("Failed to create or generate keys", ex);
        }


    }

    /**
     * Whether the message center screen is visible or not.
     *
     * @return true if the message center screen is visible, false otherwise.
     */
    public boolean isMessageCenterVisible() {
        return messageCenterVisible;
    }

    /**
     * Sets whether the message center screen is visible or not.
     *
     * @param visible true if the message center screen is visible, false otherwise.
     */
    public void setMessageCenterVisible(boolean visible) {
        messageCenterVisible = visible;
    }

    /**
     * Passing null makes buildRequestParams leave out the "autologin" field.
     */
    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Throws IllegalStateException if called before onCreate has stored the instance.
     */
    public static CalvaFenApplication getInstance() {
        if (instance == null)
            throw new IllegalStateException("Cannot call getInstance before Application.onCreate");

        return instance;
    }

    /**
     * Goes through getInstance, so it carries the same requirement that onCreate has already run.
     */
    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance());
    }

    public Optional<CustomerProfileModel> getCustomerProfile() {
        return customerProfile;
    }

    public void setCustomerProfile(Optional<CustomerProfileModel> customerProfile) {
        this.customerProfile = customerProfile;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public ProductBundleRepository getProductSearchFacade() {
        return productSearchFacade;
    }

    public AccountFacade getAccountMgmtFacade() {
        return accountMgmtFacade;
    }

    public MobileConfigRepository getMobileConfigFacade() {
        return mobileConfigFacade;
    }

    public QueuedTracker getAdobeAnalytics() {
        return adobeAnalytics;
    }

    public SubscriptionRepository getNotifyMeFacade() {
        return notifyMeFacade;
    }

    public void setCurrentSession(Optional<SessionInfo> currentSession) {
        this.currentSession = currentSession;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Optional<SessionInfo> getCurrentSession() {
        return currentSession;
    }

    /**
     * Returns the live list, not a copy, so any change made by the caller becomes shared state.
     */
    public List<AddressWrapper> getAddresses() {
        return addresses;
    }

    public List<LoyaltyRewardsModel> getLoyaltyRewards() {
        return loyaltyRewards;
    }

    public Optional<String> getCustomerId() {
        return customerId;
    }

    public void setLoyaltyProfile(Optional<LoyaltyProfileModel> loyaltyProfile) {
        this.loyaltyProfile = loyaltyProfile;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public Optional<LoyaltyProfileModel> getLoyaltyProfile() {
        return loyaltyProfile;
    }

    public void setCustomerId(Optional<String> customerId) {
        this.customerId = customerId;
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public Map<String, Long> getLastUpdateTimes() {
        return lastUpdateTimes;
    }

    public List<CookieModel> getCookies() {
        return cookies;
    }

    public void clearCookies() {
        cookies.clear();
    }

    /**
     * Clears and refills the existing list. A null argument makes addAll throw
     * NullPointerException after the list has already been emptied.
     */
    public void setCookies(List<CookieModel> newCookies) {
        cookies.clear();
        cookies.addAll(newCookies);
    }

    public CardRepository getPaymentFacade() {
        return paymentFacade;
    }

    public DeviceInfo getEncryptionUtil() {
        return encryptionUtil;
    }

    /**
     * overrides the locale for all language and format localization
     */

    public void applyLocale() {
        String languageCode = getLanguageCode();
        String countryCode = getRegionCode();

        Configuration config = new Configuration();

        config.locale = new Locale(languageCode, countryCode);

        Resources resources = getBaseContext().getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }

    /**
     * Takes the first two characters of getLocale, and only when that string has at least five
     * characters. For example, "en_US" gives "en", while "en" alone gives an empty string.
     */
    public String getLanguageCode() {
        String code = "";

        String locale = getLocale();

        if (locale != null && locale.length() >= 5)
            code = getLocale().substring(0, 2);

        return code;
    }


    /**
     * Locale.toString gives strings such as "en_US". A non-empty developer preference under
     * "DevSettingsController.locale" replaces that value.
     */
    public String getLocale() {
        String locale = getResources().getConfiguration().locale.toString();

        String override = getDefaultPreferences().getString("DevSettingsController.locale", null);

        if (override != null && override.length() != 0)
            locale = override;

        return locale;
    }

    /**
     * Takes characters 3 to 5 of the locale, so "en_US" gives "US". A non-empty
     * "DevSettingsController.region" preference then overrides the result, even when the locale
     * was too short to give a region.
     */
    public String getRegionCode() {
        String code = "";

        String locale = getLocale();

        if (locale != null && locale.length() >= 5)
            code = locale.substring(3, 5);

        String override = getDefaultPreferences().getString("DevSettingsController.region", null);
        if (override != null && !override.isEmpty()) {
            code = override;
        }

        return code;
    }

    /**
     * Stores the Braintree fragment, its listener, the supported card types and the tokenization
     * parameters in public fields so other code can reach them.
     */
    public void setBraintreeSettings(com.braintreepayments.api.BraintreeFragment api, BraintreeListener listener,
            PaymentMethodTokenizationParameters tokenizationParams,
            Collection<Integer> supportedCardTypes) {
        braintreeApi = api;
        this.braintreeListener = listener;
        this.supportedCardTypes = supportedCardTypes;
        this.tokenizationParams = tokenizationParams;
    }

    public com.braintreepayments.api.BraintreeFragment braintreeApi;
    public BraintreeListener braintreeListener;
    public PaymentMethodNonce paymentMethodNonce;

    public String formatTimestamp(Long timestamp) {
        String stamp = "";
        // A zero timestamp yields an empty string.
        if (timestamp != 0) {
            Date date = new Date(timestamp);
            stamp = formatDate(date);
        }
        return stamp;
    }

    /**
     * Formats with the short, locale-dependent format from getDateFormat. A NumberFormatException
     * raised during formatting is swallowed, and an empty string is returned instead.
     */
    public String formatDate(Date date) {
        String stamp = "";
        try {
            SimpleDateFormat formatter = (SimpleDateFormat) getDateFormat();
            stamp = formatter.format(date);
        } catch (java.lang.NumberFormatException bad) {
        }
        return stamp;
    }

    /**
     * @param str date string in locale format
     * @return Java Date
     */
    public Date parseDate(String str) {
        // If parsing fails, the stack trace is printed and the current date and time are returned
        // rather than null.
        SimpleDateFormat formatter = (SimpleDateFormat) getDateFormat();
        Date date = new Date();
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * @param date represented as a java Date
     * @return String representing date in format yyyy-MM-dd
     */
    public String formatIsoDate(Date date) {
        // Uses a fixed numeric pattern with the device's default time zone. getLocale overrides do
        // not affect the field order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * @return echo back a locale specific date format.
     */
    public DateFormat getDateFormat() {
        // The region is everything after index 3 of the locale string. For example, "en_GB" gives
        // Locale("en", "GB") and "de" gives Locale("", ""). The result uses DateFormat.SHORT.
        String locale = getInstance().getLocale();
        String region = locale.length() > 3 ? locale.substring(3) : "";
        return DateFormat.getDateInstance(DateFormat.SHORT, new Locale(getInstance()
                .getLanguageCode(), region));
    }

    /**
     * @return the last category name of a string that looks like "Level1 > Level2"
     */
    public String getLastCategoryName(String categoryBreadCrumb) {
        String[] categoryLevels = categoryBreadCrumb.split(" > ");
        String lastLevelName = categoryBreadCrumb;

        if (categoryLevels.length > 1) {
            lastLevelName = categoryLevels[categoryLevels.length - 1];
            return lastLevelName;
        }
        return lastLevelName;
    }

    /**
     * When the hasLevel2Breadcrum resource flag is true, "A > B > C" gives "B > C". When it is
     * false, the same input gives "C". A single level is returned as given in both cases.
     */
    public String getBreadcrumbLabel(String categoryBreadCrumb) {

        String[] levels = categoryBreadCrumb.split(" > ");
        String label = categoryBreadCrumb;

        if (this.getResources().getBoolean(R.bool.hasLevel2Breadcrum)) {
            if (levels.length >= 2)
                label = levels[levels.length - 2] + " > " + levels[levels.length - 1];
        }
        else {
            if (levels.length > 1)
                label = levels[levels.length - 1];
        }

        return label;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean isDataLoaded() {
        return this.dataLoaded;
    }

    public void startAnalytics() {
        // resolveDelegate is called only when AppConfig reports this key as not enabled. When the
        // key is enabled, this method does nothing.
        if (!AppConfig.isEnabled(ConfigKey.HAS_ADOBE_ANALYTICS)) {
            adobeAnalytics.resolveDelegate();
        }
    }

    /**
     * A null argument is ignored and the previous groups are kept. Otherwise the caller's list
     * object itself is kept, so a later clearCustomerGroups empties that list too.
     */
    public void setCustomerGroups(List<String> list) {
        if (list != null)
            customerGroups = list;
    }

    public void clearCustomerGroups() {
        if (customerGroups != null)
            customerGroups.clear();
    }

    public List<String> getCustomerGroups() {
        return customerGroups;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getTimeZoneName() {
        // Gives the short standard-time name of the default zone in US English, ignoring daylight
        // saving. For example, a Pacific zone gives "PST".
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }
    
    /**
     * MemoryInfo.totalMem became available at API 16, which is why the method is marked for
     * JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int getTotalMemoryMb() {
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // total memory on the device
        activityManager.getMemoryInfo(info);

        // Divides bytes by one million, which gives decimal megabytes. For example, 2,147,483,648
        // bytes gives 2147.
        return (int) (info.totalMem / 1000000L);
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getAppVersionName() {
        String appVersionName = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException exception) {
            logger.wtfWithException("Could not get version name", exception);
        }

        return appVersionName;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public int getAppVersionCode() {
        int appVersionCode = -1;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException exception) {
            logger.wtfWithException("Could not get version name", exception);
        }

        return appVersionCode;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getMemoryClass() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

	/**
	 * Gives the width in pixels from Display.getSize, which describes the app's display area
	 * rather than always the full physical panel.
	 */
	public int getScreenWidth() {
        WindowManager windowManager =
                (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.x;
    }

	public int getScreenHeight() {
        WindowManager windowManager =
                (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.y;
    }

    /**
     * Falls back to "XXX", the ISO 4217 code for no currency, when the mobile config is not loaded
     * or its currency is not exactly three characters. For example, "USD" is kept and "US" becomes
     * "XXX".
     */
    public static String getCurrencyCode() {
        String currencyCode = "XXX";

        if (MobileConfigManager.getInstance().isLoaded()) {
            currencyCode = MobileConfigManager.getInstance().getConfig().getCurrency();

            if (currencyCode == null || currencyCode.isEmpty() || currencyCode.length() != 3) {
                currencyCode = "XXX";
            }
        }
        return currencyCode;
    }

    /**
     * Checks each configured card entry. An entry matches when its "length" is non-zero and equal
     * to the code's length, and one of its "beginsWith" values is "*" or a prefix of the code. For
     * example, {length 16, beginsWith ["60"]} accepts "6012345678901234" but rejects the
     * 15-character "601234567890123". An entry with a missing key throws JSONException, is
     * skipped, and the search continues.
     */
    public static boolean matchesBarcodePrefix(String code) {
        if (MobileConfigManager.getInstance().isLoaded() && code.length() >= 1 && code != null && !code.isEmpty()) {
            JSONArray barcodes = MobileConfigManager.getInstance().getConfig().getCards();
            if (barcodes != null) {
                for (int i = 0; i < barcodes.length(); ++i) {
                    try {
                        JSONObject json = barcodes.getJSONObject(i);
                        int length = json.getInt("length");
                        if (length != 0) {
                            JSONArray beginsWiths = json.getJSONArray("beginsWith");
                            if (beginsWiths != null && beginsWiths.length() != 0) {
                                for (int j = 0; j < beginsWiths.length(); ++j) {
                                    String value = beginsWiths.getString(j);

                                    if (value != null && length == code.length()) {
                                        if (value.equals("*")) { // ignore prefix
                                            return true;
                                        }

                                        if (code.startsWith(value)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        return false;
    }

    /*
    * Returns the cached barcode bitmap, or generates and caches a new one.
    */
    public static io.reactivex.Observable<Bitmap> getBarcodeBitmap(final String type, final String data) {
        // defer checks the cache only when a subscriber arrives, not when this method is called.
        // The map step then stores the emitted bitmap, whether it came from the cache or was just
        // generated. An error from createBarcode passes through and leaves the cache unchanged.
        return io.reactivex.Observable.defer(() -> barcodeBitmap != null
                ? io.reactivex.Observable.just(barcodeBitmap)
                : createBarcode(type, data))
                .map(newBitmap -> {
                    barcodeBitmap = newBitmap;
                    return newBitmap;
                });
    }

    /**
     * An unknown type, or any exception thrown while encoding, becomes an error Observable rather
     * than a thrown exception.
     */
    public static io.reactivex.ObservableSource<? extends Bitmap> createBarcode(String type, String data) {
        Writer barcodeWriter = new MultiFormatWriter();
        BitMatrix matrix;
        io.reactivex.Observable<Bitmap> bitmapObservable;

        if (barcodeFormats.containsKey(type)) {
            BarcodeFormat format = barcodeFormats.get(type);

            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();

                WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displaymetrics);

                // Barcode is as wide as the screen and a quarter of that high
                int width = displaymetrics.widthPixels;

                // The barcode is the screen width wide and a quarter of that high. For example, a
                // screen 1080 pixels wide gives a 1080 by 270 matrix.
                matrix = barcodeWriter.encode(data, format, width, width / 4);
                bitmapObservable = io.reactivex.Observable.just(toBitmap(matrix));
            }
            catch (Exception exception) {
                logger.errorWithException("Problem with barcode generation", exception);
                bitmapObservable = io.reactivex.Observable.error(exception);
            }
        }
        else {
            bitmapObservable = io.reactivex.Observable.error(new IllegalArgumentException("barcode not supported"));
        }
        return bitmapObservable;
    }

    //Convert the barcode matrix into a black and white bitmap
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Pixels are stored row by row, so the pixel at (x, y) sits at index y times width plus x.
        // A 1080 by 270 matrix needs 291,600 ints.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; ++y) {
            int offset = y * width;

            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 is enough here because every pixel is pure black or pure white, and it uses half
        // the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Each fragment is registered once, and is removed again when it is destroyed.
     */
    public void addListener(LandingLayoutFragment listener) {
        // Duplicates are detected with contains, which uses equals, so adding the same fragment
        // twice leaves a single entry.
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void removeListener(LandingLayoutFragment listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Iterates the live list, so refreshLayoutView must not add or remove listeners. Doing so
     * would raise ConcurrentModificationException.
     */
    public void notifyListeners() {
        for (LandingLayoutFragment listener : refreshListeners) {
            listener.refreshLayoutView();
        }
    }

    public void setOrders(List<OrderSummaryWrapper> orders) {
        this.orders = orders;
    }

    public List<OrderSummaryWrapper> getOrders() {
        return orders;
    }

    /**
     * A null object uses the config currency. Otherwise the "CurrencyCode" field is used, falling
     * back to the config currency when the field is missing. An invalid code such as "E" makes
     * Currency.getInstance throw IllegalArgumentException, which is caught and replaced by the
     * config currency.
     */
    public Currency getCurrency(JSONObject obj) {
        Currency defaultCurrency = null;
        if (obj == null)
            defaultCurrency = Currency.getInstance(getCurrencyCode());
        else {
            try {
                defaultCurrency = Currency.getInstance(obj.optString("CurrencyCode", getCurrencyCode()));
            } catch (IllegalArgumentException e) {
                defaultCurrency = Currency.getInstance(getCurrencyCode());
            }
        }

        return defaultCurrency;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }


    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isFirstLogin() {
        return this.firstLogin;
    }

    /**
     * Each configured attribution names a query parameter through getDisplay. For example, if that
     * name is "src", then a URI containing "?src=mail" stores the value "mail" under the
     * attribution's key. Missing or empty parameters are skipped.
     */
    public void captureAttributions(Uri data) {
        List<RequestAttribution> attributions = MobileConfigManager.getInstance().getConfig().getAttributions();

        for (RequestAttribution attribution : attributions) {
            String value = data.getQueryParameter(attribution.getDisplay());
            if (!TextUtils.isEmpty(value)) {
                updateAttribution(attribution, value);
            }
        }
    }

    public void setQuizSnapshot(QuizSnapshot quizSnapshot) {
        this.quizSnapshot = quizSnapshot;
    }

    public QuizSnapshot getQuizSnapshot() {
        // When no snapshot has been set, a fresh empty one is returned but not stored. Changes
        // made to that returned object are lost unless it is passed to setQuizSnapshot.
        return quizSnapshot == null ? new QuizSnapshot(new QuizOptions(), new QuizSession()) : quizSnapshot;
    }

    public void setSecondaryQuizSnapshot(QuizSnapshot secondaryQuizSnapshot) {
        this.secondaryQuizSnapshot = secondaryQuizSnapshot;
    }

    public QuizSnapshot getSecondaryQuizSnapshot() {
        // Same fallback as getQuizSnapshot: a new empty snapshot is built on each call until a
        // secondary snapshot is set.
        return secondaryQuizSnapshot == null
                    ? new QuizSnapshot(new QuizOptions(), new QuizSession()) : secondaryQuizSnapshot;
    }

    /**
     * Matches keys without regard to case. A matching entry is updated in place and gets its reset
     * date from its own reset time. Otherwise the passed object itself is given the value and
     * reset date and then added to the list.
     */
    private void updateAttribution(RequestAttribution attribution, String value) {
        for (RequestAttribution existing : getInstance().attributions) {
            if (existing.getKey().equalsIgnoreCase(attribution.getKey())) {
                existing.setValue(value);
                existing.setResetDate(existing.getResetTime());
                return;
            }
        }

        attribution.setValue(value);
        attribution.setResetDate(attribution.getResetTime());
        getInstance().attributions.add(attribution);
    }

    /**
     * Fields are written in order, and attribution keys written later replace earlier fields with
     * the same name, such as "email" or "storeId". If a JSONException occurs, the remaining fields
     * are skipped, but the JSON built up to that point is still returned.
     */
    public String buildRequestParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            String userId = LoginHelper.getEmail();
            if (userId != null && !userId.isEmpty()) {
                jsonObject.put("email", LoginHelper.getEmail());
            }
            String storeId = getSearchStoreId();
            // The store id is included only when the needsStoreIdForSearch resource flag is true
            // and a store id is available.
            if (getResources().getBoolean(R.bool.needsStoreIdForSearch)) {
                if (!TextUtils.isEmpty(storeId)) {
                    jsonObject.put("storeId", storeId);
                }
            }

            String loyaltyId = AppConfig.getValue(ConfigKey.LOYALTY_ID);
            // The loyalty fields are added only when the config flag is enabled. A non-empty
            // loyalty id gives tier "loggedIn", and an empty one gives "guest".
            if (AppConfig.isEnabled(ConfigKey.USE_LOYALTY_ID_AS_LOGIN)) {
                if (!TextUtils.isEmpty(loyaltyId)) {
                    jsonObject.put("loyaltyId", loyaltyId);
                    jsonObject.put("loyaltyTier", "loggedIn");
                } else {
                    jsonObject.put("loyaltyTier", "guest");
                }
            }

            if (autoLogin != null)
                jsonObject.put("autologin", Boolean.toString(autoLogin));

            List<String> customerGroups = getInstance().getCustomerGroups();

            if (customerGroups != null && !customerGroups.isEmpty()) {
                jsonObject.put("customerGroups", new JSONArray(getInstance().getCustomerGroups()));
            }

            // Runs before the loop so that the attribution values emitted below reflect the
            // current login, store, campaign and profile state.
            applyRequestAttributes();

            for (RequestAttribution attribution : getInstance().attributions) {
                // An attribution is emitted only once the current time in milliseconds has reached
                // its reset date and its value is non-empty.
                if(new Date().getTime() >= attribution.getResetDate() && !attribution.getValue().isEmpty() ) {
                    if (attribution.getDataType() == RequestAttribution.DataType.STRING) {
                        jsonObject.put(attribution.getKey(), attribution.getValue());
                    } else if (attribution.getDataType() == RequestAttribution.DataType.ARRAY) {

                        // Value is a comma separated list
                        String[] items = attribution.getValue().split(",");
                        JSONArray array = new JSONArray();
                        for (String item : items) {
                            array.put(item);
                        }
                        jsonObject.put(attribution.getKey(), array);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getFingerprintKey() {
        return "fingerprint";
    }

    /**
     * Reads the stored store as JSON through Gson and returns its id. The result is an empty
     * string when nothing is stored or the parsed store is absent.
     */
    public String getSearchStoreId() {
        String storeId = "";
        String storeInJson = AppConfig.getValue(ConfigKey.YOUR_STORE_FOR_SEARCH);
        if (!TextUtils.isEmpty(storeInJson)) {
            StoreSearchResponseEntry yourStore = new Gson().fromJson(storeInJson,
                    StoreSearchResponseEntry.class);
            if (yourStore != null && yourStore.getStore() != null) {
                storeId = yourStore.getStore().getId();
            }
        }
        return storeId;
    }

    /**
     * Runs only when the mobile config is present. For each configured key it derives a value from
     * current state. Keys it does not know, and empty results, are skipped, so any value stored
     * earlier for that key is left in place.
     */
    private void applyRequestAttributes(){
        if (!MobileConfigManager.getInstance().isConfigMissing()) {
            List<RequestAttribution> attributes = MobileConfigManager.getInstance().getConfig().getAttributions();
            for (RequestAttribution requestAttribute : attributes) {
                String key = requestAttribute.getKey();
                String retValue = "";

                switch (key) {
                    case "email":
                        if (!TextUtils.isEmpty(LoginHelper.getEmail())) {
                            retValue = LoginHelper.getEmail();
                        } else {
                            retValue = "";
                        }
                        break;
                    case "storeId":
                        retValue = getSearchStoreId();
                        if (!getResources().getBoolean(R.bool.needsStoreIdForSearch)
                                || TextUtils.isEmpty(retValue)) {
                            retValue = "";
                        }
                        break;
                    case "campaign":
                        retValue = campaignCode;
                        if (TextUtils.isEmpty(retValue)) {
                            retValue = "";
                        }
                        break;
                    case "customerGroups":
                        if (customerGroups == null || customerGroups.isEmpty()) {
                            retValue = "";
                        } else {
                            // Joined with commas so that an ARRAY-type attribution splits it back
                            // into separate items in buildRequestParams.
                            retValue = TextUtils.join(",", customerGroups);
                        }
                        break;
                    case "sourceCodes":
                        // The profile may supply null here. TextUtils.isEmpty below treats null
                        // the same as an empty string.
                        retValue = getCustomerProfile().isPresent() ? getCustomerProfile().get().getSourceCodes() : "";
                        break;

                    case "loyaltyTier":
                        if (!TextUtils.isEmpty(AppConfig.getValue(ConfigKey.LOYALTY_ID))
                                && AppConfig.isEnabled(ConfigKey.USE_LOYALTY_ID_AS_LOGIN)) {
                            retValue =  "loggedIn";
                        } else {
                            retValue = "guest";
                        }
                        break;

                    case "isLoggedIn":
                        // Takes its value from the authenticated field, not from loggedIn.
                        retValue = Boolean.toString(authenticated);
                        break;
                    case "gender":
                        retValue = getCustomerProfile().isPresent() ? getCustomerProfile().get().getGender() : "";
                        break;
                    case "firstLogin":
                        retValue = Boolean.toString(firstLogin);
                        break;
                }
                if (!TextUtils.isEmpty(retValue)) {
                    updateAttribution(requestAttribute, retValue);
                }
            }
        }
    }

}
