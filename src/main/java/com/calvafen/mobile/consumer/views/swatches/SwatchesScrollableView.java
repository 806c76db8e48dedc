/*
 * Holds swatch views in an inner linear area and gives each one a fixed square size and a left
 * margin computed from the screen density.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gpshopper.charlotterusse.R;

/**
 * This view shows a row of swatch items
 * and scrolls on over-flow
 */
public class SwatchesScrollableView extends ScrollView {
    private LinearLayout swatchArea;

    public SwatchesScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwatchesScrollableView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Inflation attaches through the two-argument addView, which is not overridden, so the
        // inflated layout becomes the scroll view's own child before swatchArea is looked up.
        inflate(getContext(), R.layout.scrollable_swatches_selector_row, this);
        swatchArea = (LinearLayout) findViewById(R.id.swatch_area);
    }

    @Override
    public void addView(View child) {
        int swatchSizePx = (int) dpToPx(getContext(), 450);
        int horizontalMarginPx = (int) dpToPx(getContext(), 20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSizePx, swatchSizePx);
        params.leftMargin = horizontalMarginPx;
        swatchArea.addView(child, params);
    }

    @Override
    public void removeAllViews() {
        swatchArea.removeAllViews();
    }

    private float dpToPx(Context context, float dp) {
        // Divides dp by densityDpi/160: at 320 dpi the factor is 2, so the 450 swatch size becomes
        // 225 px and the 20 margin becomes 10 px.
        float indexValue = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp / indexValue;
    }
}
