/*
 * Holds text style settings parsed from JSON, where most fields accept either a prefixed key or a
 * short key. Getters wrap each field in an Optional, so missing keys come back absent, and setters
 * let callers override parsed values.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Model object describing the API format of text styles.
 */
public class TextStylesModel {

    /**
     * Only the lines key is recognised here, unlike the other fields, which accept two names.
     */
    @SerializedName(value = "lines")
    private Integer maxLines;

    @SerializedName(value = "textColor", alternate = "color")
    private ColorModel color;

    @SerializedName(value = "textSize", alternate = "size")
    private String size;

    @SerializedName(value = "textType", alternate = "type")
    private String type;

    @SerializedName(value = "textAlignment", alternate = "alignment")
    private String alignment;

    /**
     * Parsed from either textFont or androidFont.
     */
    @SerializedName(value = "textFont", alternate = "androidFont")
    private String font;


    public Optional<Integer> getMaxLines() {
        return Optional.fromNullable(maxLines);
    }

    /**
     * Takes a primitive int, so once set this can never return to absent. The String and
     * ColorModel setters accept null, which makes their getters absent again.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public Optional<ColorModel> getColor() {
        return Optional.fromNullable(color);
    }

    public void setColor(ColorModel color) {
        this.color = color;
    }

    public Optional<String> getSize() {
        return Optional.fromNullable(size);
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Optional<String> getType() {
        return Optional.fromNullable(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public Optional<String> getAlignment() {
        return Optional.fromNullable(alignment);
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public Optional<String> getFont() {
        return Optional.fromNullable(font);
    }

    public void setFont(String font) {
        this.font = font;
    }

}
