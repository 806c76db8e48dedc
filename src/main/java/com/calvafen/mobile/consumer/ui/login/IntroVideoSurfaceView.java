/*
 * Plays a URI in a VideoView that loops and starts silent, keeping the MediaPlayer it receives in
 * onPrepared so that mute and unmute can change its volume later. The wanted state lives in the
 * muted flag and is applied whenever a player exists, so a mute or unmute called before
 * preparation still takes effect once onPrepared runs.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The login screen's intro video: loops, starts muted, and can be unmuted.
 */
public class IntroVideoSurfaceView extends VideoView implements MediaPlayer.OnPreparedListener {
    /**
     * Null until onPrepared runs; applyVolume does nothing while it is null.
     */
    private MediaPlayer player;
    private boolean muted = true;

    public IntroVideoSurfaceView(Context context) {
        super(context);
    }

    public IntroVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play(Uri uri) {
        // The listener is set before the URI so the prepared callback that sets looping and volume
        // cannot be missed.
        setOnPreparedListener(this);
        setVideoURI(uri);
        start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
        player.setLooping(true);
        applyVolume();
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            // Both channels get the same gain: 0 when muted, 1 (full) otherwise.
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }
}
