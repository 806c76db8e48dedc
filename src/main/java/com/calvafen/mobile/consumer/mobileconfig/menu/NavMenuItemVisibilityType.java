package com.calvafen.mobile.consumer.mobileconfig.menu;

/**
 * When a navigation menu entry is shown, by login state.
 */
public enum NavMenuItemVisibilityType {
    /**
     * Renaming a constant changes which config value it matches.
     */
    ALWAYS,
    SIGNED_IN,
    SIGNED_OUT
}
