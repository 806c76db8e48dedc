/*
 * A clickable framed button with a gray right chevron and a content area. Callers fill it through
 * setContents, or by adding to the frame returned by getContentFrameLayout. The chevron can be
 * hidden only through the constructor that takes hideRightChevron.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.util.IconHelper;

public class ChevronButtonView extends FrameLayout {

    private FrameLayout contentFrame;
    private Boolean hideRightChevron = false;

    public ChevronButtonView(Context context) {
        super(context);
        initView();
    }

    public ChevronButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChevronButtonView(Context context, Boolean hideRightChevron) {
        super(context);
        // Field initializers run before this line, so the default false is overwritten before
        // initView reads it.
        this.hideRightChevron = hideRightChevron;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_chevron_button, this);

        // The Boolean is unboxed here, so a null passed to the constructor throws
        // NullPointerException.
        if (hideRightChevron) {
            findViewById(R.id.right_chevron).setVisibility(GONE);
        }
        contentFrame = findViewById(R.id.content_frame);

        ImageView rightChevron = findViewById(R.id.right_chevron);
        // The tint is applied even when the chevron is hidden.
        IconHelper.setIconTint(rightChevron, Color.GRAY);

        setClickable(true);
    }

    public FrameLayout getContentFrameLayout() {
        return contentFrame;
    }

    public void setContents(View view) {
        // Any earlier content is removed, so the frame holds only the last view set.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }


}
