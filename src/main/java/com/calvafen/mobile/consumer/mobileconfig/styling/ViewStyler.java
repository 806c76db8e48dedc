package com.calvafen.mobile.consumer.mobileconfig.styling;

import android.view.ViewGroup;

/**
 * Provides programmatic view styling from configured data.
 */
public interface ViewStyler {
    /**
     * Applies view styles to views in the specified view group and child view groups.
     */
    void styleViews(final ViewGroup view);

    /**
     * Applies primary button styles to views in the specified view group and child view groups.
     */
    void styleButtons(final ViewGroup view);
}
