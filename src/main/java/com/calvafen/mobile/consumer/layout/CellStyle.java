/*
 * Works out once, in the constructor, the look that a layout's cells share: each value comes from
 * the layout options, else from the mobile config, else from a fixed default. applyTo then draws
 * that border and those corners onto a cell view, while the background colour and margins are read
 * by the layout code that places the cells. The fields are final, so one instance serves every
 * cell of one layout.
 */
package com.calvafen.mobile.consumer.layout;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.util.JsonHelper;

import org.json.JSONObject;

/**
 * The look of a layout's cells: the config's cell settings, overridden by the layout's own
 * options under the same keys (LayoutBackgroundColor, CellMargins, CellBorderThickness,
 * CellCornersRounded, CellBorderColor).
 */
public class CellStyle {
    private final int backgroundColor;
    private final int margins;
    private final BorderStyle borderStyle;
    private final CornerStyle cornerStyle;
    private final int borderColor;

    public CellStyle(MobileConfig config, JSONObject layoutOptions) {
        // A null options object is treated as empty, so every value falls back to the config.
        JSONObject options = layoutOptions != null ? layoutOptions : new JSONObject();
        // Without a config the defaults are white background, 16 dp margins, no border, sharp
        // corners and a gray border colour.
        int configBackground = config != null ? config.getLayoutBackgroundColor() : Color.WHITE;
        // The colour is looked up as a JSON object under its key, not as a string.
        backgroundColor = JsonHelper.parseColorOr(options.optJSONObject("LayoutBackgroundColor"), configBackground);
        margins = options.optInt("CellMargins", config != null ? config.getCellMargins() : 16);
        // optString gives "" for a missing key, which parse turns into the fallback; a present
        // name must spell an enum constant exactly, such as "THIN", and anything else also falls
        // back.
        borderStyle = parse(BorderStyle.class, options.optString("CellBorderThickness"),
                config != null ? config.getCellBorderThickness() : BorderStyle.NONE);
        cornerStyle = parse(CornerStyle.class, options.optString("CellCornersRounded"),
                config != null ? config.getCellCornerStyle() : CornerStyle.SHARP);
        int configBorder = config != null ? config.getCellBorderColor() : Color.GRAY;
        borderColor = JsonHelper.parseColorOr(options.optJSONObject("CellBorderColor"), configBorder);
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            // valueOf throws IllegalArgumentException for an unknown or wrongly cased name, and
            // the catch below turns that into the fallback.
            return name.isEmpty() ? fallback : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The gap around each cell, in dp. */
    public int getMargins() {
        return margins;
    }

    /**
     * Gives a cell its border and corners; a cell with neither keeps its own background.
     */
    public void applyTo(View cell) {
        if (borderStyle == BorderStyle.NONE && cornerStyle == CornerStyle.SHARP) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        // The new drawable replaces the cell's whole background, and its fill is transparent, so
        // only the stroke and the corner shape are drawn.
        background.setColor(Color.TRANSPARENT);
        if (borderStyle == BorderStyle.THIN) {
            // Only THIN draws a stroke, 1 dp wide in the border colour.
            background.setStroke(ViewUtils.dpToPx(1, cell.getContext()), borderColor);
        }
        if (cornerStyle == CornerStyle.ROUNDED) {
            background.setCornerRadius(ViewUtils.dipToPixels(cell.getResources(), 8f));
            // Clipping to the outline keeps the cell's children, such as the image, inside the
            // rounded corners.
            cell.setClipToOutline(true);
        }
        cell.setBackground(background);
    }
}
