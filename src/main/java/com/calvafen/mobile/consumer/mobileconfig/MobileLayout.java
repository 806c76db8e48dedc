package com.calvafen.mobile.consumer.mobileconfig;

import com.google.common.base.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides a domain wrapper around CalvaFen's layout contract.
 *
 * Missing values fall back to the defaults of the JSON accessors.
 */
public class MobileLayout implements Comparable {
    private final String layoutId;
    private final String layoutLabel;
    private final int position;
    private final JSONObject layoutDetails;
    private final Optional<String> deepLink;
    private final JSONArray subLayouts;
    private boolean paginate;
    private String visibility;
    private String iconUrl;

    /**
     * Initialize.
     *
     * @param json full json object representing this layout.
     */
    public MobileLayout(final JSONObject json) {
        this.layoutId = json.optString("LayoutID");
        this.layoutLabel = json.optString("LayoutLabel");
        this.position = json.optInt("Position");
        // May be null when the key is missing; the getString call below then throws and is caught.
        this.layoutDetails = json.optJSONObject("LayoutDetails");
        // The explicit null default makes an absent key an absent Optional instead of an empty
        // string.
        this.deepLink = Optional.fromNullable(json.optString("DeepLink", null));
        this.visibility = json.optString("Visibility");
        this.iconUrl = json.optString("LayoutIconURL");

        // This attribute is optional, so if its not present then the layout should not paginate.
        try {
            // LayoutOptions is stored as a JSON string inside LayoutDetails, so it is parsed a
            // second time.
            final JSONObject layoutOptions = new JSONObject(layoutDetails.getString("LayoutOptions"));
            this.paginate = layoutOptions.getBoolean("Paginate");
        }
        catch(final Exception e) {
            this.paginate = false;
        }

        this.subLayouts = json.optJSONArray("SubLayouts");
    }

    /**
     * Gets the ID of this layout.
     */
    public String getLayoutId() {
        return layoutId;
    }

    /**
     * Gets the human label of this layout.
     */
    public String getLayoutLabel() {
        return layoutLabel;
    }

    /**
     * Gets the visibility of the layout.
     */
    public String getVisibility() {
        return visibility;
    }

    /**
     * Gets the optional deep link associated with the layout.
     */
    public Optional<String> getDeepLink() {
        return deepLink;
    }

    /**
     * Gets the position/index in the list of items this layout is at.
     */
    public int getPosition() {
        return position;
    }

    /**
     * States whether this layout should paginate elements.
     */
    public boolean isPaginate() {
        return paginate;
    }

    /** Gets the URL to layout icon (if any) */
    public String getIconUrl() {return iconUrl; }

    /**
     * States whether this layout has an array of sub layouts.
     */
    public boolean hasSubLayouts() {
        // An empty array still counts as having sub layouts; only a missing key gives false.
        return this.subLayouts != null;
    }

    public JSONArray getSubLayouts() {
        return this.subLayouts;
    }

    /**
     * Compares position of this item and the specified item.
     *
     * @return a negative integer, zero, or a positive integer as this object
     *         is less than, equal to, or greater than the specified object.
     *
     * @throws ClassCastException if the specified object's type prevents it
     *                            from being compared to this Object.
     */
    @Override
    public int compareTo(final Object another) {
        // Comparing with a non-MobileLayout throws ClassCastException.
        return compareByPosition((MobileLayout) another);
    }

    /**
     * Compares the position of this item to the specified item.
     *
     * @return a negative integer, zero, or a positive integer as this object
     *         is less than, equal to, or greater than the specified object.
     */
    public int compareByPosition(final MobileLayout another) {
        // Subtraction can overflow for positions far apart in sign, such as MIN_VALUE and 1, which
        // flips the order.
        return this.position - another.position;
    }
}
