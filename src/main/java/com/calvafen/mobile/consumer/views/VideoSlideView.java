/*
 * Shows a video from a URL string inside a FrameVideoView inflated from view_video_slide, with the
 * sound off. A URL given to the constructor reaches the video view during inflation. When the
 * library reports the player as prepared, playback starts, the volume is set to zero and the
 * player is kept so that pause, play and release can reach it. Until that callback has fired,
 * pause and play do nothing.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gpshopper.charlotterusse.R;
import com.mklimek.frameviedoview.FrameVideoView;
import com.mklimek.frameviedoview.FrameVideoViewListener;

public class VideoSlideView extends FrameLayout {
    private String videoUrl;
    /**
     * Set only in the prepared callback, so it is null until the video is ready; pause and play
     * test exactly this.
     */
    private MediaPlayer mediaPlayer;
    private FrameVideoView videoView;

    public VideoSlideView(Context context, String videoUrl) {
        super(context);
        // Must be assigned before initView, which reads it to decide whether to set up the video
        // view.
        this.videoUrl = videoUrl;
        initView();
    }

    public VideoSlideView(Context context) {
        super(context);
        initView();
    }

    public VideoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video_slide, this);
        videoView = (FrameVideoView) findViewById(R.id.video);
        // Uri.parse throws on a null string, so setup is skipped for the constructors without a
        // URL unless videoUrl was set earlier.
        if (videoUrl != null) {
            videoView.setup(Uri.parse(videoUrl));
        }
        videoView.setFrameVideoViewListener(new FrameVideoViewListener() {
            @Override
            public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                VideoSlideView.this.mediaPlayer = mediaPlayer;
                // Volume 0 on both the left and right channel plays the video silently.
                mediaPlayer.setVolume(0, 0);

            }

            // A failed prepare is ignored and leaves mediaPlayer null, so pause and play stay
            // no-ops for this view.
            @Override
            public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String message) {
            }
        });
    }

    public void setVideoUrl(String videoUrl) {
        // Replaces the source only when a URL is already held and the new one differs. On a view
        // built without a URL this call changes nothing, and passing the same URL again does not
        // restart setup.
        if (this.videoUrl != null && !this.videoUrl.equals(videoUrl)) {
            videoView.setup(Uri.parse(videoUrl));
            this.videoUrl = videoUrl;
        }
    }

    public void release( ) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    /**
     * Any exception from the video view is swallowed, so a pause at an awkward point in the
     * player's life is silently skipped.
     */
    public void pause() {
        if (videoView != null && mediaPlayer != null) {
            try {
                this.videoView.onPause();
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Resumes through the video view only after a player has been prepared; exceptions are
     * swallowed as in pause.
     */
    public void play() {
        if (videoView != null && mediaPlayer != null) {
            try {
                this.videoView.onResume();
            }
            catch (Exception e) {

            }
        }
    }
}
