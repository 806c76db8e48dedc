package com.calvafen.tracking;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tornerix.androidsdk.aggregator.RequestQueueManager;

/**
 * Hands events to the data-management SDK under the config id from the mobile config: each
 * event, page view or user attribute becomes one request in the SDK's request queue. A dry run
 * tracks nothing.
 */
public class AnalyticsTracker implements EventTracker {
    private String configId;
    private boolean dryRun;

    /**
     * Same as initialize, but returns this type for chaining.
     */
    public AnalyticsTracker setup(Context context, String configId, boolean isDryRun) {
        initialize(context, configId, isDryRun);
        return this;
    }

    @Override
    public EventTracker initialize(Context context, String configId, boolean isDryRun) {
        this.configId = configId;
        this.dryRun = isDryRun;
        return this;
    }

    @Override
    public void trackEvent(String eventName, Bundle extras) {
        // Plain events carry no user attributes.
        enqueue("event", eventName, extras, null);
    }

    /**
     * A page view: the extras describe the page, the platform extras the user.
     */
    @Override
    public void trackEvent(String eventName, Bundle extras, Bundle platformExtras) {
        enqueue("page", eventName, extras, platformExtras);
    }

    @Override
    public void setUserAttribute(String name, Bundle extras) {
        // User attributes go out with the "user." prefix and no "attr." parameters.
        enqueue("user", name, null, extras);
    }

    private void enqueue(String kind, String name, Bundle attributes, Bundle userAttributes) {
        // Nothing is queued during a dry run or before a config id has been set.
        if (dryRun || configId == null) {
            return;
        }
        // For example, config id "c1", event "tap" and extras {id=7} give
        // "/c1/event?name=tap&attr.id=7". Values are percent-encoded.
        Uri.Builder request = new Uri.Builder().appendPath(configId).appendPath(kind).appendQueryParameter("name", name);
        appendAll(request, "attr.", attributes);
        appendAll(request, "user.", userAttributes);
        RequestQueueManager.getInstance().addRequest(request.build().toString());
    }

    private static void appendAll(Uri.Builder request, String prefix, Bundle values) {
        if (values != null) {
            // Parameter order follows the Bundle's key order. Null values are sent as "null".
            for (String key : values.keySet()) {
                request.appendQueryParameter(prefix + key, String.valueOf(values.get(key)));
            }
        }
    }
}
