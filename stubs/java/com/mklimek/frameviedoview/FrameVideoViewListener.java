// Stand-in for FrameVideoView's listener (FrameVideoView isn't served).
package com.mklimek.frameviedoview;

import android.media.MediaPlayer;

public interface FrameVideoViewListener {
    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String error);
}
