/*
 * Base for the views that let a shopper choose one variant option, such as a size or colour, with
 * shared helpers for text sizing and title wrapping. Subclasses render the options, keep the
 * selected value and run a callback after a user picks one.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.variants.VariantOption;

import java.util.List;

public abstract class AbstractVariantOptionSelectorView extends FrameLayout {

    public AbstractVariantOptionSelectorView(Context context) {
        super(context);
    }

    public AbstractVariantOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float pxToSp(Context context, float px) {
        // Divides by scaledDensity, so 18 px at a scaledDensity of 1.5 gives 12 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    protected String formatTitle(String title) {
        // two-word titles are put on two lines
        String lineBreak = "\n";
        String blankSpace = " ";
        String[] splitTitle = title.split(blankSpace);
        // Only exactly two space-separated parts are wrapped: "Extra Large" becomes
        // "Extra\nLarge", while "Large" and "Extra Extra Large" are returned unchanged.
        if (splitTitle.length == 2) {
            return title.replace(blankSpace, lineBreak);
        } else {
            return title;
        }
    }

    public abstract void setVariantTitle(String title);

    public abstract void setMaxVariantTitleSize(int titleSize);

    public abstract void setVariantOptions(List<VariantOption> options);

    public abstract void setSelectedVariantOption(String value);

    public abstract void clearSelection();

    public abstract Optional<String> getSelectedVariantOption();

    public abstract void setOptionSelectedAction(String value, Runnable action);

    public abstract void setSelectedRunnable(Runnable runnable);
}
