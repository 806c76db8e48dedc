package com.calvafen.mobile.consumer.mobileconfig.menu;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a single menu item on the navigation menu.
 */
public class NavMenuItem {
    /**
     * Gson fills these fields by reflection, so the JSON key names must match the annotations.
     */
    @SerializedName("type")
    private NavMenuItemType type;

    @SerializedName("iconType")
    private NavMenuItemIconType iconType;

    @SerializedName("visibility")
    private NavMenuItemVisibilityType visibility;

    @SerializedName("icon")
    private String iconUrl;

    @SerializedName("menuName")
    private String text;

    @SerializedName("deeplink")
    private String deepLink;

    @SerializedName("children")
    private List<NavMenuItem> children;

    /**
     * Gets the type of the menu item.
     */
    public NavMenuItemType getType() {
        // A missing or unrecognized type from JSON leaves the field null, reported here as
        // UNKNOWN.
        return (type == null) ? NavMenuItemType.UNKNOWN : type;
    }

    public void setType(NavMenuItemType type){this.type = type;}

    /**
     * Gets the type of the icon to use for the menu item.
     */
    public NavMenuItemIconType getIconType() {
        return (iconType == null) ? NavMenuItemIconType.UNKNOWN : iconType;
    }

    public void setIconType(NavMenuItemIconType iconType){this.iconType = iconType;}

    public void setVisibilityType(NavMenuItemVisibilityType visibilityType){this.visibility = visibilityType;}

    /**
     * Gets the visibility type of the menu item, defaulting to always visible.
     */
    public NavMenuItemVisibilityType getVisibilityType() {
        return (visibility == null) ? NavMenuItemVisibilityType.ALWAYS : visibility;
    }

    /**
     * Gets the URL of an icon to use for the menu item.
     */
    public Optional<String> getIconUrl() {
        // An empty string counts as no icon, same as null.
        if (iconUrl == null || iconUrl.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(iconUrl);
    }

    public void setIconUrl(String icon){this.iconUrl = icon;}

    /**
     * Gets the text of the menu item.
     */
    public Optional<String> getText() {
        return Optional.fromNullable(text);
    }

    public void setText(String label){this.text = label;}

    /**
     * Gets the uri of the deep link for the menu item.
     */
    public Optional<String> getDeepLinkUri() {
        if (deepLink == null || deepLink.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(deepLink);
    }

    public void setDeepLink(String uri){this.deepLink = uri;}

    /**
     * Gets the deep link for the menu item.
     */
    public Optional<DeepLinkRoute> getDeepLink() {
        // The route is built from the parsed URI only when a non-empty link is present.
        return (getDeepLinkUri().isPresent()) ?
                Optional.of(DeepLinkRoute.fromUri(Uri.parse(getDeepLinkUri().get()))) : Optional.<DeepLinkRoute>absent();
    }

    /**
     * Gets the set of items that are nested under this item. Only the top level of nested items is returned by this
     * method.
     */
    public List<NavMenuItem> getChildren() {
        // A missing list returns a new empty list each call, so adding to it does not change this
        // item.
        return (children == null) ? new LinkedList<NavMenuItem>() : children;
    }

    public void setChildren(List<NavMenuItem> children){this.children = children;}

}
