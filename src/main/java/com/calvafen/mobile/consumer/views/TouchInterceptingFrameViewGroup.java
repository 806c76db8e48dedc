package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A wrapper for a framelayout that can help intercept touch events if the child view fails to do so.
 */
public class TouchInterceptingFrameViewGroup extends FrameLayout {
    private boolean shouldInterceptTouchEvents = false;

    public TouchInterceptingFrameViewGroup(Context context) {
        super(context);
    }

    public TouchInterceptingFrameViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the flag is set, every touch is taken from the children, whatever they would have
        // done.
        return shouldInterceptTouchEvents || super.onInterceptTouchEvent(event);
    }

    /**
     * Call setShouldInterceptTouchEvents with false if we need to turn off touch event interception.
     * Call with true to turn on touch event interception.
     */
    public void setShouldInterceptTouchEvents(boolean shouldInterceptTouchEvents) {
        this.shouldInterceptTouchEvents = shouldInterceptTouchEvents;
    }
}
