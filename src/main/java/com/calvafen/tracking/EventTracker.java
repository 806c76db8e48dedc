/*
 * Contract for one analytics backend: initialize with a property id and dry-run flag, then pass
 * events, with or without platform extras, and user attributes.
 */
package com.calvafen.tracking;

import android.content.Context;
import android.os.Bundle;

/**
 * A tracker TrackerManager fans events out to.
 */
public interface EventTracker {
    EventTracker initialize(Context context, String propertyId, boolean isDryRun);

    void trackEvent(String eventName, Bundle extras);

    void trackEvent(String eventName, Bundle extras, Bundle platformExtras);

    void setUserAttribute(String name, Bundle extras);
}
