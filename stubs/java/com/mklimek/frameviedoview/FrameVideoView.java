// Stand-in for FrameVideoView (not served): a frame that plays its video through a VideoView and
// reports to the listener when the player is prepared or fails.
package com.mklimek.frameviedoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class FrameVideoView extends FrameLayout {
    private final VideoView videoView;
    private FrameVideoViewListener listener;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (listener != null) {
                listener.mediaPlayerPrepared(mediaPlayer);
            }
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (listener != null) {
                listener.mediaPlayerPrepareFailed(mediaPlayer, "error " + what + ", " + extra);
            }
            return true;
        });
    }

    public void setup(Uri videoUri) {
        videoView.setVideoURI(videoUri);
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        videoView.start();
    }

    public void onPause() {
        videoView.pause();
    }
}
