/*
 * Keeps one process-wide copy of the mobile config, its load status and a lazily built view
 * styler. Network loads go through the repository with wrapper callbacks: each first runs the
 * shared load or error listener, which updates the config and status and posts a loaded or failed
 * event on the bus, and then forwards to the caller's listener or callback. Network errors also
 * report the elapsed time to analytics. When no config is held, getConfig asks the repository for
 * a cached copy through the same shared listeners.
 */
package com.calvafen.mobile.consumer.mobileconfig;

import android.os.SystemClock;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.mobileconfig.styling.ConfigViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.styling.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRepository;

import org.json.JSONObject;

/**
 * Provides a management layer for the configured mobile config for the PS mobile app.
 */
public class MobileConfigManager {
    /** Logger for this class. */
    private static final AppLogger LOG = new AppLogger(MobileConfigManager.class);

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MobileConfigManager instance;

    private MobileConfigRepository configLoader;
    /**
     * Only the shared listeners below change this, to LOADED on success or ERROR on failure.
     */
    private MobileConfigStatus loadStatus = MobileConfigStatus.NOT_REQUESTED_YET;
    /**
     * Stays null until a network load, a cache load or updateConfig supplies one, so the getters
     * check it.
     */
    private MobileConfig config = null;
    /**
     * Built on the first getStyler call and then kept, so a later config change does not rebuild
     * it.
     */
    private ViewStyler styler = null;

    /**
     * Constructs a new manager instance and registers it on the bus.
     */
    private MobileConfigManager() {
        this.configLoader = CalvaFenApplication.getInstance().getMobileConfigFacade();
        // Runs in the private constructor, so it happens once for the single shared instance.
        BusProvider.register(this);
    }

    /** Gets the shared instance of the manager, creating it on first use. */
    public static synchronized MobileConfigManager getInstance() {
        // Because the method is synchronized, callers arriving together on first use get one
        // instance, and only one registration happens on the bus.
        if (instance == null) {
            instance = new MobileConfigManager();
        }

        return instance;
    }

    /** Loads the mobile configuration from the network, notifying the specified listener and callback. */
    public void loadConfig(final Response.Listener<JSONObject> listener, final ApiCallback errorCallback) {
        final Response.Listener<JSONObject> delegateListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The shared listener runs first, so the config and LOADED status are already set
                // when the caller's listener sees the response.
                configLoadListener.onResponse(response);

                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };

        // Uptime milliseconds at request time; only the error paths use this start time.
        final long startTime = SystemClock.uptimeMillis();

        final ApiCallback configErrorCallback =  new ApiCallback() {
            @Override
            public void onServiceError(final ApiResponse error) {
                configErrorListener.onServiceError(error);

                if (errorCallback != null) {
                    errorCallback.onServiceError(error);
                }

                reportDownloadTime();
            }

            @Override
            public void onNetworkError(final ApiResponse error) {
                configErrorListener.onNetworkError(error);

                if (errorCallback != null) {
                    errorCallback.onNetworkError(error);
                }

                reportDownloadTime();
            }

            private void reportDownloadTime() {
                // A result that fits in an int is kept, for example 1500 ms gives 1500; anything
                // outside that range is reported as -1.
                final long timeSpent = SystemClock.uptimeMillis() - startTime;
                int downloadTime = -1;

                if (timeSpent < Integer.MAX_VALUE && timeSpent > Integer.MIN_VALUE) {
                    downloadTime = (int) timeSpent;
                }

                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                        new TrackingEvent("",  EventType.NAVIGATION, AnalyticsEvent.CONFIG_DOWNLOAD_ERROR_WITH_TI, "Configuration DownloadTime", downloadTime));
            }

        };

        this.configLoader.loadFromNetwork(delegateListener, configErrorCallback);
    }

    /**
     * Caches the JSON through the repository and replaces the held config, but leaves loadStatus
     * unchanged and posts no bus event.
     */
    public void updateConfig(JSONObject config) {
        configLoader.cacheMobileConfig(config);
        this.config = new MobileConfig(config);
    }

    /** Gets the current loading status. */
    public MobileConfigStatus getLoadStatus() {
        return this.loadStatus;
    }

    /** Gets the loaded mobile config if available, requesting it from the cache when missing. */
    public MobileConfig getConfig() {
        if (this.config == null) {
            // Fills config only through configLoadListener; the method returns whatever the field
            // holds once the request has been issued, which may still be null.
            configLoader.loadFromCache(configLoadListener, configErrorListener);
        }

        return this.config;
    }

    public ViewStyler getStyler() {
        if (styler == null) {
            styler = new ConfigViewStyler(getConfig(), CalvaFenApplication.getInstance().getAssets());
        }

        return styler;
    }

    /** Gets the mobile config as a JSON object. */
    public JSONObject getConfigJson() {
        return (this.config != null) ? this.config.getMobileConfig() : null;
    }

    public boolean isConfigMissing() {
        return config == null;
    }

    public int getActionBarColor() {
        return (this.config != null) ? config.getActionBarColor() : -1;
    }

    public int getActionBarTextColor() {
        return (this.config != null) ? config.getActionBarTextColor() : -1;
    }

    public boolean isGeofencingEnabled() {
        // Without a held config, this falls back to getConfig, which asks for a cached copy; it
        // returns false if none is available.
        if (config != null) return config.isGeofencingEnabled();
        else if(getConfig() != null) return getConfig().isGeofencingEnabled();
        return false;
    }

    public boolean isLoaded() {
        return this.loadStatus == MobileConfigStatus.LOADED;
    }

    private final Response.Listener<JSONObject> configLoadListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            handleResponse(response);
        }

        public void handleResponse(final JSONObject response) {
            // The config is set before the status and before the event is posted, so bus
            // subscribers see LOADED with a usable config.
            config = new MobileConfig(response);
            loadStatus = MobileConfigStatus.LOADED;

            LOG.debug("Posting mobile config load event");
            BusProvider.post(new MobileConfigLoadedEvent());

            final CalvaFenApplication app = CalvaFenApplication.getInstance();
            // Analytics starts only after a config has loaded, and then tracks the configured
            // Salesforce DMP id.
            app.startAnalytics();
            app.getAdobeAnalytics().trackLink(app, config.getSalesforceDmpConfigId());
        }
    };

    private final ApiCallback configErrorListener = new ApiCallback() {
        @Override
        public void onServiceError(final ApiResponse error) {
            handleError();
        }

        @Override
        public void onNetworkError(final ApiResponse error) {
            handleError();
        }

        private void handleError() {
            // Leaves the held config as it was, so an earlier config stays available after a
            // failed load.
            loadStatus = MobileConfigStatus.ERROR;
            BusProvider.post(new MobileConfigFailedEvent());
        }
    };
}
