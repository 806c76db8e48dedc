/*
 * Deep link for a youtube host whose decoded path is a video page URL. If the YouTube app is
 * installed and the URL has a "v" query value, createIntent plays the video in the YouTube
 * standalone player. Otherwise it loads the URL in the in-app web view.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;

public class YouTubeDeepLink extends DeepLinkRoute {

    private final String url;

    public YouTubeDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("youtube")) {
            throw new IllegalArgumentException("Resource type isn't youtube");
        }
        url = Uri.decode(pathOf(uri));
        if (url == null) {
            throw new IllegalArgumentException("No url");
        }
    }

    @Override
    public Intent createIntent(Context context) {
        String videoId = getVideoId();
        if (YouTubeIntents.isYouTubeInstalled(context) && videoId != null) {
            String apiKey = context.getResources().getString(R.string.apikey_google);
            // The player intent needs an Activity, so on this branch context must be one or the
            // cast throws ClassCastException.
            return YouTubeStandalonePlayer.createVideoIntent(
                    (Activity) context, apiKey, videoId);
        } else {
            return WebViewActivity.createBasicIntent(context, url);
        }
    }

    @Override
    protected String getRouteName() {
        return "youtube/" + Uri.encode(url);
    }

    public String getVideoId() {
        // Reads only the "v" query value, so v=abc123 gives "abc123" and a URL without v gives
        // null.
        return Uri.parse(url).getQueryParameter("v");
    }

    public static String decodePath(String url) {
        return Uri.decode(pathOf(Uri.parse(url)));
    }
}
