package com.calvafen.mobile.consumer.views.swatches.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.util.Log;
import android.view.View;

/**
 * Snap helper for the swatches recyclerview that adds extra snap distance
 * when snapping to the first or last two items of the list.
 */
public class SwatchSnapHelper extends LinearSnapHelper {

    /**
     * Track whether extra distance was added at each end so a repeat snap at that end can undo it.
     */
    private boolean leftSnapDone = false;
    private boolean rightSnapDone = false;

    private int lastPosition = 0;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int position = layoutManager.getPosition(targetView);
        int totalItems = layoutManager.getItemCount();
        int[] dist = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        boolean wasRightSnapDone = rightSnapDone;
        boolean wasLeftSnapDone = leftSnapDone;

        Log.d("SwatchSnapHelper"," lastPosition: " + lastPosition + " pos " + position);
        // extra snap distance near either end of the list
        if(position >= totalItems -2 && (lastPosition <= position)) {
            Log.d("SwatchSnapHelper","in first conditional");
            if(position == totalItems -1 || (position == totalItems -2 && lastPosition == position && !rightSnapDone)) {
                dist[0] = layoutManager.findViewByPosition(totalItems - 1).getMeasuredWidth();
                rightSnapDone = true;
            }
        } else if(position <= 1  && (lastPosition >= position)) {
            Log.d("SwatchSnapHelper","in second conditional");
            if(position == 0 || (position == 1 && lastPosition == position && !leftSnapDone)) {
                dist[0] = layoutManager.findViewByPosition(0).getMeasuredWidth() * -1;
                leftSnapDone = true;
            }
        }

        // undo the extra distance on a repeated snap at the same end
        if (wasRightSnapDone && position >= totalItems - 2 && lastPosition == position) {
            Log.d("SwatchSnapHelper","1 reseting");
            dist[0] = 0;
            rightSnapDone = false;
        } else if(wasLeftSnapDone && position <= 1 && lastPosition == position) {
            leftSnapDone = false;
            Log.d("SwatchSnapHelper","2 reseting");
            dist[0] = 0;
        } else {
            lastPosition = position;
        }

        return dist;
    }
}
