/*
 * Routes the app's screen views and its product, cart, checkout and order events to whichever
 * analytics back end the constructor enables: Google Analytics, the Adobe mobile SDK or Tealium. A
 * secondary TrackerManager, set through trackLink, can also receive them. Public track methods
 * build maps keyed by AnalyticsParam, AnalyticsVariable or raw String, usually merged with the
 * session, device and page data from buildBaseParams. Events then pass through dispatchEvent,
 * which drops any action missing from eventLabels, renames keys through the site's paramNames and
 * variableNames tables via mapKeys, and sends the result to the active SDK. The static
 * scOpenPending flag is shared: the first cart add, remove or view consumes it. Order tracking
 * under Tealium also leaves mapped order values in CalvaFenApplication.receiptAnalyticsParams, and
 * a later ORDER_RECEIPT page view sends them again.
 */
package com.calvafen.mobile.consumer.util.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.giftmessage.GiftMessageManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.radioplayer.PlayerActivity;
import com.calvafen.mobile.consumer.session.DevSettings;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.analytics.tracking.TrackerManager;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsLabelMap;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParamsFactory;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.util.analytics2.TrackingParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONArray;

public class AnalyticsKeys2 implements Tracker2 {
    /**
     * Shared by every instance because it is static. It stays true until the first cart add or
     * remove in trackProductEvent, or the first cart view in trackProducts, clears it. Only that
     * first cart event carries the "scOpen" marker in its label. This class only clears the flag
     * and never sets it back to true.
     */
    public static boolean scOpenPending = true;
    /**
     * These prefixes are static, and a constructor that enables Tealium blanks them for every
     * later caller. Keys built as keyPrefix + "events" then become plain "events" instead of
     * "&&events".
     */
    public static String adobePrefix = "s.";
    public static String keyPrefix = "&&";
    public static String eventKeyPrefix = "e";

    private final AppLogger logger = new AppLogger(AnalyticsKeys2.class);
    /**
     * Maps each action to its configured label. dispatchEvent sends nothing for an action without
     * an entry, and mapKeys merges a non-empty label into the EVENTS_TAG list.
     */
    private final Map<AnalyticsEvent, String> eventLabels;
    /**
     * Keyed by the raw screen name; buildBaseParams reads it to fill PAGE_CATEGORY_VALUE before
     * falling back to the page name.
     */
    private final Map<String, String> siteVariables;

    /**
     * Translate enum keys into the site's output key names; mapKeys drops any enum key with no
     * entry here. The mere presence of MK_ANALYTICS_ONLY, VARIANT_IDS_ONLY or EVENTS_TAG_AMP in
     * paramNames switches payload formats elsewhere in this class.
     */
    private Map<AnalyticsParam, String> paramNames;
    private Map<AnalyticsVariable, String> variableNames;
    /**
     * The constructor leaves at most one of these three flags true, so the Google, Adobe and
     * Tealium branches further down never run together. googleEnabled starts true, but every
     * constructor branch rewrites it.
     */
    private boolean adobeEnabled = false;
    private boolean googleEnabled = true;
    private boolean tealiumEnabled = false;
    /**
     * Set only when an SDK was actually configured (a Tealium instance created, the Adobe config
     * stream opened, or a Google tracker built). isActive reports it.
     */
    private boolean trackingActive = false;
    /**
     * Created only in the constructor branch that sets googleEnabled, so it is non-null whenever
     * that flag is true.
     */
    private Tracker googleTracker;

    /**
     * Optional secondary sink that trackLink creates or clears. When it is set, dispatchEvent
     * forwards every sent event to it, and trackPageWithParams forwards page views outside the
     * Google and Adobe branches.
     */
    @Nullable private TrackerManager trackerManager;

    /**
     * merchantKey must be non-null because startsWith is called on it. Back ends are tried in a
     * fixed order, Tealium, then Adobe, then Google, and the first one chosen switches off the
     * others.
     */
    public AnalyticsKeys2(String merchantKey, Map<AnalyticsEvent, String> eventLabels) {
        this.eventLabels = eventLabels;
        siteVariables = AnalyticsLabelMap.buildLabels(merchantKey);

        // The prefix checks run in order, and the second if/else always assigns primaryCategoryKey, so
        // its result is what remains after the constructor.
        if (merchantKey.startsWith("TORRID") || merchantKey.startsWith("BOXLUNCH") || merchantKey.startsWith("HOTTOPIC")) {
            CalvaFenApplication.getInstance().primaryCategoryKey = "CustomString6";
        }
        if (merchantKey.startsWith("CARTERS687781")) {
            CalvaFenApplication.getInstance().primaryCategoryKey = "CustomString2";
        }
        else {
            CalvaFenApplication.getInstance().primaryCategoryKey = "";
        }

        // When both configuration flags are on, Tealium wins: its branch forces adobeEnabled to
        // false before the Adobe branch could run.
        adobeEnabled = AppConfig.isEnabled(AppConfig.ConfigKey.HAS_ADOBE_ANALYTICS);
        tealiumEnabled = AppConfig.isEnabled(AppConfig.ConfigKey.HAS_TEALIUM_ANALYTICS);
        if (tealiumEnabled) {
            adobeEnabled = false;
            googleEnabled = false;
            adobePrefix = "";
            keyPrefix = "";
            eventKeyPrefix = "";

            // Returning here skips the paramNames and variableNames assignments at the end, so
            // both maps are built before returning.
            if (MobileConfigManager.getInstance().isConfigMissing()) {
                paramNames = AnalyticsParamsFactory.buildForSite(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
                variableNames = TrackingParams.buildSiteVariables(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
                return;
            }

            // All three Tealium settings come from the remote mobile config. The constructor
            // reaches this point only when that config is present, because the check above returns
            // when it is missing.
            String account = MobileConfigManager.getInstance().getConfig().getTaAccount();
            String profile = MobileConfigManager.getInstance().getConfig().getTaProfile();
            String environment = MobileConfigManager.getInstance().getConfig().getTaEnv();
            if (account != null && !account.isEmpty() && profile != null && !profile.isEmpty() && environment != null && !environment.isEmpty()) {
                // The instance is registered under the name "1", and trackPageWithParams and
                // dispatchEvent look it up by that same name.
                com.tealium.library.Tealium.createInstance("1", com.tealium.library.Tealium.Config.create(CalvaFenApplication.getInstance(), account, profile, environment));
                trackingActive = true;
            } else {
                // If any Tealium setting is null or empty, Tealium is turned off and the
                // constructor returns. trackingActive stays false and the parameter maps are built
                // before returning.
                tealiumEnabled = false;
                paramNames = AnalyticsParamsFactory.buildForSite(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
                variableNames = TrackingParams.buildSiteVariables(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
                return;
            }
        }

        else if (adobeEnabled) {
            // The Adobe SDK gets the application context before its configuration stream is
            // replaced.
            Config.setContext(CalvaFenApplication.getInstance().getApplicationContext());

            try {
                // Picks the bundled config asset by build mode: prefix + "dev.json" in staging
                // mode, otherwise prefix + "prod.json". If the asset cannot be opened, the
                // IOException skips trackingActive and syncVisitorId and disables Adobe, and
                // Google is still turned off below, so no back end remains.
                String prefix = CalvaFenApplication.getInstance().getResources().getString(R.string.adobe_prefix);

                Config.overrideConfigStream(DevSettings.isStagingMode() ? CalvaFenApplication.getInstance().getAssets().open(prefix + "dev.json") :
                        CalvaFenApplication.getInstance().getAssets().open(prefix + "prod.json"));

                trackingActive = true;
                // Runs only after the config is loaded so the SDK can report its tracking
                // identifier; adobeEnabled is still true at this point.
                syncVisitorId();

                Config.setDebugLogging(CalvaFenApplication.getInstance().debugMode);
            } catch (IOException ioe) {
                adobeEnabled = false;
            }
            googleEnabled = false;
        }
        else {
            String googleAnalyticsKey = null;

            // First, check our app's resources for the Google Analytics key.
            if (MobileConfigManager.getInstance().isConfigMissing()) {
                googleAnalyticsKey = CalvaFenApplication.getInstance().getResources().getString(R.string.apikey_googleanalytics);
            } else if (MobileConfigManager.getInstance().getConfig().getAnalyticsId().isPresent()) {
                googleAnalyticsKey = MobileConfigManager.getInstance().getConfig().getAnalyticsId().get();
            }

            if (googleAnalyticsKey != null && !googleAnalyticsKey.isEmpty()) {
                googleEnabled = true;
                googleTracker = GoogleAnalytics.getInstance(CalvaFenApplication.getInstance()).newTracker(googleAnalyticsKey);
                googleTracker.enableAdvertisingIdCollection(true);
                // Automatic activity tracking is off because trackPageWithParams sends every
                // screen explicitly; exception reporting is off as well.
                googleTracker.enableAutoActivityTracking(false);
                googleTracker.enableExceptionReporting(false);
                adobeEnabled = false;
                tealiumEnabled = false;
                trackingActive = true;
                // The "&cu" field set on the tracker is the currency code, so every later hit from
                // this tracker carries it.
                googleTracker.set("&cu", CalvaFenApplication.getCurrencyCode());
            } else {
                googleEnabled = false;
            }
        }

        // Reached by the Adobe and Google branches and by a Tealium setup that succeeded. Both
        // maps are built from the final flags, with Tealium and Google sharing the second flag.
        paramNames = AnalyticsParamsFactory.buildForSite(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
        variableNames = TrackingParams.buildSiteVariables(merchantKey, adobeEnabled, tealiumEnabled || googleEnabled);
    }

    /**
     * True only when the constructor configured a back end. A Tealium setup without remote config
     * leaves it false even though tealiumEnabled stays true.
     */
    public boolean isActive() {
        return trackingActive;
    }

    /**
     * Tracks a screen view together with the base parameters.
     *
     * @param screenName The screen name.
     */
    @Override
    public void trackPage(String screenName) {
        // The second pass inside trackPageWithParams finds this pass's values already in the map,
        // so the result matches calling trackPageWithParams with an empty map.
        Map<Object, Object> extraParams = new HashMap<>();
        trackPageWithParams(screenName, buildBaseParams(screenName, extraParams));
    }

    @Override
    public void trackPageWithParams(String screenName, Map<Object, Object> params) {
        // Base values overwrite same-named caller entries here, the reverse of trackWithBase where
        // the caller wins. buildBaseParams may also delete empty-string placeholders from the
        // caller's map. The map is changed even when the screen name is empty and nothing is sent.
        params.putAll(buildBaseParams(screenName, params));

        if (screenName == null || screenName.isEmpty()) {
            return;
        }

        // Google receives only the screen name; the assembled params are not sent with the hit.
        if (googleEnabled) {
            logger.debug("googleAnalytics::screen::" + screenName);
            logger.debug("googleAnalytics::screen::" + new HitBuilders.ScreenViewBuilder().build());
            googleTracker.setScreenName(screenName);
            googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        else if (adobeEnabled) {
            // A null event means mapKeys merges no configured event label into this page view.
            Map<String, Object> mappedParams = mapKeys(null, params, true);
            logger.debug("adobe::screen::" + mappedParams);
            com.adobe.mobile.Analytics.trackState(screenName, mappedParams);
        } else {
            // With neither Google nor Adobe active, Tealium, if enabled, and the TrackerManager,
            // if set, can both receive the same page view.
            if (tealiumEnabled) {
                // Wishlist views add the saved products as parallel per-field lists. Receipt views
                // add the order values stored by trackPurchase, which are already mapped String
                // keys, so mapKeys passes them through unchanged.
                if (screenName.equals("WISHLIST")) {
                    addProductParams(params , ProductsManager.getInstance().getSavedProducts());
                }
                if (screenName.equals("ORDER_RECEIPT")){
                    params.putAll(CalvaFenApplication.receiptAnalyticsParams);
                }

                Map<String, Object> mappedParams = mapKeys(null, params, true);
                logger.debug("tealium::screen::" + mappedParams);
                com.tealium.library.Tealium.getInstance("1").trackView(screenName,mappedParams);
            }

            if (trackerManager != null) {
                Map<String, Object> map = mapKeys(null, params, true);
                // The TrackerManager receives the screen name as its event name, with the mapped
                // params as a bundle.
                trackerManager.trackEventWithExtras(screenName, trackerManager.toBundle(map, true), null);
            }
        }
    }

    @Override
    public void trackEvent(TrackingEvent event) {
        // Under Google no params are collected: dispatchEvent builds the hit from the event's
        // type, action, label and value only.
        if (googleEnabled) {
            dispatchEvent(event, null, null, null, null);
        } else {
            Map<Object, Object> params = new HashMap<>();

            if (event.getPageName().isPresent()) {
                params.put(AnalyticsParam.PAGE_NAME, event.getPageName().get());
            }

            // Only sign-in and sign-up completion attach the logged-in email; every other action
            // adds nothing here.
            switch (event.getAction()) {
                case SIGN_IN:
                case SIGN_UP_COMPLETE:
                    String email = LoginHelper.getEmail();
                    params.put(AnalyticsParam.EMAILID_USER, email);
                    break;

                default:
                    break;
            }

            trackWithBase(event, params);
        }
    }

    @Override
    public void trackEventWithParams(TrackingEvent event, Map<Object, Object> params) {
        // Under Google the caller's params are ignored. Otherwise the caller's map is changed in
        // place by the PAGE_NAME entry and then merged over the base params.
        if (googleEnabled) {
            dispatchEvent(event, null, null, null, null);
        } else {
            if (event.getPageName().isPresent()) {
                params.put(AnalyticsParam.PAGE_NAME, event.getPageName().get());
            }

            trackWithBase(event, params);
        }
    }

    @Override
    public void trackProductEvent(TrackingEvent event, Map<Object, Object> params, Product2 product, Product2 recommendedProduct) {
        // This check runs before the CART_QUANTITY rewrite below, so an action with no configured
        // label is dropped here on every back end, Google included.
        if (product == null || eventLabels.get(event.getAction()) == null) {
            return;
        }
        // The Google hit is assembled on every call but only sent when googleEnabled; the other
        // back ends use params instead.
        HitBuilders.EventBuilder eventBuilder = buildEventBuilder(event);
        eventBuilder.addProduct(toGoogleProduct(product));

        String adobeLabel = "";
        if (params == null) {
            // When params is null, the event must carry a page name, because get on an absent
            // Guava Optional throws.
            params = buildBaseParams(event.getPageName().get(), new HashMap<Object, Object>());
        }
        // Only PRODUCT events reach the switch. Other types keep an empty adobeLabel, and their
        // Google hit holds the product without a product action.
        if (event.getType() == EventType.PRODUCT) {
            List<Product2> products = new ArrayList<>();
            products.add(product);
            // On MK_ANALYTICS_ONLY sites a quantity change is reported as an add to cart. The
            // passed event is changed in place, so the caller sees ADD_TO_CART afterwards and
            // dispatchEvent uses that action's label. The PRODUCTS_TAG from CartTracker also stops
            // the "&&products" string below from being added.
            if (paramNames.containsKey(AnalyticsParam.MK_ANALYTICS_ONLY) && event.getAction() == AnalyticsEvent.CART_QUANTITY) {
                event.setAction(AnalyticsEvent.ADD_TO_CART);

                CartTracker cartTracker = new CartTracker();
                params.put(AnalyticsParam.PRODUCTS_TAG, cartTracker.buildProductParams(product, product.getQuantity(), product.getStoreId(), false, null));
            }
            switch (event.getAction()) {
                case ADD_TO_CART:
                    eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_ADD));
                    params.put(AnalyticsParam.PAGE_NAME, "PRODUCT_DETAIL");

                    // Only the first cart event in the process gets "scOpen, scAdd"; every later
                    // add gets "scAdd".
                    String addEvent = "scAdd";
                    if (scOpenPending) {
                        scOpenPending = false;
                        addEvent = "scOpen, scAdd";
                    }
                    adobeLabel = addEvent;

                    params.put(AnalyticsVariable.ADD_TO_CART_TYPE, "product detail");
                    // The page name must be present here, since get on an absent Optional throws.
                    params.put(AnalyticsVariable.ADD_TO_CART_LOCATION, event.getPageName().get());
                    params.put(AnalyticsVariable.APP_TYPE_ORDER_CONFIRM, "app:ecommerce");
                    params.put(AnalyticsVariable.PAGENAME_VAR, "Shopping Cart");

                    // The bundle id is attached only when it is non-empty.
                    if (product.getProductBundleId() != null && !product.getProductBundleId().isEmpty()) {
                        params.put(AnalyticsVariable.BUNDLE_ID, product.getProductBundleId());
                    }

                    if (!params.containsKey(AnalyticsParam.PRODUCTS_TAG)) {
                        params.put(keyPrefix + "products", buildProductString(products));
                    }
                    break;
                case REMOVE_FROM_CART:
                    eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_REMOVE));

                    String removeEvent = "scRemove";
                    if (scOpenPending) {
                        scOpenPending = false;
                        removeEvent = "scOpen, scRemove";
                        params.put(AnalyticsVariable.MUSIC_PLAYER_STATE, PlayerActivity.getPlayerState(CalvaFenApplication.getInstance()));
                    }
                    adobeLabel = removeEvent;
                    List<Product2> removeProducts = new ArrayList<>();
                    removeProducts.add(product);
                    params.put(AnalyticsParam.PRODUCTS_TAG, buildProductString(removeProducts));
                    break;
                case DETAIL:
                    // A recommended product, when given, adds its id as PRODUCTID_RECOMMENDED
                    // alongside the detail view; FIND_IN_STORE below does the same.
                    eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_DETAIL));
                    params.put(AnalyticsParam.PAGE_NAME, "PRODUCT_DETAIL");
                    if (recommendedProduct != null) {
                        params.put(AnalyticsParam.PRODUCTID_RECOMMENDED, recommendedProduct.getProductID());
                    }
                    adobeLabel = "event3,prodView";
                    break;
                case FIND_IN_STORE:
                    params.put(AnalyticsParam.PAGE_NAME, "PRODUCT_DETAIL");
                    if (recommendedProduct != null) {
                        params.put(AnalyticsParam.PRODUCTID_RECOMMENDED, recommendedProduct.getProductID());
                    }
                    adobeLabel = "event99";
                    break;
                // Wishlist actions set no adobeLabel, so the events and ACTIONNAME entries below
                // are skipped for them on the non-Tealium path.
                case ADD_TO_WISHLIST:
                case REMOVE_FROM_WISHLIST:
                    List<Product2> wishlistProducts = new ArrayList<>();
                    wishlistProducts.add(product);
                    params.put(AnalyticsParam.PRODUCTS_TAG, buildProductString(wishlistProducts));
                    break;
                default:
                    // Any other PRODUCT action falls back to the action's own event name as the
                    // label.
                    adobeLabel = event.getAction().getEventName();
                    break;
            }
        }

        // Google receives the builder's map, with the product and any product action set in the
        // switch.
        if (googleEnabled) {
            dispatchEvent(event, null, eventBuilder.build(), null, null);
        } else {
            if (product.getName() != null && product.getName().length() > 0) {
                params.put(AnalyticsParam.PRODUCT_NAME_PDP, product.getName());
            }
            // Tealium uses the action's enum name, not adobeLabel, for both events and ACTIONNAME.
            // The product goes out as parallel lists via addSingleProduct, and since no Tealium
            // event name is passed, dispatchEvent also uses the enum name.
            if (tealiumEnabled) {
                if (event.getPageName().isPresent()) {
                    // PAGE_NAMES may have no entry for the page, in which case both category
                    // values are null.
                    params.put(AnalyticsParam.PAGE_CATEGORY, PageNames.PAGE_NAMES.get(event.getPageName().get()));
                    params.put(AnalyticsParam.PAGE_NAME_TYPE, PageNames.PAGE_NAMES.get(event.getPageName().get()));
                    params.put(AnalyticsParam.PAGE_NAME, event.getPageName().get());
                }
                params.put(keyPrefix + "events", event.getAction().name());
                params.put(AnalyticsParam.ACTIONNAME, event.getAction().name());
                addSingleProduct(params, product);
                dispatchEvent(event, params, null, null, null);
            } else {
                // Adobe, or no back end at all: the label is written under the raw events key and
                // ACTIONNAME only when it is non-empty.
                if (!adobeLabel.isEmpty()) {
                    params.put(keyPrefix + "events", adobeLabel);
                    params.put(AnalyticsParam.ACTIONNAME, adobeLabel);
                }

                params.put(AnalyticsVariable.MUSIC_PLAYER_STATE, PlayerActivity.getPlayerState(CalvaFenApplication.getInstance()));
                params.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, PlayerActivity.getClientId());
                // EVENTS_TAG is removed so that the events list mapKeys later builds starts from
                // the configured label alone.
                if (params.get(AnalyticsParam.EVENTS_TAG) != null) {
                    params.remove(AnalyticsParam.EVENTS_TAG);
                }

                trackWithBase(event, params);
            }
        }
    }

    /**
     * The literal "&&products" string key is removed so that any product string set earlier is not
     * sent alongside the per-field lists.
     */
    private void addSingleProduct(Map<Object, Object> params, Product2 product) {
        params.remove("&&products");
        List<Product2> products = new ArrayList<>();
        products.add(product);
        addProductParams(params, products);
    }

    @Override
    public void trackProducts(List<Product2> products) {
        // Cart views always report the page "CART" with the VIEW_CART action.
        TrackingEvent event = new TrackingEvent("CART", EventType.NAVIGATION, AnalyticsEvent.VIEW_CART, "", 0);
        HitBuilders.EventBuilder eventBuilder = buildEventBuilder(event);

        // Each cart price is cut to whole units by longValue before it is multiplied, for example
        // 19.99 with quantity 2 gives 19 × 2 = 38. The total becomes the value of checkout step 1.
        long cartAmount = 0;
        for (int i = 0; i < products.size(); i++) {
            Product2 product = products.get(i);
            eventBuilder.addProduct(toGoogleProduct(product).setQuantity(product.getQuantity()));
            cartAmount += product.getCartPriceBigDecimal().longValue() * product.getQuantity();
        }
        eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_CHECKOUT).setCheckoutStep(1))
                .setValue(cartAmount);

        if (googleEnabled) {
            dispatchEvent(event, null, eventBuilder.build(), null, null);
        } else {
            // The Adobe and Tealium blocks are separate ifs, but the constructor never enables
            // both, so at most one of them runs and consumes scOpenPending.
            if (adobeEnabled) {
                Map<Object, Object> extraParams;
                Map<Object, Object> params = new HashMap<>();

                extraParams = buildBaseParams(event.getPageName().get(), params);
                String adobeLabel = "scView";
                if (scOpenPending) {
                    scOpenPending = false;
                    adobeLabel = "scOpen,scView";
                }

                extraParams.put(AnalyticsVariable.MUSIC_PLAYER_STATE, PlayerActivity.getPlayerState(CalvaFenApplication.getInstance()));
                extraParams.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, PlayerActivity.getClientId());
                // The label itself is also added as a String key with the value 1; mapKeys passes
                // String keys through unchanged.
                extraParams.put(adobeLabel, 1);
                String productString = buildProductString(products);

                extraParams.put(keyPrefix + "events", adobeLabel);
                extraParams.put(keyPrefix + "products", productString);
                extraParams.put(AnalyticsParam.ACTIONNAME, adobeLabel);
                extraParams.put(AnalyticsParam.PRODUCTS_TAG, buildProductString(products));
                if (event.getPageName().isPresent()) {
                    extraParams.put(AnalyticsParam.PAGE_NAME, event.getPageName().get());
                }

                // These fixed "Shopping Cart" values overwrite the page-name defaults that
                // buildBaseParams put under the same keys.
                extraParams.put(AnalyticsParam.CATEGORY_PROP1, "Shopping Cart");
                extraParams.put(AnalyticsParam.CATEGORY_PROP2, "Shopping Cart");
                extraParams.put(AnalyticsParam.CATEGORY_PROP3, "Shopping Cart");
                extraParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "Shopping Cart");
                extraParams.put(AnalyticsVariable.PAGENAME_VAR, "Shopping Cart");
                // With no Adobe label passed, dispatchEvent uses VIEW_CART's configured label as
                // the trackAction name and merges it into the events list.
                dispatchEvent(event, extraParams, null, null, null);
            }

            if (tealiumEnabled) {
                // Tealium uses its own names: "CartView", or "CartOpen,CartView" for the first
                // cart event. The label is passed to dispatchEvent as the Tealium event name.
                String tealiumLabel = "CartView";
                if (scOpenPending) {
                    tealiumLabel = "CartOpen,CartView";
                    scOpenPending = false;
                }

                Map<Object, Object> params = new HashMap<>();
                params = buildBaseParams(event.getPageName().get(), params);
                params.put(AnalyticsParam.EVENTS, tealiumLabel);
                if (event.getPageName().isPresent()) {
                    params.put(AnalyticsParam.PAGE_NAME, event.getPageName().get());
                }

                addProductParams(params, products);
                dispatchEvent(event, params, null, tealiumLabel, null);
            }
        }
    }

    @Override
    public void trackProductsWithFlag(List<Product2> products, Boolean fromAndroidPay) {
        // Checkout reports the page "CHECKOUT" with PROCEED_TO_CHECKOUT; under Google it becomes
        // checkout step 2.
        TrackingEvent event = new TrackingEvent("CHECKOUT", EventType.NAVIGATION, AnalyticsEvent.PROCEED_TO_CHECKOUT, "", 0);
        if (googleEnabled) {
            HitBuilders.EventBuilder eventBuilder = buildEventBuilder(event);

            // Same whole-unit cart total as trackProducts: each price is truncated by longValue,
            // then multiplied by its quantity.
            long cartAmount = 0;
            for (int i = 0; i < products.size(); i++) {
                Product2 product = products.get(i);
                eventBuilder.addProduct(toGoogleProduct(product).setQuantity(product.getQuantity()));
                cartAmount += product.getCartPriceBigDecimal().longValue() * product.getQuantity();
            }
            eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_CHECKOUT).setCheckoutStep(2))
                    .setValue(cartAmount);

            dispatchEvent(event, null, eventBuilder.build(), null, null);
        } else {
            String productString = buildProductString(products);
            Map<Object, Object> eventParams = new HashMap<>();
            // The empty PAGENAME_VAR placeholder makes buildBaseParams leave the page name
            // variable out of the result.
            eventParams.put(AnalyticsVariable.PAGENAME_VAR, "");
            Map<Object, Object> params = buildBaseParams(event.getPageName().get(), eventParams);
            params.put(AnalyticsParam.PAGE_NAME, "CHECKOUT");

            // fromAndroidPay is unboxed here, so it must not be null.
            if (fromAndroidPay) {
                params.put(AnalyticsVariable.PAYMENT_MODE, "Android Pay");

            } else {
                params.put(AnalyticsVariable.PAYMENT_MODE, "Card");
            }

            // Tealium takes the payment type from ShoppingCart and uses "Checkout" both as the
            // events value and as the Tealium event name.
            if (tealiumEnabled) {
                params.put(AnalyticsVariable.ORDER_PAYMENT_TYPE, ShoppingCart.orderPaymentType);
                params.put(keyPrefix + "events", "Checkout");
                addProductParams(params, products);
                dispatchEvent(event, params, null, "Checkout", null);
            } else if (adobeEnabled) {
                // Adobe drops the three category props and sends the action under the name
                // "scCheckout". With neither Adobe nor Tealium active, nothing is sent.
                params.put(keyPrefix + "events", "event8,scCheckout");
                params.put(keyPrefix + "products", productString);
                params.remove(AnalyticsParam.CATEGORY_PROP1);
                params.remove(AnalyticsParam.CATEGORY_PROP2);
                params.remove(AnalyticsParam.CATEGORY_PROP3);
                params.put(AnalyticsVariable.MUSIC_PLAYER_STATE, PlayerActivity.getPlayerState(CalvaFenApplication.getInstance()));
                params.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, PlayerActivity.getClientId());
                dispatchEvent(event, params, null, null, "scCheckout");
            }
        }

    }

    @Override
    public void trackOrder(List<Product2> products, String orderId, BigDecimal total, BigDecimal tax, BigDecimal shipping, Boolean fromAndroidPay, CustomerAddressModel customerAddress, String shippingOption) {
        // Orders report PLACE_ORDER on the CHECKOUT page.
        TrackingEvent checkoutEvent = new TrackingEvent("CHECKOUT", EventType.NAVIGATION, AnalyticsEvent.PLACE_ORDER, "", 0);
        if (googleEnabled) {
            HitBuilders.EventBuilder eventBuilder = buildEventBuilder(checkoutEvent);
            long cartAmount = 0;
            for (int i = 0; i < products.size(); i++) {
                Product2 product = products.get(i);
                eventBuilder.addProduct(toGoogleProduct(product).setQuantity(product.getQuantity()));
                cartAmount += product.getCartPriceBigDecimal().longValue() * product.getQuantity();
            }
            // Checkout step 3 carries revenue, shipping, tax and order id from the arguments, so
            // total, shipping and tax must be non-null on this path. The final true makes
            // dispatchEvent call trackUserAttribute on the TrackerManager.
            eventBuilder.setProductAction(new ProductAction(ProductAction.ACTION_CHECKOUT)
                    .setCheckoutStep(3)
                            .setTransactionRevenue(total.doubleValue())
                                    .setTransactionShipping(shipping.doubleValue())
                                    .setTransactionId(orderId)
                                    .setTransactionTax(tax.doubleValue()))
                    .setValue(cartAmount);

            dispatchEvent(checkoutEvent, null, eventBuilder.build(), null, null, true);
        } else {
            // Discount and applied gift card total stay zero when there is no cart response.
            BigDecimal discount = new BigDecimal(BigInteger.ZERO);
            BigDecimal giftCardsApplied = new BigDecimal(BigInteger.ZERO);

            if (ShoppingCart.getCartResponse() != null) {
                discount = ShoppingCart.getCartResponse().getDiscount();
                giftCardsApplied = ShoppingCart.getCartResponse().getGiftCardAppliedTotal();
            }

            trackPurchase("purchase", products, total, tax, shipping, orderId, discount, giftCardsApplied, fromAndroidPay, customerAddress, shippingOption);
        }
    }

    /**
     * Builds one purchase payload for Adobe or for Tealium; the constructor never enables both.
     * initialPurchase becomes the Adobe action name on the first path and the Tealium event name
     * on the second.
     */
    private void trackPurchase(String initialPurchase, List<Product2> products, BigDecimal total, BigDecimal tax, BigDecimal shipping, String orderId, BigDecimal discount, BigDecimal giftCardsApplied, Boolean fromAndroidPay, CustomerAddressModel customerAddress, String shippingOption) {
        
        if(!adobeEnabled && !tealiumEnabled) {
            return;
        }
            
        Map<Object, Object> eventParams = new HashMap<>();
        // The empty PAGENAME_VAR placeholder keeps the page name variable out of the base params.
        eventParams.put(AnalyticsVariable.PAGENAME_VAR, "");

        Map<Object, Object> params;
        // MK_ANALYTICS_ONLY sites report the order on ORDER_RECEIPT, all others on CHECKOUT.
        if (paramNames.containsKey(AnalyticsParam.MK_ANALYTICS_ONLY)) {
            params = buildBaseParams("ORDER_RECEIPT", eventParams);
        } else {
            params = buildBaseParams("CHECKOUT", eventParams);
        }

        if (adobeEnabled) {
            // adobeLabel collects event names, and addtionalCuredSettings collects "eventN=value"
            // entries joined by '|'; they are appended after the product string. Example: discount
            // -5.00 and tax 2.50 with no shipping give "purchase,event80,event83" and
            // "event80=5.0|event83=2.50".
            String adobeLabel = "purchase";

            String addtionalCuredSettings = "";
            // A zero discount is skipped, and a non-zero one is sent as its absolute value.
            if (discount != null && discount.doubleValue() != 0.0) {
                params.put(AnalyticsParam.DISCOUNT, Math.abs(discount.doubleValue()));
                addtionalCuredSettings = addtionalCuredSettings + "event80=" + Math.abs(discount.doubleValue());
                adobeLabel = adobeLabel + ",event80";
            }
            if (giftCardsApplied != null && giftCardsApplied.doubleValue() != 0.0) {
                params.put(AnalyticsParam.GIFT_CARD_TOTAL, Math.abs(giftCardsApplied.doubleValue()));
                addtionalCuredSettings = addtionalCuredSettings + "|event81=" + Math.abs(giftCardsApplied.doubleValue());
                adobeLabel = adobeLabel + ",event81";
            }
            if (shipping != null) {
                params.put(AnalyticsParam.SHIPPING_TOTAL, shipping);
                addtionalCuredSettings = addtionalCuredSettings + "|event82=" + shipping;
                adobeLabel = adobeLabel + ",event82";
            }
            if (tax != null) {
                params.put(AnalyticsParam.TAX_TOTAL, tax);
                addtionalCuredSettings = addtionalCuredSettings + "|event83=" + tax;
                adobeLabel = adobeLabel + ",event83";
            }

            String tempCouponCodes = "";
            // Coupon codes are joined with ':' and the trailing colon is removed, so ["A","B"]
            // becomes "A:B".
            if (ShoppingCart.getCouponCodes().size() > 0) {
                for (String couponCode : ShoppingCart.getCouponCodes()) {
                    tempCouponCodes = tempCouponCodes + couponCode + ":";
                }
                if (tempCouponCodes != null && tempCouponCodes.length() > 0) {
                    tempCouponCodes = tempCouponCodes.substring(0, tempCouponCodes.length() - 1);
                }
                params.put(AnalyticsParam.COUPONS, tempCouponCodes);
                addtionalCuredSettings = addtionalCuredSettings + "|event84=" + tempCouponCodes;
                adobeLabel = adobeLabel + ",event84";
                params.put(AnalyticsVariable.COUPONS, tempCouponCodes);
            }
            String tempGiftCards = "";
            // Gift card numbers are joined the same way, and their settings entry ends with ';'.
            if (ShoppingCart.getGiftCards().size() > 0) {
                for (GiftCard giftCard : ShoppingCart.getGiftCards()) {
                    tempGiftCards = tempGiftCards + giftCard.getCardNum() + ":";
                }
                if (tempGiftCards != null && tempGiftCards.length() > 0) {
                    tempGiftCards = tempGiftCards.substring(0, tempGiftCards.length() - 1);
                }
                params.put(AnalyticsParam.GIFTCARDS, tempGiftCards);
                addtionalCuredSettings = addtionalCuredSettings + "|event85=" + tempGiftCards + ";";
                adobeLabel = adobeLabel + ",event85";
            }
            // A gift message adds event86 to the label but no value entry to the settings.
            if (GiftMessageManager.getGiftMessage() != null && !GiftMessageManager.getGiftMessage().isEmpty()) {
                params.put(AnalyticsParam.GIFT_MESSAGE, GiftMessageManager.getGiftMessage());
                adobeLabel = adobeLabel + ",event86";
            }
            if (ShoppingCart.getRewardApplied() != null && ShoppingCart.getRewardApplied().doubleValue() > 0) {
                params.put(AnalyticsParam.REWARDS_TOTAL, ShoppingCart.getRewardApplied());
                addtionalCuredSettings = addtionalCuredSettings + "|event87=" + ShoppingCart.getRewardApplied();
                adobeLabel = adobeLabel + ",event87";
            }
            String tempRewards = "";
            // Empty reward ids are skipped and the trailing colon stays, so "R1:R2:". event88 is
            // added whenever the list is non-empty, even if every id is empty.
            if (ShoppingCart.getDollarRewards().size() > 0) {
                for (DollarReward dollarReward : ShoppingCart.getDollarRewards()) {
                    if (!dollarReward.getRewardId().isEmpty()) {
                        tempRewards = tempRewards + dollarReward.getRewardId() + ":";
                    }
                }
                params.put(AnalyticsParam.REWARDS, tempRewards);
                addtionalCuredSettings = addtionalCuredSettings + "|event88=" + tempRewards;
                adobeLabel = adobeLabel + ",event88";
            }
            // The raw events key is set only when the site has no mapped name for EVENTS_TAG.
            if (paramNames.get(AnalyticsParam.EVENTS_TAG) == null) {
                params.put(keyPrefix + "events", adobeLabel);
            }

            if(fromAndroidPay) {
                params.put(AnalyticsVariable.PAYMENT_MODE, "Android Pay");

            } else {
                params.put(AnalyticsVariable.PAYMENT_MODE, "Card");
            }

            // The product string is followed by ",;;;;" and the settings; RAW_PRODUCT below gets
            // the same value.
            params.put(keyPrefix + "products", buildProductString(products) + ",;;;;" + addtionalCuredSettings);
            params.put(AnalyticsParam.ACTION, "purchase");
            params.put(AnalyticsParam.ACTIONNAME, "purchase");
            params.put(AnalyticsParam.PLACE_ORDER, 1);

            if (orderId != null) {
                params.put(AnalyticsVariable.ORDER_ID_VALUE, orderId);
                params.put(AnalyticsParam.TRANSACTION_ID, orderId);
                params.put(AnalyticsParam.PURCHASE_ID, orderId);
            }

            if (orderId != null) {
                params.put(AnalyticsVariable.ORDER_ID, orderId);
            }

            if (customerAddress != null) {
                params.put(AnalyticsVariable.STATE, customerAddress.getState());
                params.put(AnalyticsVariable.ZIP_CODE, customerAddress.getPostalCode());
                params.put(AnalyticsParam.STATE, customerAddress.getState());
                params.put(AnalyticsParam.ZIP_CODE, customerAddress.getPostalCode());
            }
            if (shippingOption != null) {
                params.put(AnalyticsVariable.SHIPPING_OPTION, shippingOption);
            }

            params.put(AnalyticsVariable.MUSIC_PLAYER_STATE, PlayerActivity.getPlayerState(CalvaFenApplication.getInstance()));
            params.put(AnalyticsVariable.MUSIC_PLAYER_CLIENT_ID, PlayerActivity.getClientId());
            params.put(AnalyticsParam.RAW_PRODUCT, buildProductString(products) + ",;;;;" + addtionalCuredSettings);
            params.put(AnalyticsParam.PAGE_NAME, "CHECKOUT");

            Integer eventCount = 0;
            BigDecimal totalDiscount = BigDecimal.ZERO;
            // MK_ANALYTICS_ONLY sites replace the generic product string and events list with
            // their own per-product format.
            if (paramNames.containsKey(AnalyticsParam.MK_ANALYTICS_ONLY)) {
                String eventPart = "purchase,";
                StringBuilder stringBuilder = new StringBuilder();

                String rawProductPart;
                for (Product2 product2 : products) {
                    // Each product entry holds the key for its id, quantity and line total,
                    // followed by fixed eVar flags for the channel, for pickup versus shipping
                    // (chosen by the store id), and for price state.
                    stringBuilder.append(QueuedTracker.buildKey(product2.getProductID(), product2.getQuantity(), product2.getCartPriceBigDecimal().doubleValue() * product2.getQuantity())).append(";;eVar36=app:ecommerce|");
                    if (product2.getStoreId() != null) {
                        stringBuilder.append("eVar56=pick up in store|");
                    } else {
                        stringBuilder.append("eVar56=shipping address|");
                    }

                    // For discounted products, eventCount adds the quantity but totalDiscount adds
                    // only the unit cart price. Two marked-down units at 10.00 give event61=2 and
                    // event60=10.00.
                    if (product2.hasDiscount()) {
                        stringBuilder.append("eVar63=marked down").append(',');
                        eventCount = eventCount + product2.getQuantity();
                        totalDiscount = totalDiscount.add(product2.getCartPriceBigDecimal());
                    } else {
                        stringBuilder.append("eVar63=full price").append(',');
                    }
                }
                stringBuilder.append(";;;;");
                if (discount != null && BigDecimal.ZERO.compareTo(discount) != 0) {
                    stringBuilder.append("event12=").append(formatDecimal(new BigDecimal(Math.abs(discount.doubleValue())), 2)).append("|");
                    eventPart = eventPart + "event12,";
                }
                if (tax != null && BigDecimal.ZERO.compareTo(tax) != 0) {
                    stringBuilder.append("event13=").append(formatDecimal(tax, 2)).append("|");
                    eventPart = eventPart + "event13,";
                }
                // totalDiscount and eventCount are never null, so event60, event271 and event61
                // are always appended, and eventPart always ends with "event61".
                if (totalDiscount != null) {
                    stringBuilder.append("event60=").append(formatDecimal(totalDiscount, 2)).append("|event271=").append(formatDecimal(totalDiscount, 2)).append("|");
                    eventPart = eventPart + "event60,event271,";
                }
                if (eventCount != null) {
                    stringBuilder.append("event61=").append(eventCount).append("|");
                    eventPart = eventPart + "event61";
                }
                // The site's mapped products key is removed when present as a String key, so the
                // PRODUCTS_TAG value below, which mapKeys renames to that same name, is the only
                // one sent.
                String key = paramNames.get(AnalyticsParam.PRODUCTS_TAG);
                if (key != null && params.containsKey(key)) {
                    params.remove(key);
                }
                params.put(AnalyticsParam.EVENTS_TAG, eventPart);
                rawProductPart = stringBuilder.toString();
                // The last entry always ends with '|', which is trimmed. Example tail:
                // ";;;;event13=1.60|event60=10.00|event271=10.00|event61=2".
                if ("|".equalsIgnoreCase(rawProductPart.substring(rawProductPart.length() - 1, rawProductPart.length()))) {
                    rawProductPart = rawProductPart.substring(0, rawProductPart.length() - 1);
                }

                params.put(AnalyticsParam.PRODUCTS_TAG, rawProductPart);
            }

            // A fresh event with only the PLACE_ORDER action is dispatched, so PLACE_ORDER's label
            // gates the send and is merged into the events list.
            TrackingEvent purchaseEvent = new TrackingEvent(null, null, AnalyticsEvent.PLACE_ORDER, null, 0);

            dispatchEvent(purchaseEvent, params, null, null, initialPurchase, true);
        }

        if (tealiumEnabled) {
            // The receipt values are cleared before rebuilding, so a later ORDER_RECEIPT page view
            // carries only this order.
            CalvaFenApplication.receiptAnalyticsParams.clear();
            if (discount != null) {
                // formatDouble truncates to two decimals, for example 12.345 becomes 12.34.
                params.put(AnalyticsVariable.ORDER_DISCOUNT, formatDouble(discount.doubleValue()));
            }
            if (giftCardsApplied != null) {
                params.put(AnalyticsVariable.ORDER_GIFTCARD_APPLIED, formatDouble(giftCardsApplied.doubleValue()));
            }
            if (shipping != null) {
                params.put(AnalyticsVariable.ORDER_SHIPPING, formatDouble(shipping.doubleValue()));
            }
            if (tax != null) {
                params.put(AnalyticsVariable.ORDER_TAX, formatDouble(tax.doubleValue()));
            }

            // Tealium joins coupons with ',' and keeps the trailing comma, so "A,B,".
            String tempCouponCodes = "";
            if (ShoppingCart.getCouponCodes().size() > 0) {
                for (String couponCode : ShoppingCart.getCouponCodes()) {
                    tempCouponCodes = tempCouponCodes + couponCode + ",";
                }
                params.put(AnalyticsVariable.ORDER_COUPONS, tempCouponCodes);
                params.put(AnalyticsVariable.COUPONS, tempCouponCodes);
            }
            String tempGiftCards = "";
            if (ShoppingCart.getGiftCards().size() > 0) {
                for (GiftCard giftCard : ShoppingCart.getGiftCards()) {
                    tempGiftCards = tempGiftCards + giftCard.getCardNum() + ",";
                }
                // A non-empty gift card list replaces the formatted applied amount stored under
                // this same key above.
                params.put(AnalyticsVariable.ORDER_GIFTCARD_APPLIED, tempGiftCards);
            }
            if (GiftMessageManager.getGiftMessage() != null && !GiftMessageManager.getGiftMessage().isEmpty()) {
                params.put(AnalyticsVariable.ORDER_GIFTMESSAGE, GiftMessageManager.getGiftMessage());
            }
            if (ShoppingCart.getRewardApplied() != null) {
                params.put(AnalyticsVariable.ORDER_REWARD_TOTAL, formatDouble(ShoppingCart.getRewardApplied().doubleValue()));
            }
            String tempRewards = "";
            if (ShoppingCart.getDollarRewards().size() > 0) {
                for (DollarReward dollarReward : ShoppingCart.getDollarRewards()) {
                    if (!dollarReward.getRewardId().isEmpty()) {
                        tempRewards = tempRewards + dollarReward.getRewardId() + ":";
                    }
                }
                params.put(AnalyticsVariable.ORDER_REWARDS, tempRewards);
            }

            params.put(AnalyticsVariable.ORDER_PAYMENT_TYPE, ShoppingCart.orderPaymentType);
            // ShoppingCart.shippingMethod must be non-null here.
            params.put(AnalyticsVariable.ORDER_SHIPPING_METHOD, ShoppingCart.shippingMethod.getName());
            if (ShoppingCart.storePickupMode) {
                params.put(AnalyticsVariable.ORDER_SHIPPING_DESTINATION, "ShiptoStore");
            } else {
                params.put(AnalyticsVariable.ORDER_SHIPPING_DESTINATION, "ShiptoHome");
            }

            params.put(AnalyticsVariable.ORDER_CURRENCY, CalvaFenApplication.getCurrencyCode());

            if (orderId != null) {
                params.put(AnalyticsVariable.ORDER_ID, orderId);
                params.put(AnalyticsVariable.ORDER_ID_VALUE, orderId);
            }

            params.put(AnalyticsVariable.ORDER_TOTAL, formatDouble(total.doubleValue()));
            // The subtotal is total minus shipping minus tax, so 50.00, 5.00 and 3.00 give "42.0";
            // all three must be non-null.
            params.put(AnalyticsVariable.ORDER_SUBTOTAL, formatDouble(total.doubleValue() - shipping.doubleValue() - tax.doubleValue()));
            // addCustomerParams reads ShoppingCart.customerAddress, which must be non-null.
            addProductParams(params, products);
            addCustomerParams(params);

            // The snapshot, taken through mapKeys with PLACE_ORDER, already holds the merged
            // events list. The PAGE_NAME and ACTION writes below reach only the purchase event,
            // not the stored receipt values.
            CalvaFenApplication.receiptAnalyticsParams.putAll(mapKeys(AnalyticsEvent.PLACE_ORDER, params, false));
            params.put(AnalyticsParam.PAGE_NAME, "CHECKOUT");
            params.put(AnalyticsParam.ACTION, "purchase");

            TrackingEvent purchaseEvent = new TrackingEvent(null, null, AnalyticsEvent.PLACE_ORDER, null, 0);
            dispatchEvent(purchaseEvent, params, null, initialPurchase, null, true);
        }
    }

    /**
     * CEILING rounds toward positive infinity, so 2.341 at scale 2 gives "2.35" and -2.349 gives
     * "-2.34".
     */
    public static String formatDecimal(BigDecimal input, int scale) {
        return input.setScale(scale, RoundingMode.CEILING).toString();
    }

    /**
     * Returns a new map of session, device and page values. inputParams is read only to decide
     * which defaults to skip, and empty-string placeholders are removed from it, so callers merge
     * the two maps themselves. An empty placeholder suppresses a key entirely.
     */
    private Map<Object, Object> buildBaseParams(String screenName, Map<Object, Object> inputParams) {
        Map<Object, Object> params = new HashMap<>();

        // CLIENTID is added only when the installation id is non-null.
        String installationId = DeviceRegistrar.getInstallationId();
        if (installationId != null) {
            params.put(AnalyticsVariable.CLIENTID, installationId);
        }

        if (adobeEnabled) {
            // The visitor and marketing cloud ids are added only when Adobe is the active back
            // end.
            params.put(AnalyticsVariable.ADOBE_VISITOR_ID, CalvaFenApplication.getInstance().adobeVisitorId);
            params.put(AnalyticsVariable.MKTG_CLOUD_ID, Visitor.getMarketingCloudId());
        }


        if (CalvaFenApplication.currentNotification != null) {
            params.put(AnalyticsVariable.NOTIFICATION_TITLE, CalvaFenApplication.currentNotification.getTitle());
        }

        // On deep-link opens, the whole referring JSON is sent as the attribution URL. The
        // campaign value joins "~campaign" and "~tags", so campaign "c1" with tags ["t"] ends in
        // ":c1:[\"t\"]"; missing tags leave that part empty.
        if  (CalvaFenApplication.openedFromDeepLink) {
            params.put(AnalyticsVariable.EMAIL_ATTRIBUTION_URL, CalvaFenApplication.branchReferringParams.toString());
            params.put(AnalyticsParam.EMAIL_ATTRIBUTION_URL, CalvaFenApplication.branchReferringParams.toString());

            String campaign = CalvaFenApplication.branchReferringParams.optString("~campaign","");

            JSONArray tags = CalvaFenApplication.branchReferringParams.optJSONArray("~tags");
            String tagsString = "";
            if (tags != null) {
                tagsString = tags.toString();
            }
            params.put(AnalyticsVariable.EMAIL_ATTRIBUTION_CAMPAIGN, "Branch:Campaign:"+campaign+":"+tagsString);
            params.put(AnalyticsParam.EMAIL_ATTRIBUTION_CAMPAIGN, "Branch:Campaign:"+campaign+":"+tagsString);
        }

        if (screenName != null) {
            String pageCategory;
            String pageName;
            // Prefixed screens split into page name and category: "PRODUCT_DETAIL:Blue Shirt"
            // gives the page name "Blue Shirt" with the PRODUCT_DETAIL category. replace removes
            // every occurrence of the prefix, not just the leading one.
            if (screenName.startsWith("PRODUCT_DETAIL:")) {
                pageName = screenName.replace("PRODUCT_DETAIL:", "");
                pageCategory = PageNames.PAGE_NAMES.get("PRODUCT_DETAIL");
            } else if (screenName.startsWith("WEB:")) {
                pageName = screenName.replace("WEB:", "");
                pageCategory = PageNames.PAGE_NAMES.get("WEB");
            }
            else if (screenName.startsWith("SEARCH:")) {
                pageName = screenName.replace("SEARCH:", "");
                pageCategory = PageNames.PAGE_NAMES.get("SEARCH");
            }
            else {
                // A screen with no PAGE_NAMES entry is filed under the HOME category while keeping
                // its own name.
                pageCategory = PageNames.PAGE_NAMES.get(screenName);
                if (pageCategory == null) {
                    pageCategory = PageNames.PAGE_NAMES.get("HOME");
                }
                pageName = screenName;
            }

            // MK_ANALYTICS_ONLY sites replace the page name with the PAGE_NAMES value whenever the
            // exact screen name has one.
            if (paramNames.containsKey(AnalyticsParam.MK_ANALYTICS_ONLY) && PageNames.PAGE_NAMES.get(screenName) != null) {
                pageName = PageNames.PAGE_NAMES.get(screenName);
            }

            params.put(AnalyticsParam.PAGE_NAME, pageName);
            params.put(AnalyticsParam.PAGENAME, pageName);
            params.put(AnalyticsParam.PAGE_ID, pageName);

            params.put(AnalyticsParam.PAGE_CATEGORY, pageCategory);
            params.put(AnalyticsParam.PAGE_NAME_TYPE, pageCategory);
            params.put(AnalyticsParam.PAGE_TYPE, pageCategory);

            // Each category prop defaults to the page name only when the caller gave none. An
            // empty string from the caller is removed from inputParams and gets no default, so the
            // merged result has no such prop; trackProductsWithFlag and trackPurchase use this
            // mechanism for PAGENAME_VAR.
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP1) == null) {
                params.put(AnalyticsParam.CATEGORY_PROP1, pageName);
            }
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP1) != null) {
                if (inputParams.get(AnalyticsParam.CATEGORY_PROP1) instanceof String && ((String) inputParams.get(AnalyticsParam.CATEGORY_PROP1)).isEmpty()) {
                    inputParams.remove(AnalyticsParam.CATEGORY_PROP1);
                }
            }
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP2) == null) {
                params.put(AnalyticsParam.CATEGORY_PROP2, pageName);
            }
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP2) != null) {
                if (inputParams.get(AnalyticsParam.CATEGORY_PROP2) instanceof String && ((String) inputParams.get(AnalyticsParam.CATEGORY_PROP2)).isEmpty()) {
                    inputParams.remove(AnalyticsParam.CATEGORY_PROP2);
                }
            }
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP3) == null) {
                params.put(AnalyticsParam.CATEGORY_PROP3, pageName);
            }
            if (inputParams.get(AnalyticsParam.CATEGORY_PROP3) != null) {
                if (inputParams.get(AnalyticsParam.CATEGORY_PROP3) instanceof String && ((String) inputParams.get(AnalyticsParam.CATEGORY_PROP3)).isEmpty()) {
                    inputParams.remove(AnalyticsParam.CATEGORY_PROP3);
                }
            }

            // A caller-supplied category value is kept. Otherwise siteVariables is looked up by
            // the raw screen name, with the page name as fallback.
            if (inputParams.get(AnalyticsParam.PAGE_CATEGORY_VALUE) == null) {
                String category = siteVariables.get(screenName);
                if (category != null) {
                    params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, category);
                } else {
                    params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, pageName);
                }
            }
            if (inputParams.get(AnalyticsVariable.PAGENAME_VAR) == null) {
                params.put(AnalyticsVariable.PAGENAME_VAR, pageName);
            }
        }

        // Runs even when the screen name is null, so an empty PAGENAME_VAR placeholder always
        // removes the variable from both maps.
        if (inputParams.get(AnalyticsVariable.PAGENAME_VAR) != null) {
            if (inputParams.get(AnalyticsVariable.PAGENAME_VAR) instanceof String && ((String) inputParams.get(AnalyticsVariable.PAGENAME_VAR)).isEmpty()) {
                inputParams.remove(AnalyticsVariable.PAGENAME_VAR);
                if (params.get(AnalyticsVariable.PAGENAME_VAR) != null) {
                    params.remove(AnalyticsVariable.PAGENAME_VAR);
                }
            }
        }

        // An empty placeholder suppresses the previous-page prop. Otherwise the previous screen is
        // sent with "SEARCH:Root Category > " stripped, and the stripped value is written back to
        // the static field.
        if (inputParams.get(AnalyticsParam.PREV_PAGEVIEW_PROP) != null) {
            if (inputParams.get(AnalyticsParam.PREV_PAGEVIEW_PROP) instanceof String && ((String) inputParams.get(AnalyticsParam.PREV_PAGEVIEW_PROP)).isEmpty()) {
                inputParams.remove(AnalyticsParam.PREV_PAGEVIEW_PROP);
            }
        } else if (inputParams.get(AnalyticsParam.PREV_PAGEVIEW_PROP) == null) {
            if (AbstractLoggingActivity.previousScreen != null) {
                if (AbstractLoggingActivity.previousScreen.contains("SEARCH:Root Category > ")) {
                    AbstractLoggingActivity.previousScreen = AbstractLoggingActivity.previousScreen.replace("SEARCH:Root Category > ", "");
                }
                params.put(AnalyticsParam.PREV_PAGEVIEW_PROP, AbstractLoggingActivity.previousScreen);
            }
        }

        params.put(AnalyticsVariable.APP_TYPE, "app:ecommerce");
        params.put(AnalyticsParam.APP_NAME,  CalvaFenApplication.getInstance().getResources().getString(R.string.app_name));
        params.put(AnalyticsParam.APP_VERSION,  CalvaFenApplication.getInstance().getAppVersionName());
        params.put(AnalyticsParam.APP_OS,  "Android");
        params.put(AnalyticsParam.COUNTRY,  CalvaFenApplication.getInstance().getRegionCode());
        params.put(AnalyticsParam.LANGUAGE,  CalvaFenApplication.getInstance().getLanguageCode());
        params.put(AnalyticsParam.CURRENCY,  CalvaFenApplication.getCurrencyCode());
        // The value includes the single quotes: it is the string 'true', not a boolean.
        params.put(AnalyticsParam.IS_MOBILE,  "'true'");
        params.put(AnalyticsParam.IPV4_ADDRESS, ApiClient.getLocalIpAddress());

        Context context = CalvaFenApplication.getInstance().getApplicationContext();
        boolean locationEnabled = false;
        boolean geofencingEnabled = false;

        // Only fine location permission counts. Geofencing is reported on only when that
        // permission is granted and store notifications are enabled.
        int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        boolean fineLocationGranted = finePermission == PackageManager.PERMISSION_GRANTED;
        if (fineLocationGranted) {
            locationEnabled = true;
            geofencingEnabled = NotificationHelper.areStoreNotificationsEnabled();
        }
        params.put(AnalyticsVariable.LOCATION_ENABLED, locationEnabled);
        params.put(AnalyticsVariable.GEOFENCE_ENABLED, geofencingEnabled);
        params.put(AnalyticsVariable.PUSH_NOTIFICATION_ENABLED, NotificationManagerCompat.from(context).areNotificationsEnabled());
        // isRegistered true is reported as "New", false as "Repeat".
        if (CalvaFenApplication.getInstance().isRegistered()) {
            params.put(AnalyticsVariable.NEW_REPEAT_USER, "New");
        } else {
            params.put(AnalyticsVariable.NEW_REPEAT_USER, "Repeat");
        }

        // A valid session adds login state, email, customer ids and, when a loyalty profile
        // exists, its tier. Guests get only the fixed anonymous values.
        if (SessionCache.hasValidSession()) {
            params.put(AnalyticsVariable.USER_AUTHENTICATED, "true");
            params.put(AnalyticsVariable.USER_REGISTERED, "true");
            params.put(AnalyticsVariable.USER_ANONYMOUS, "false");
            params.put(AnalyticsVariable.LOGIN_STATE, "Authenticated");
            String email = LoginHelper.getEmail();
            params.put(AnalyticsParam.EMAILID_USER, email);
            if (CalvaFenApplication.getInstance().getCustomerId().isPresent()) {
                params.put(AnalyticsVariable.CUSTOMERID, CalvaFenApplication.getInstance().getCustomerId().get());
                params.put(AnalyticsVariable.CUSTOMERID2, CalvaFenApplication.getInstance().getCustomerId().get());
                params.put(AnalyticsParam.CUSTOMERID, CalvaFenApplication.getInstance().getCustomerId().get());
            }
            params.put(AnalyticsVariable.LOGGED_STATE_VAR, "Member Logged In");
            Optional<LoyaltyProfileModel> loyaltyProfile = CalvaFenApplication.getInstance().getLoyaltyProfile();
            // The loyalty profile's current tier must be non-null. USER_ID is sent only when both
            // a loyalty profile and a customer id are present.
            if (loyaltyProfile != null&&loyaltyProfile.isPresent()) {
                params.put(AnalyticsVariable.LOYALTY_TIER, loyaltyProfile.get().getCurrentTier().getName());

                if (CalvaFenApplication.getInstance().getCustomerId().isPresent()) {
                    params.put(AnalyticsVariable.USER_ID, CalvaFenApplication.getInstance().getCustomerId().get());
                }
            }
        } else {
            params.put(AnalyticsVariable.USER_AUTHENTICATED, "false");
            params.put(AnalyticsVariable.USER_REGISTERED, "false");
            params.put(AnalyticsVariable.USER_ANONYMOUS, "true");
            params.put(AnalyticsVariable.LOGGED_STATE_VAR, "Not Logged In");
            params.put(AnalyticsVariable.LOGIN_STATE, "Guest");
        }

        // equalsIgnoreCase returns false for a null screen name, so this block is skipped without
        // a check.
        if ("WISHLIST".equalsIgnoreCase(screenName)) {
            if (variableNames.containsKey(AnalyticsVariable.RR_PRODUCT_IMPRESSIONS)) {
                StringBuilder sb = new StringBuilder();
                // With two saved products P1 and P2, and A and B as the mapped impression and
                // placement names, the result is
                // ";;;;event100=0|event101=0;,wishlist;;;;event100|event101=1;A=P1|B=1,wishlist;;;;event100|event101=2;A=P2|B=2".
                int i = 1;
                int count = ProductsManager.getInstance().getSavedProducts().size();

                for (Product2 product : ProductsManager.getInstance().getSavedProducts()) {
                    if (i == 1) {
                        sb.append(";;;;event100=0|event101=0;");
                        sb.append(",wishlist;;;;event100|event101=1;");
                    }else {
                        sb.append(";;;;event100=0|event101=0;".replace("event100=0|event101=0","event100|event101=" + i));
                    }
                    sb.append(variableNames.get(AnalyticsVariable.RR_PRODUCT_IMPRESSIONS));
                    sb.append("=").append(product.getProductID());
                    sb.append("|");
                    sb.append(variableNames.get(AnalyticsVariable.RR_PRODUCT_PLACEMENT));
                    sb.append("=").append(i);
                    if (i != count) {
                        sb.append(",wishlist");
                    }
                    i++;
                }
                // An empty saved list leaves the string empty, so no wishlist entry is added.
                if (!sb.toString().isEmpty()) {
                    params.put("wishlist.products", sb.toString());
                }
            } else {
                // Sites without an impression variable get the plain product string for the saved
                // products.
                params.put("wishlist.products", buildProductString(ProductsManager.getInstance().getSavedProducts()));
            }
        }

        return params;
    }

    private String formatDouble(double amount) {
        // Truncates toward zero after scaling by 100: 12.345 gives 1234, then "12.34"; -5.678
        // gives "-5.67".
        return String.valueOf(((int) (amount * 100)) / 100.0);
    }

    /**
     * Prefers the SDK's current tracking identifier and saves it as a preference. When the SDK has
     * none, the last saved value is restored. It does nothing unless Adobe is active.
     */
    public void syncVisitorId() {
        if(adobeEnabled){
            String currentVisitorId = com.adobe.mobile.Analytics.getTrackingIdentifier();
            if (currentVisitorId != null && !currentVisitorId.isEmpty()) {
                CalvaFenApplication.getInstance().adobeVisitorId = currentVisitorId;
                AppConfig.savePreference("ADOBE_VISITOR_ID", currentVisitorId);
            } else {
                CalvaFenApplication.getInstance().adobeVisitorId = AppConfig.getPreference("ADOBE_VISITOR_ID");
            }
        }
    }

    @Override
    public void trackActivity(Activity activity) {
        // Lifecycle collection applies only to Adobe; the other back ends ignore activity starts
        // and resumes.
        if (adobeEnabled) {
            Config.collectLifecycleData(activity);
        }

    }

    @Override
    public void resume() {
        if (adobeEnabled) {
            Config.collectLifecycleData();
        }
    }

    @Override
    public void trackIntent(Context context, Intent intent) {
        // Referrer intents are passed only to the Adobe SDK.
        if(adobeEnabled) {
            com.adobe.mobile.Analytics.processReferrer(context, intent);
        }
    }

    @Override
    public void trackLink(Context context, String id) {
        // An empty or null id removes the secondary tracker, which stops all forwarding. Otherwise
        // a manager is created once and kept, and getTracker is called with the id on every call.
        if (TextUtils.isEmpty(id)) {
            trackerManager = null;
        } else {
            if (trackerManager == null) {
                trackerManager = new TrackerManager();
            }
            trackerManager.getTracker(context, id, false);
        }
    }

    private void dispatchEvent(TrackingEvent event,
                               @Nullable Map<Object, Object> params,
                               @Nullable Map<String, String> googleAnalyticsParams,
                               @Nullable String tealiumEvent,
                               @Nullable String adobeLabel) {
        // The plain overload passes false, so the TrackerManager receives trackEvent rather than
        // trackUserAttribute.
        dispatchEvent(event, params, googleAnalyticsParams, tealiumEvent, adobeLabel, false);
    }

    private void dispatchEvent(TrackingEvent event,
                               @Nullable Map<Object, Object> params,
                               @Nullable Map<String, String> googleAnalyticsParams,
                               @Nullable String tealiumEvent,
                               @Nullable String adobeLabel,
                               boolean trackUserAttr) {
        AnalyticsEvent analyticsEvent = event.getAction();
        // Any action without a configured label is dropped here, on every back end.
        if (eventLabels.get(event.getAction()) != null) {
            Map<String, Object> mappedParams = mapKeys(analyticsEvent, params, false);

            // Google sends either the prebuilt hit map or a hit built from the event; params are
            // mapped only for the TrackerManager. The label forwarded below becomes the action's
            // enum name.
            if (googleEnabled) {
                adobeLabel = event.getAction().name();
                if (googleAnalyticsParams == null) {
                    logger.debug("googleAnalytics::" + buildEventBuilder(event).build());
                    googleTracker.send(buildEventBuilder(event).build());
                } else {
                    logger.debug("googleAnalytics::" + googleAnalyticsParams);
                    googleTracker.send(googleAnalyticsParams);
                }
            } else if (adobeEnabled) {
                // The gate above makes the configured label non-null, but it can be empty, in
                // which case the action's event name is used. A passed adobeLabel overrides both
                // as the trackAction name.
                String eventLabel = eventLabels.get(analyticsEvent);
                if (eventLabel == null || eventLabel.isEmpty()) {
                    eventLabel = analyticsEvent.getEventName();
                }
                if (adobeLabel != null) {
                    logger.debug("adobeAnalytics::" + adobeLabel + "::" + mappedParams);
                    com.adobe.mobile.Analytics.trackAction(adobeLabel, mappedParams);
                } else  {
                    logger.debug("adobeAnalytics::" + eventLabel + "::" + mappedParams);
                    com.adobe.mobile.Analytics.trackAction(eventLabel, mappedParams);
                    adobeLabel = eventLabel;
                }
            } else if (tealiumEnabled) {
                // Tealium uses the passed event name when there is one, otherwise the action's
                // enum name, through the instance registered as "1".
                if (tealiumEvent != null) {
                    logger.debug("adobeAnalytics::" + tealiumEvent + "::" + mappedParams);
                    com.tealium.library.Tealium.getInstance("1").trackEvent(tealiumEvent , mappedParams);
                    adobeLabel = tealiumEvent;
                } else {
                    logger.debug("adobeAnalytics::" + analyticsEvent.name() + "::" + mappedParams);
                    com.tealium.library.Tealium.getInstance("1").trackEvent(analyticsEvent.name() , mappedParams);
                    adobeLabel = analyticsEvent.name();
                }

            } else {
                // With no back end active the TrackerManager still receives the event, under a
                // null name.
                adobeLabel = null;
            }

            // Order paths pass true, so the TrackerManager records user attributes instead of an
            // event.
            if (trackerManager != null && trackUserAttr) {
                trackerManager.trackUserAttribute(adobeLabel, trackerManager.toBundle(mappedParams, false));
            }
            else if (trackerManager != null) {
                trackerManager.trackEvent(adobeLabel, trackerManager.toBundle(mappedParams, false));
            }
        }
    }

    /**
     * Unions the comma-separated names already in EVENTS_TAG with the new list, trimming each one.
     * The HashSet drops duplicates but does not keep order: "scAdd, event3" plus "event3,prodView"
     * gives the three names in hash order. The map is changed in place.
     */
    private Map<Object, Object> mergeEvents(Map<Object, Object> inputParams, String eventList2Parse) {
        if (eventList2Parse == null || eventList2Parse.isEmpty()) {
            return inputParams;
        }
        String[] commaTokens = null;
        Set<String> parts = new HashSet<>();
        if (inputParams.get(AnalyticsParam.EVENTS_TAG) != null) {
            commaTokens = ((String)inputParams.get(AnalyticsParam.EVENTS_TAG)).split(",");
            for (String tmpPart: commaTokens) {
                parts.add(tmpPart.trim());
            }
        }
        commaTokens = eventList2Parse.split(",");
        for (String tmpPart : commaTokens) {
            parts.add(tmpPart.trim());
        }
        StringBuilder sb = new StringBuilder();
        for (String tmpPart : parts) {
            sb.append(tmpPart).append(",");
        }
        String joinedEvents = sb.toString();
        int lastIndex = joinedEvents.length()-1;
        if (",".equals(joinedEvents.substring(lastIndex,lastIndex+1))) {
            inputParams.put(AnalyticsParam.EVENTS_TAG, joinedEvents.substring(0,lastIndex));
        }
        else
        {
            inputParams.put(AnalyticsParam.EVENTS_TAG, joinedEvents);
        }
        return inputParams;
    }

    /**
     * Translates keys to output names. AnalyticsParam keys go through paramNames,
     * AnalyticsVariable keys through variableNames, and String keys pass through unchanged.
     * Unmapped enum keys are dropped, and when two keys map to the same name, HashMap iteration
     * order decides which value is kept. inputParams is changed in place by the event merge and
     * the EVENTS_TAG move.
     */
    private Map<String, Object> mapKeys(@Nullable AnalyticsEvent event, @Nullable Map<Object, Object> inputParams, boolean emptyValueAllowed) {
        Map<String, Object> outputParams = new HashMap<>();

        if (inputParams != null) {
            if (event!=null && eventLabels.get(event) != null && !eventLabels.get(event).isEmpty()) {
                inputParams = mergeEvents(inputParams, eventLabels.get(event));
            }
            // Sites with an EVENTS_TAG_AMP name get the events list moved to that key whenever a
            // product entry is present.
            if (  (inputParams.containsKey(AnalyticsParam.PRODUCTS_TAG) || inputParams.containsKey("&&products"))
               && inputParams.containsKey(AnalyticsParam.EVENTS_TAG)
               && paramNames.containsKey(AnalyticsParam.EVENTS_TAG_AMP)) {
                inputParams.put(AnalyticsParam.EVENTS_TAG_AMP, inputParams.get(AnalyticsParam.EVENTS_TAG));
                inputParams.remove(AnalyticsParam.EVENTS_TAG);
            }

            for (Map.Entry<Object, Object> entry : inputParams.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof AnalyticsParam) {
                    String variable = paramNames.get(key);
                    if (variable != null) {
                        outputParams.put(variable, entry.getValue());
                    }
                }

                if (key instanceof AnalyticsVariable) {
                    String variable = variableNames.get(key);
                    if (variable != null) {
                        outputParams.put(variable, entry.getValue());
                    }
                }

                if (key instanceof String) {
                    outputParams.put((String)key, entry.getValue());
                }
            }
        }

        return outputParams;
    }

    private void addCustomerParams(Map<Object, Object> params) {
        // ShoppingCart.customerAddress must be non-null. A missing country is sent as an empty
        // string, and "customer_locale" is a raw key that mapKeys passes through unchanged.
        params.put(AnalyticsVariable.CUSTOMER_CITY, ShoppingCart.customerAddress.getCity());
        params.put(AnalyticsVariable.EMAILID_USER, ShoppingCart.deviceId);
        if (ShoppingCart.customerId != null) {
            params.put(AnalyticsVariable.CUSTOMER_ID, ShoppingCart.customerId);
        }
        if (ShoppingCart.customerAddress.getCountry() != null) {
            params.put(AnalyticsVariable.CUSTOMER_COUNTRY, ShoppingCart.customerAddress.getCountry());
        } else {
            params.put(AnalyticsVariable.CUSTOMER_COUNTRY, "");
        }
        params.put("customer_locale", CalvaFenApplication.getInstance().getLocale());
        params.put(AnalyticsVariable.CUSTOMER_POSTAL_CODE, ShoppingCart.customerAddress.getPostalCode());
        params.put(AnalyticsVariable.CUSTOMER_STATE, ShoppingCart.customerAddress.getState());
    }

    private void addProductParams(Map<Object, Object> params, List<Product2> products) {
        // Null or empty lists add nothing. Otherwise every field is sent as a list with one entry
        // per product, except brand and category, which skip products lacking them and can end up
        // shorter and out of line with the other lists.
        if (products != null && products.size() != 0) {
            List<String> brand = Lists.newArrayList();
            List<String> category = Lists.newArrayList();
            List<String> productId = Lists.newArrayList();
            List<String> name = Lists.newArrayList();
            List<String> quantity = Lists.newArrayList();
            List<String> sku = Lists.newArrayList();
            List<String> size = Lists.newArrayList();
            List<String> color = Lists.newArrayList();
            List<String> originalPrice = Lists.newArrayList();
            List<String> unitPrice = Lists.newArrayList();
            List<String> finalPrice = Lists.newArrayList();

            for (Product2 product : products) {
                // A zero quantity is set to 1 on the product object itself, so the caller's
                // product changes too.
                if (product.getQuantity() == 0) {
                    product.setQuantity(1);
                }
                Optional<String> infoBrand = product.getBrand();

                if (infoBrand != null && infoBrand.isPresent()) {
                    brand.add(infoBrand.get());
                }
                Optional<String> infoCategory = product.getPrimaryCategory();

                if (infoCategory != null && infoCategory.isPresent()) {
                    category.add(infoCategory.get());
                } else {
                    infoCategory = product.getCategory();
                    if (infoCategory != null && infoCategory.isPresent()) {
                        category.add(infoCategory.get());
                    }
                }

                productId.add(product.getVariantGroupId());
                name.add(product.getName());
                quantity.add("" + product.getQuantity());
                sku.add(product.getProductID());
                size.add(product.getSize());
                color.add(product.getColor());
                originalPrice.add("" + product.getPriceDouble());
                unitPrice.add("" + product.getCartPriceDouble());
                // The final price is the unit cart price times the quantity, for example 12.5 × 3
                // gives "37.5".
                finalPrice.add("" + product.getCartPriceDouble() * product.getQuantity());
            }

            params.put(AnalyticsVariable.PRODUCT_BRAND, brand);
            params.put(AnalyticsVariable.PRODUCT_CATEGORY, category);
            params.put(AnalyticsVariable.PRODUCT_ID, productId);
            params.put(AnalyticsVariable.PRODUCT_NAME, name);
            params.put(AnalyticsVariable.PRODUCT_QUANTITY, quantity);
            params.put(AnalyticsVariable.PRODUCT_SKU, sku);
            params.put(AnalyticsVariable.PRODUCT_SIZE, size);
            params.put(AnalyticsVariable.PRODUCT_COLOR, color);
            params.put(AnalyticsVariable.PRODUCT_ORIGINAL_PRICE, originalPrice);
            params.put(AnalyticsVariable.PRODUCT_UNIT_PRICE, unitPrice);
            params.put(AnalyticsVariable.PRODUCT_FINAL_PRICE, finalPrice);
            params.put(AnalyticsVariable.ORDER_CURRENCY, CalvaFenApplication.getCurrencyCode());
        }
    }

    private Product toGoogleProduct(Product2 product) {
        // A null product yields an empty Product. Category, brand and variant are filled only when
        // the product has JSON, and the variant is the product id whenever the variant group id is
        // non-empty.
        Product googleProduct = new Product();
        if (product != null) {
            googleProduct.setId(getProductKey(product));
            googleProduct.setName(product.getName());
            googleProduct.setPrice(product.getCartPriceBigDecimal().doubleValue());
            if (product.getJson() != null) {
                if (product.getCategory().isPresent()) {
                    googleProduct.setCategory(product.getCategory().get());
                }
                if (product.getBrand().isPresent()) {
                    googleProduct.setBrand(product.getBrand().get());
                }
                if (!product.getVariantGroupId().isEmpty()) {
                    googleProduct.setVariant(product.getProductID());
                }
            }
        }
        return googleProduct;
    }

    private String getProductKey(Product2 product) {
        // Falls back to the product id only when the variant group id is null; an empty id is
        // returned as is.
        String id = product.getVariantGroupId();
        if (id == null) {
            id = product.getProductID();
        }
        return id;
    }

    private HitBuilders.EventBuilder buildEventBuilder(TrackingEvent event) {
        // The hit's category is the event type name and its action is the action enum name; label
        // and value are added only when present.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(event.getType().name(), event.getAction().name());
        if (event.getLabel().isPresent()) {
            eventBuilder.setLabel(event.getLabel().get());
        }
        if (event.getValue().isPresent()) {
            eventBuilder.setValue(event.getValue().get());
        }
        return eventBuilder;
    }

    private void trackWithBase(TrackingEvent event, Map<Object, Object> inputParams) {
        // Base values come first and caller entries are merged over them, so the caller wins on
        // shared keys. A missing page name is passed as null, which skips the page defaults.
        Map<Object, Object> extraParams = buildBaseParams(event.getPageName().orNull(), inputParams);
        if (inputParams != null) {
            extraParams.putAll(inputParams);
        }
        dispatchEvent(event, extraParams, null, null, null);
    }

    private String buildProductString(List<Product2> products) {
        // Null or empty lists give "". Otherwise the entries are joined with commas and the
        // trailing one is removed.
        StringBuilder sb = new StringBuilder("");

        if (products != null && !products.isEmpty()) {
            for (Product2 product : products) {
                // A zero quantity is set to 1 on the product itself before its key is built.
                if (product.getQuantity() == 0) {
                    product.setQuantity(1);
                }
                String id = product.getProductID();

                // Use the variant group id unless the site only wants variant ids
                if (paramNames.get(AnalyticsParam.VARIANT_IDS_ONLY) == null) {
                    id = product.getVariantGroupId();
                }

                // The key holds the id, the quantity and the line total, cart price times
                // quantity.
                sb.append(QueuedTracker.buildKey(id, product.getQuantity(), product.getCartPriceBigDecimal().doubleValue() * product.getQuantity()));

                String customTagValue;
                // A site end-tag template containing "##ps-ev35" is appended with the variant
                // group id substituted. Otherwise MK_ANALYTICS_ONLY sites get ";;" and other sites
                // get nothing.
                if ((customTagValue = variableNames.get(AnalyticsVariable.PRODUCTS_TAG_ENDTAGS)) != null &&
                        customTagValue.contains("##ps-ev35")) {
                    customTagValue = customTagValue.replace("##ps-ev35", product.getVariantGroupId());
                    sb.append(customTagValue);
                }
                else if (paramNames.containsKey(AnalyticsParam.MK_ANALYTICS_ONLY)) {
                    sb.append(";;");
                }

                sb.append(",");
            }
            if (sb.toString().endsWith(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }
}
