/*
 * Gson model of one variant attribute: its internal name, display name, option values and color
 * swatches, read only through getters.
 */
package com.calvafen.mobile.consumer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VariantOption {

    @SerializedName("Name")
    private String name;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Options")
    private String[] options;
    @SerializedName("ColorSwatches")
    private List<Swatch> colorSwatches;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getOptions() {
        return options;
    }

    public List<Swatch> getColorSwatches() {
        // When the JSON has no swatches, a new empty list is returned, so callers need no null
        // check but anything they add to it is not kept.
        return colorSwatches != null ? colorSwatches : new ArrayList<Swatch>();
    }
}
