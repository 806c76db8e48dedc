package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Decorates the standard {@link ViewPager} in order to have the ability to disable swipe gesture between pages
 *
 */
public class CustomSwipeViewPager extends ViewPager {
    /**
     * Swiping is on by default; turning it off blocks both touch handling and interception.
     */
    private boolean swipeEnabled = true;


    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }

        // Returning false leaves the event unconsumed so it passes on and pages never move by
        // drag.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Not intercepting lets child views still get touches while paging is disabled.
        return false;
    }

/**
 * Sets the swipe ability
 * @param swipeEnabled True to swipe false to disable swipe
 */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

}
