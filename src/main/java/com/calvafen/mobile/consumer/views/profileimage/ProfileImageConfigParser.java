/*
 * Turns a JSON string into a ProfileImageConfig, reading only its displayStyle field; a missing,
 * null or unrecognised value falls back to SQUARE, while malformed JSON is not caught and fails
 * inside Gson.
 */
package com.calvafen.mobile.consumer.views.profileimage;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileImageConfigParser {
    private final Gson gson = new Gson();

    public ProfileImageConfig parse(String json) {
        StyleJson styleJson = gson.fromJson(json, StyleJson.class);

        ProfileImageConfig.DisplayStyle displayStyle = ProfileImageConfig.DisplayStyle.SQUARE;

        if (styleJson != null && styleJson.displayStyle != null) {
            try {
                // Upper-casing makes the match case-insensitive, so "circle" and "Circle" both
                // give CIRCLE, while "oval" throws and keeps SQUARE.
                displayStyle = ProfileImageConfig.DisplayStyle.valueOf(styleJson.displayStyle.toUpperCase());
            } catch (IllegalArgumentException e) {
                // unknown values keep the square default
            }
        }

        return new ProfileImageConfig(displayStyle);
    }

    private class StyleJson {
        @SerializedName("displayStyle")
        private String displayStyle;
    }
}
