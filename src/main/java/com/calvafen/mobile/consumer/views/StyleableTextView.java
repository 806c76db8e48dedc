package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleResources;

/**
 * Provides an object representation that knows about the various styles
 * that this view may use.
 */
public class StyleableTextView extends TextView {
    private String calvaFenStyle;

    public StyleableTextView(Context context) {
        super(context);
    }

    public StyleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the first attribute in the styleable array; the array is recycled in the
        // finally block.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, 0, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            array.recycle();
        }
    }

    public StyleableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleResources.Styleables.CalvaFenStyleable, defStyle, 0);

        try {
            calvaFenStyle = array.getString(0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Returns the name of this text view's multi-dimensional style (the returned string may be empty).
     */
    public String getCalvaFenStyleString() {
        // The style is null when built from code or when the attribute is not set.
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
