package com.calvafen.mobile.consumer.layout;

import org.json.JSONObject;

/**
 * An expandable part of a layout: the index of its item, its deep link, the deep link's host and,
 * once loaded, the layout shown inline.
 */
public class ComponentState {
    public final int index;
    public final String deeplink;
    public String url;
    /**
     * This stays null until the layout loads, and LayoutViewFactory shows no expand or inline
     * content for a null value.
     */
    public JSONObject json;

    public ComponentState(int index, String deeplink) {
        this.index = index;
        this.deeplink = deeplink;
    }
}
