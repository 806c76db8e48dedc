/*
 * Shows a web page's full-screen video view over an activity. The constructor adds a hidden black
 * container over the content, locks the activity to portrait, and starts a sensor listener that
 * switches orientation as the device turns while a view is showing. show places the
 * WebChromeClient's view in the container and enters full screen. hide undoes this, tells the
 * callback the view is gone and returns to portrait; release stops the listener.
 */
package com.calvafen.mobile.consumer.util;

import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenVideoHelper {
    private final AppCompatActivity activity;
    private final FrameLayout container;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Created and enabled in the constructor; it only acts while a custom view is showing.
     */
    private OrientationEventListener orientationListener;

    public FullscreenVideoHelper(final AppCompatActivity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setVisibility(FrameLayout.GONE);
        container.setBackgroundColor(0xff000000);
        // Added on top of the activity's existing content and hidden, so it covers the screen only
        // while a video is shown.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isShowing()) {
                    // Readings from 0 to 80 degrees and of 320 or more map to portrait, others to
                    // landscape; for example, 45 stays portrait and 90 turns landscape.
                    if (orientation >= 0 && orientation <= 80 || orientation >= 320) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * A second view arriving while one is showing is refused by calling its own callback's
     * onCustomViewHidden at once, which leaves the first view in place.
     */
    public void show(View customView, WebChromeClient.CustomViewCallback customViewCallback) {
        //Don't show if already showing
        if (this.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        this.customView = customView;
        container.setVisibility(FrameLayout.VISIBLE);
        container.addView(this.customView);
        this.customViewCallback = customViewCallback;

        setFullscreenFlags(true);
    }

    public void hide() {
        if (customView != null) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            container.setVisibility(FrameLayout.GONE);
            container.removeView(customView);
            // The callback is told only after the view has left the container, and customView is
            // cleared afterwards so isShowing becomes false.
            customViewCallback.onCustomViewHidden();
            customView = null;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenFlags(false);
        }
    }

    public boolean isShowing() {
        return customView != null;
    }

    /**
     * The return value lets the caller tell whether the call consumed anything.
     */
    public boolean hideIfShowing() {
        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    public void dismiss() {
        hide();
    }

    /**
     * Stops the orientation listener for good; called when the activity is destroyed.
     */
    public void release() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void setFullscreenFlags(boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getSupportActionBar().hide();
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getSupportActionBar().show();
        }
        // Asks the content view to lay out again so it picks up the changed window flags and
        // action bar.
        activity.findViewById(android.R.id.content).requestLayout();
    }

}
