// Stand-in for the feed.fm player SDK's player State (the SDK is not served).
package fm.feed.android.playersdk;

public enum State {
    READY_TO_PLAY, PLAYING, PAUSED
}
