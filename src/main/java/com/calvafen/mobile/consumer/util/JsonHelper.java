/*
 * Converts org.json data: unpacks an array into a list of its objects, and turns a color object
 * into an Android ARGB int by mapping its JSON through Gson onto a color model, using a default
 * color when the object is null.
 */
package com.calvafen.mobile.consumer.util;

import android.graphics.Color;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private static final AppLogger log = new AppLogger("JSONHelper");

    /**
     * Throws JSONException if any element is not an object; an empty array gives an empty list.
     */
    public static List<JSONObject> toJsonObjects(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    public static int parseColor(JSONObject json) {
        int defaultColor = Color.DKGRAY;
        ColorModel colorModel = toColorModel(json);
        return toColorOr(colorModel, defaultColor);
    }

    public static int parseColorOr(JSONObject json, int defaultColor) {
        ColorModel colorModel = toColorModel(json);
        return toColorOr(colorModel, defaultColor);
    }

    public static int toColorOr(ColorModel colorModel, int defaultColor) {
        if (colorModel == null) {
            log.warn("Color is null; returning default color");
            return defaultColor;
        } else {
            // Alpha is multiplied by 255 and truncated, so 0.5 gives 127; red, green and blue pass
            // through unchanged.
            return Color.argb((int) (colorModel.getA() * 255.0), colorModel.getR(), colorModel.getG(), colorModel.getB());
        }
    }

    private static ColorModel toColorModel(JSONObject json) {
        if (json == null)
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), ColorModel.class);
    }
}
