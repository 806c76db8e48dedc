package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
* This class adds the ability to perform vertical paging. Internally, it replaces the
* x-axis with the y-axis and vice-versa, and manually corrects the returned motion
* events coordinates so they work as expected.
*/
public class VerticalViewPager extends ViewPager {

    Handler handler;
    private Runnable swipeRunnable;
    private Runnable clickRunnable;
    private float downX;
    private float upX;
    private float downY;
    private float upY;

    public VerticalViewPager(Context context) {
        super(context);
        setUpListeners();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpListeners();
    }

    public void setSwipeRunnable(Runnable swipeRunnable) {
        this.swipeRunnable = swipeRunnable;
    }

    public void setClickRunnable(Runnable clickRunnable) {
        this.clickRunnable = clickRunnable;
    }

    private void setUpListeners() {
        setPageTransformer(true, new SlideTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Moving each page by -position widths cancels the pager's sideways scroll, and moving it by
     * position heights slides it vertically. Pages more than one page away are hidden.
     */
    private class SlideTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setAlpha(0.0f);
            } else if (position <= 1) {
                view.setAlpha(1.0f);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else {
                view.setAlpha(0.0f);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Rescales as well as swaps, so a point keeps its relative place. For example, in a 100 by
        // 200 view, a touch at (50, 100) stays at (50, 100).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //Swap the x and y coordinates of the touch event.
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        //Swap the axes back so the view's touch listener gets an unmodified event.
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe and click tests use the unswapped screen coordinates, in pixels. A mostly
        // horizontal move of more than 200 counts as a swipe; a move under 50 on both axes counts
        // as a click.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                upY = ev.getY();

                float deltaX = upX - downX;
                float deltaY = upY - downY;

                if (Math.abs(deltaX) > 200 && Math.abs(deltaY) < 50) {
                    // left or right
                    if (swipeRunnable != null) {
                        // The runnable is posted rather than run directly, so it executes after
                        // this touch event has been handled.
                        handler = new Handler();
                        handler.post(swipeRunnable);
                    }

                } else if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50) {
                    if (clickRunnable != null) {
                        handler = new Handler();
                        handler.post(clickRunnable);
                    }
                }
                break;

        }
        // The event is left swapped after this call; a later handler sees the swapped coordinates.
        return super.onTouchEvent(swapAxes(ev));
    }
}
