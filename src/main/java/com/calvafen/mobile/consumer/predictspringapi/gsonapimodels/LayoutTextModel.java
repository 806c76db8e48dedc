/*
 * Text styling for a layout element, read by Gson and turned into enums by the getters. The field
 * initializers supply defaults when a key is absent: MEDIUM size, a default ColorModel, REGULAR
 * type and the "Roboto" font. Gson runs the implicit no-arg constructor and then overwrites only
 * the keys that are present.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LayoutTextModel {

    @SerializedName("size")
    private String size = Size.MEDIUM.name();
    @SerializedName("color")
    private ColorModel color = new ColorModel(1.000, 0, 0, 0);
    @SerializedName("type")
    private String type = Type.REGULAR.name();
    @SerializedName("alignment")
    private String alignment;
    @SerializedName("androidFont")
    private String androidFont = "Roboto";

    public Size getSize() {
        // An explicit null yields null here, unlike getType. An unknown name such as "HUGE" yields
        // MEDIUM, and because valueOf is case-sensitive, "medium" falls back to MEDIUM as well.
        if (size == null) return null;
        try {
            return Size.valueOf(size);
        } catch (IllegalArgumentException e) {
            return Size.MEDIUM;
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public ColorModel getColor() {
        // On a null color, a new default ColorModel is built on every call and is not stored.
        if (color == null) return new ColorModel(1.000, 0, 0, 0);
        return color;
    }

    public void setColor(ColorModel color) {
        this.color = color;
    }

    public Type getType() {
        if (type == null) return Type.REGULAR;
        try {
            return Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            return Type.REGULAR;
        }
    }

    public void setType(String type) {
        this.type = type;
    }


    public Alignment getAlignment() {
        // An absent alignment returns null, leaving the choice to the caller, while an
        // unrecognized name becomes CENTER.
        if (alignment == null) return null;
        try {
            return Alignment.valueOf(alignment);
        } catch (IllegalArgumentException e) {
            return Alignment.CENTER;
        }
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAndroidFont() {
        return androidFont;
    }

    public void setAndroidFont(String androidFont) {
        this.androidFont = androidFont;
    }
}
