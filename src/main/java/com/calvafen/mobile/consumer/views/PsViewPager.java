/*
 * Wraps the pager's touch handling so that an exception thrown by either superclass handler is
 * logged to Crashlytics and reported as an unhandled event instead of propagating.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;

public class PsViewPager extends ViewPager {
    public PsViewPager(Context context) {
        super(context);
    }

    public PsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean blowsUp;
        try {
            blowsUp = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            // Only the exception message is logged. Returning false means the event is neither
            // intercepted nor consumed.
            Crashlytics.log(e.getMessage());
            blowsUp = false;
        }
        return blowsUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean blowsUp;
        try {
            blowsUp = super.onTouchEvent(event);
        } catch (Exception e) {
            Crashlytics.log(e.getMessage());
            blowsUp = false;
        }
        return blowsUp;
    }
}
