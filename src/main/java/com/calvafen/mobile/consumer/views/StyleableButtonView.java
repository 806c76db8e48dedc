/*
 * Extends the compat button to read one string attribute from the CalvaFenStyleable set when it is
 * constructed, and exposes that string as a style name. Both attribute-taking constructors read
 * index 0 of that set. The context-only constructor reads nothing, so the getter returns an empty
 * string.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleResources;

/**
 * Behaves the same as a {@link android.support.v7.widget.AppCompatButton}, but
 * can handle a style attribute.
 */
public class StyleableButtonView extends AppCompatButton {
    private String calvaFenStyle;

    public StyleableButtonView(Context context) {
        super(context);
    }

    public StyleableButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, 0, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            // Recycling in finally returns the TypedArray even when getString throws.
            array.recycle();
        }
    }

    public StyleableButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute, so a style the theme names there can
        // supply the value.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, defStyle, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Returns the name of this button's multi-dimensional style (the returned string may be empty).
     */
    public String getCalvaFenStyleString() {
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
