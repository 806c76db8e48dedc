/*
 * Fans analytics calls out to a set of EventTracker instances: getTracker creates the
 * AnalyticsTracker or re-initializes the one already held, and the track methods forward each
 * event or user attribute to every tracker in the set. The set starts empty, so nothing is
 * forwarded until getTracker has run once; toBundle turns a plain map into the Bundle form the
 * track methods take.
 */
package com.calvafen.mobile.consumer.util.analytics.tracking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvafen.tracking.AnalyticsTracker;
import com.calvafen.tracking.EventTracker;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackerManager {

    private AppLogger logger;
    /**
     * Grows only through getTracker; as a HashSet its iteration order is unspecified, so no
     * tracker can count on being called before another.
     */
    private final Set<EventTracker> trackers;

    public TrackerManager() {
        logger = new AppLogger(TrackerManager.class);
        trackers = new HashSet<EventTracker>();
    }

    /**
     * An AnalyticsTracker already in the set is re-initialized with the new arguments and the
     * result of initialize is returned cast back, so repeated calls do not add a second one.
     */
    public AnalyticsTracker getTracker(Context context, String propertyId, boolean isDryRun) {
        for (EventTracker tracker : trackers) {
            if (tracker instanceof AnalyticsTracker) {
                return ((AnalyticsTracker) tracker.initialize(context, propertyId, isDryRun));
            }
        }

        /* If we didn't find an instance, create and init one, then add it to our set */
        final AnalyticsTracker tracker = new AnalyticsTracker().setup(context, propertyId, isDryRun);
        trackers.add(tracker);
        return tracker;
    }

    public void trackEventWithExtras(String eventName, Bundle extras, Bundle platformExtras) {
        // A null or empty name makes the call do nothing; null bundles are swapped for empty ones
        // so trackers never receive null.
        if (!TextUtils.isEmpty(eventName)) {
            if (extras == null) {
                extras = new Bundle();
            }

            if (platformExtras == null) {
                platformExtras = new Bundle();
            }

            for (EventTracker eventTracker : trackers) {
                eventTracker.trackEvent(eventName, extras, platformExtras);
            }
        }
    }

    public void trackEvent(String eventName, Bundle extras) {
        if (!TextUtils.isEmpty(eventName)) {
            if (extras == null) {
                extras = new Bundle();
            }

            for (EventTracker eventTracker : trackers) {
                eventTracker.trackEvent(eventName, extras);
            }
        }
    }

    public void trackUserAttribute(String eventName, Bundle extras) {
        // Unlike the event methods, a null extras bundle is not replaced: the attribute is dropped
        // for every tracker.
        if (!TextUtils.isEmpty(eventName) && (extras != null)) {
            for (EventTracker eventTracker : trackers) {
                eventTracker.setUserAttribute(eventName, extras);
            }
        }
    }

    /**
     * Only String, Double, Integer and Float values are copied; null values and other types such
     * as Long or Boolean are skipped, and a null map gives an empty bundle. For example {a:"x",
     * b:3, c:true} gives a="x" and b=3.0 as a double.
     */
    public Bundle toBundle(final Map<String, Object> params, final boolean callLogger) {
        Bundle bundle = new Bundle();

        if (params != null) {
            for (final Map.Entry<String, Object> param : params.entrySet()) {
                final String key = param.getKey();
                final Object value = param.getValue();

                if (value != null) {
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof Integer) {
                        // Integers are stored as doubles
                        bundle.putDouble(key, Double.valueOf((Integer) value));
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    }
                }
            }
        }

        return bundle;
    }

}
