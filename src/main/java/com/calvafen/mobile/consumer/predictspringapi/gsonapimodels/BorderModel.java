package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Border of a styled view: a stroke width in dp and its colour. The default has no stroke.
 */
public class BorderModel {

    @SerializedName("borderWidth")
    private int width;

    /**
     * Starts as transparent black, so an absent borderColor still gives a colour.
     */
    @SerializedName("borderColor")
    private ColorModel color = new ColorModel();

    public int getWidth() {
        return width;
    }

    public ColorModel getColor() {
        return color;
    }
}
