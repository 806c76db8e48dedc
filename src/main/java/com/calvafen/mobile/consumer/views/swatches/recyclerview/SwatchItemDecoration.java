/*
 * Sets the horizontal spacing around each swatch item from the width of the swatch decoration
 * drawable. Inner items get half that width on each side. The first item's left offset and the
 * last item's right offset are computed from centerOffset and the item's measured width.
 */
package com.calvafen.mobile.consumer.views.swatches.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.gpshopper.charlotterusse.R;

/**
 * Item decoration for the swatches recyclerview. The first and last items get an edge offset
 * so they can be scrolled to the center; the other items get half the decoration width on each side.
 */
public class SwatchItemDecoration extends DividerItemDecoration {

    private Drawable decorationDrawable;
    private int centerOffset;

    public SwatchItemDecoration(Context context, int centerOffset) {
        // Orientation 0 is horizontal; the drawable set below replaces the default divider.
        super(context, 0);
        this.centerOffset = centerOffset;
        decorationDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.swatch_horizontal_decoration, null);
        setDrawable(decorationDrawable);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // A list with one item takes only this branch, so that item's right side gets half the
        // drawable width.
        if (itemPosition == 0) {
            outRect.set(calculateEdgeOffset(view), 0, decorationDrawable.getIntrinsicWidth() / 2, 0);
        } else if (itemPosition == parent.getAdapter().getItemCount() - 1){
            outRect.set(decorationDrawable.getIntrinsicWidth() / 2, 0, calculateEdgeOffset(view), 0);
        } else {
            outRect.set(decorationDrawable.getIntrinsicWidth() / 2, 0, decorationDrawable.getIntrinsicWidth() / 2, 0);
        }
    }

    /**
     * Example: centerOffset 540, a measured width of 100 and a drawable width of 20 give 540 - 50
     * - 10 = 480. Measuring with 0 specs, which means unspecified, gives the item's natural width
     * even before layout.
     */
    private int calculateEdgeOffset(View view) {
        view.measure(0, 0);
        return centerOffset - (view.getMeasuredWidth() / 2) - (decorationDrawable.getIntrinsicWidth() / 2);
    }

}
