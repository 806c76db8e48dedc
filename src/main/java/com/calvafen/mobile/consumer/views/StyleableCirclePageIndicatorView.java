/*
 * Extends CirclePageIndicator to read a style name string from index 0 of the CalvaFenStyleable
 * attribute set when it is constructed, and returns it through getCalvaFenStyleString. The
 * context-only constructor reads no attributes and leaves the field null, which the getter turns
 * into an empty string.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleResources;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Behaves the same as a {@link com.viewpagerindicator.CirclePageIndicator}, but
 * can handle a style attribute.
 */
public class StyleableCirclePageIndicatorView extends CirclePageIndicator {
    private String calvaFenStyle;

    public StyleableCirclePageIndicatorView(Context context) {
        super(context);
    }

    public StyleableCirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, 0, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            // Recycling in finally releases the TypedArray whether or not reading succeeds.
            array.recycle();
        }
    }

    public StyleableCirclePageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing defStyle as the default style attribute lets a style named by that theme
        // attribute supply the value when the XML does not.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, defStyle, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Returns the name of this indicator's multi-dimensional style (the returned string may be empty).
     */
    public String getCalvaFenStyleString() {
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
