/*
 * Shows a list of drawables one after another, fading each into the next through Runnables posted
 * to the view's message queue. setDrawableList shows the first image and, when there are two or
 * more, schedules crossfade after 1.5 seconds. Each crossfade starts a 1.5-second transition and
 * reposts itself after 3 seconds with both indices advanced modulo the list size. A counter lets a
 * newer list stop the previous cycle.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * The image view which cycles through a list of images and crossfades between them
 */
public class CrossfadingImagesView extends AppCompatImageView {

    private List<Drawable> drawableList = null;

    /**
     * Generation counter: bumped on each setDrawableList call and captured by every posted
     * Runnable.
     */
    private int cycleId = 0;

    public CrossfadingImagesView(Context context) {
        super(context);
    }

    public CrossfadingImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setDrawableList(List<Drawable> drawableList) {
        // A null list throws NullPointerException here. An empty list changes nothing shown.
        Preconditions.checkNotNull(drawableList);

        this.drawableList = drawableList;
        final int id = ++cycleId;
        if (drawableList != null && drawableList.size() > 1) {
            this.setImageDrawable(drawableList.get(0));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A Runnable from an earlier list finds the counter changed and does nothing,
                    // which ends the old cycle.
                    if (id == cycleId) {
                        crossfade(0, 1);
                    }
                }
            }, 1500L);
        } else if (drawableList != null && drawableList.size() == 1) {
            this.setImageDrawable(drawableList.get(0));
        }
    }

    private void crossfade(final int startIndex, final int endIndex) {
        Drawable[] layers = new Drawable[]{
                drawableList.get(startIndex),
                drawableList.get(endIndex)
        };

        // Returning here posts no next step, so the cycle stops at this pair.
        if (layers[0] == null || layers[1] == null) {
            // Skip the transition if either drawable is missing
            return;
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        // With cross-fade off, the first layer stays drawn under the second while the second fades
        // in.
        transitionDrawable.setCrossFadeEnabled(false);
        this.setImageDrawable(transitionDrawable);
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionDrawable.startTransition(1500);
        final int id = cycleId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id == cycleId) {
                    // With three drawables the pairs go (0,1), (1,2), (2,0), (0,1) and so on.
                    crossfade((startIndex + 1) % drawableList.size(), (endIndex + 1) % drawableList.size());
                }
            }
        }, 3000L);
    }
}
