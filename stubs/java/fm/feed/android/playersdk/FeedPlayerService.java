// Stand-in for the feed.fm player SDK's FeedPlayerService (not served): keeps the credentials the
// app starts it with; there is no music streaming here.
package fm.feed.android.playersdk;

import android.content.Context;

public final class FeedPlayerService {
    private static String token;
    private static String secret;
    private static FeedAudioPlayer player;

    private FeedPlayerService() {
    }

    public static synchronized void initialize(Context context, String token, String secret) {
        FeedPlayerService.token = token;
        FeedPlayerService.secret = secret;
    }

    public static synchronized boolean isInitialized() {
        return token != null && secret != null;
    }

    /** Hands out the one player once the service is initialized. */
    public static synchronized void getInstance(FeedAudioPlayer.AvailabilityListener listener) {
        if (!isInitialized()) {
            listener.onPlayerUnavailable(new IllegalStateException("FeedPlayerService is not initialized"));
            return;
        }
        if (player == null) {
            player = new FeedAudioPlayer();
        }
        listener.onPlayerAvailable(player);
    }
}
