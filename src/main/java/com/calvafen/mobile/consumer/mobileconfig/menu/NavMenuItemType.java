package com.calvafen.mobile.consumer.mobileconfig.menu;

/**
 * Kind of a navigation menu entry; Gson matches the constant names of the config's "type".
 */
public enum NavMenuItemType {
    /**
     * Renaming a constant changes which "type" value in the config matches it.
     */
    UNKNOWN,
    DEEP_LINK,
    SUB_MENU
}
