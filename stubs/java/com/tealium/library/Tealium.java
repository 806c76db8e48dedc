// Stand-in for Tealium (not served): instances by key, each keeping the views and events tracked
// (getTracked, stand-in only) instead of sending them to the account's collector.
package com.tealium.library;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tealium {
    private static final Map<String, Tealium> instances = new HashMap<>();

    private final Config config;
    private final List<Map<String, Object>> tracked = new ArrayList<>();

    private Tealium(Config config) {
        this.config = config;
    }

    public static synchronized Tealium createInstance(String key, Config config) {
        Tealium tealium = new Tealium(config);
        instances.put(key, tealium);
        return tealium;
    }

    public static synchronized Tealium getInstance(String key) {
        return instances.get(key);
    }

    public void trackView(String viewName, Map<String, ?> data) {
        track("view", viewName, data);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        track("link", eventName, data);
    }

    private synchronized void track(String type, String name, Map<String, ?> data) {
        Map<String, Object> hit = new HashMap<>();
        if (data != null) {
            hit.putAll(data);
        }
        hit.put("tealium_account", config.account);
        hit.put("tealium_profile", config.profile);
        hit.put("tealium_environment", config.environment);
        hit.put("call_type", type);
        hit.put(type.equals("view") ? "screen_title" : "tealium_event", name);
        tracked.add(hit);
    }

    public synchronized List<Map<String, Object>> getTracked() {
        return Collections.unmodifiableList(new ArrayList<>(tracked));
    }

    public static final class Config {
        final String account;
        final String profile;
        final String environment;

        private Config(String account, String profile, String environment) {
            this.account = account;
            this.profile = profile;
            this.environment = environment;
        }

        /**
         * This stub ignores the application argument. Tealium's Config keeps it.
         */
        public static Config create(Application application, String account, String profile, String environment) {
            return new Config(account, profile, environment);
        }
    }
}
