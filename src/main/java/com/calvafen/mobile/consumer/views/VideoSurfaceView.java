/*
 * Inflates view_video and turns touches on its IntroVideoSurfaceView into a sound toggle. Each
 * touch switches the video between muted and unmuted and swaps the speaker icon to match, using
 * one boolean as the only state.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.login.IntroVideoSurfaceView;

public class VideoSurfaceView extends FrameLayout {
    /**
     * Starts true. While true, the next touch unmutes and shows the sound icon; while false, it
     * mutes and shows sound_mute.
     */
    private boolean playing = true;

    public VideoSurfaceView(Context context) {
        super(context);
        initView();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video, this);
        final IntroVideoSurfaceView introVideoView = (IntroVideoSurfaceView) findViewById(R.id.video_view);
        final ImageView speakerView = (ImageView) findViewById(R.id.sound_icon);
        introVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playing) {
                    playing = false;
                    introVideoView.unmute();
                    speakerView.setImageDrawable(getResources().getDrawable(R.drawable.sound));
                } else {
                    playing = true;
                    introVideoView.mute();
                    speakerView.setImageDrawable(getResources().getDrawable(R.drawable.sound_mute));
                }
                // Returning false leaves the event unconsumed, so the video view's own touch
                // handling still runs.
                return false;
            }
        });

    }
}
