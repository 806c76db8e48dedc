/*
 * Horizontal bar whose light-gray background is partly covered by one colored child. The child's
 * width share is its layout weight against a weight sum of 1, so setProgress takes a fraction.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ColorableProgressBarView extends LinearLayout {

    private FrameLayout progressView;

    public ColorableProgressBarView(Context context) {
        super(context);
        init();
    }

    public ColorableProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.LTGRAY);
        setWeightSum(1f);

        progressView = new FrameLayout(getContext());
        // The bar starts at a weight of 0.83 until setProgress replaces the params.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, .83f);
        progressView.setLayoutParams(params);
        addView(progressView);
    }

    public void setProgressColor(@ColorInt int color) {
        progressView.setBackgroundColor(color);
    }

    public void setProgress(double progress) {
        // Builds fresh params on each call, narrowing the double to a float weight. For example,
        // 0.4 of a sum of 1 gives the empty child about 40% of the width.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) progress);
        progressView.setLayoutParams(params);
        invalidate();
    }
}
