/*
 * Hooks into layout inflation to give every inflated TextView, subclasses included, one shared
 * typeface. It imitates the XML textStyle with fake bold and a horizontal text skew. Other views
 * come from the wrapped delegate factory when one is given.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Factory class that applies the specified typeface to a TextView.
 */
public class TypefaceInflaterFactory implements LayoutInflater.Factory {
    private final LayoutInflater.Factory delegate;
    private final Typeface typeface;

    public TypefaceInflaterFactory(Typeface typeface, LayoutInflater.Factory factory) {
        this.typeface = typeface;
        this.delegate = factory;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // createRawView returns null on any failure, and a null or non-TextView result goes to the
        // delegate below.
        View retval = createRawView(name, context, attrs);

        if(retval instanceof TextView) {
            ((TextView) retval).setTypeface(typeface);
            TypedArray styleArray = context.obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.textStyle });
            // Reads textStyle from the XML attributes, defaulting to normal. Bold and bold italic
            // turn on fake bold, and italic and bold italic skew the text by -0.25.
            int style = styleArray.getInt(0, Typeface.NORMAL);
            if (style == Typeface.BOLD || style == Typeface.BOLD_ITALIC) {
                ((TextView) retval).getPaint().setFakeBoldText(true);
            }
            if (style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC) {
                ((TextView) retval).getPaint().setTextSkewX(-0.25f);
            }
        }
        else {
            // When a delegate exists, its view replaces the raw one even if the raw view was
            // built. Without a delegate, the raw view or null is returned, and null lets the
            // inflater create the view itself.
            if (delegate != null) {
                retval = delegate.onCreateView(name, context, attrs);
            }
        }

        return retval;
    }

    private View createRawView (String name, Context context,AttributeSet attrs) {
        View view = null;
        LayoutInflater mInflater = LayoutInflater.from(context);
        try {
            // With a null prefix the name is used as given for the class lookup; any exception is
            // swallowed and null is returned.
            view = mInflater.createView(name, null, attrs);
        } catch (Exception ignored) {
        }
        return view;
    }


}
