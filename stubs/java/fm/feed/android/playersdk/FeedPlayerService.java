// Stand-in for the feed.fm player SDK's FeedPlayerService (not served): keeps the credentials the
// app starts it with; there is no music streaming here.
package fm.feed.android.playersdk;

import android.content.Context;

public final class FeedPlayerService {
    private static String token;
    private static String secret;

    private FeedPlayerService() {
    }

    public static synchronized void initialize(Context context, String token, String secret) {
        FeedPlayerService.token = token;
        FeedPlayerService.secret = secret;
    }

    public static synchronized boolean isInitialized() {
        return token != null && secret != null;
    }
}
