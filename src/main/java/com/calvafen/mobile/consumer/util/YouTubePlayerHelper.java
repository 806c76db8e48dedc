/*
 * Plays a YouTube video inside a WebView through a generated page that loads the YouTube iframe
 * API and builds a player sized to the page. setup takes the video ID from the URL's "v"
 * parameter, escapes it, and loads the page with JavaScript on. Its WebChromeClient passes
 * full-screen custom views to an optional FullscreenVideoHelper and hides them through it.
 */
package com.calvafen.mobile.consumer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.common.base.Optional;

@SuppressLint("SetJavaScriptEnabled")
public class YouTubePlayerHelper {
    /**
     * videoId is pasted into two single-quoted script strings, so it must already be escaped. When
     * the player reports state 0, the same video is cued again at second 0.
     */
    private static String buildPlayerHtml(String videoId) {
        return "<!DOCTYPE html>" +
                "<html>" +
                "<body>" +
                "<style type=\"text/css\"> html, body{" +
                    "overflow: hidden;" +
                    "background: black;" +
                    "margin: 0px;" +
                "}</style>" +
                "<div id=\"player\"></div>" +
                "<script>" +
                    "var tag=document.createElement('script');" +
                    "tag.src=\"https://www.youtube.com/iframe_api\";" +
                    "var firstScriptTag=document.getElementsByTagName('script')[0];" +
                    "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                    "var player;" +
                    "function onYouTubeIframeAPIReady(){" +
                        "player=new YT.Player('player',{" +
                            "height: document.documentElement.clientHeight, " +
                            "width: document.documentElement.clientWidth, " +
                            "videoId: '"+videoId+"', " +
                            "playerVars:{" +
                                "autohide: 0, " +
                                "controls: 2, " +
                                "showinfo: 0, " +
                                "modestbranding: 0, " +
                                "iv_load_policy: 3" +
                            "}, " +
                            "events:{" +
                                "onStateChange: onStateChange," +
                            "}" +
                        "});" +
                    "}" +
                    "function onStateChange(event){" +
                        "if (event.data==0){" +
                            "event.target.cueVideoById('"+videoId+"', 0);" +
                        "}" +
                    "}" +
                "</script>" +
                "</body>" +
                "</html>";
    }

    /**
     * Example: a URL with query v=abc123 gives "abc123"; without v the result is null.
     */
    private static String extractVideoId(String videoUrl) {
        return Uri.parse(videoUrl).getQueryParameter("v");
    }

    // Escapes a value so it can be placed inside a single-quoted script string
    private static String escapeForScript(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c");
    }

    public static void setup(WebView view, String videoUrl, final Optional<FullscreenVideoHelper> fullscreenHelper) {
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View customView, CustomViewCallback callback) {
                super.onShowCustomView(customView, callback);
                // Without a helper, full-screen requests only reach the default WebChromeClient
                // handling.
                if (fullscreenHelper.isPresent()) {
                    fullscreenHelper.get().show(customView, callback);
                }
            }
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (fullscreenHelper.isPresent()) {
                    fullscreenHelper.get().hide();
                }
            }
        });

        // The page builds the player in script, so nothing plays without JavaScript.
        view.getSettings().setJavaScriptEnabled(true);
        // A null ID passes through escapeForScript and is concatenated as the text "null".
        view.loadData(buildPlayerHtml(escapeForScript(extractVideoId(videoUrl))), "text/html", "utf-8");
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

    public static WebView create(Activity activity, String videoUrl, Optional<FullscreenVideoHelper> fullscreenHelper) {
        WebView view = new WebView(activity);
        // create only wraps setup around a new WebView; the caller must still place the view in a
        // layout.
        setup(view, videoUrl, fullscreenHelper);
        return view;
    }
}
