package com.calvafen.mobile.consumer.mobileconfig.menu;

/**
 * Icon source of a navigation menu entry: the route's default icon or a custom icon URL.
 */
public enum NavMenuItemIconType {
    /**
     * Gson matches constant names exactly, so renaming one stops that config value from parsing.
     */
    UNKNOWN,
    DEFAULT,
    CUSTOM
}
