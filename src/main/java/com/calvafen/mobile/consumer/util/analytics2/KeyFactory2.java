package com.calvafen.mobile.consumer.util.analytics2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyFactory2 {

    /**
     * Returns a fresh mutable map from each event to its event string. Constants whose string is
     * empty have no event to report and get no entry, so AnalyticsKeys2 drops them. Every merchant
     * gets the same labels.
     */
    public static Map<AnalyticsEvent, String> create(String merchantKey) {
        Map<AnalyticsEvent, String> labels = new HashMap<>();
        for (AnalyticsEvent event : AnalyticsEvent.values()) {
            // TextUtils.isEmpty is true for null as well, so events whose name is null also get no
            // entry.
            if (!TextUtils.isEmpty(event.getEventName())) {
                labels.put(event, event.getEventName());
            }
        }
        return labels;
    }
}
