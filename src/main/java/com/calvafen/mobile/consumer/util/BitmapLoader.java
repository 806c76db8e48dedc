/*
 * Loads images two ways: a scaled bitmap fetched through a Volley request queue and handed to the
 * caller's listener on success, or one frame read directly from a video URL.
 */
package com.calvafen.mobile.consumer.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;

public class BitmapLoader
{
    public static void requestScaledBitmap(String imageUrl, final int maxWidth, final int maxHeight, final Response.Listener<Bitmap> responseListener, RequestQueue queue)
    {
        int imageRequestMaxWidth = maxWidth;
        int imageRequestMaxHeight = maxHeight;
        ImageView.ScaleType imageRequestScaleType = ImageView.ScaleType.CENTER_INSIDE;

        // Errors are ignored, so on any failure the caller's listener is never called and gets no
        // signal at all.
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // do nothing
            }
        };

        // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
        ImageRequest request = new ImageRequest(imageUrl, responseListener, imageRequestMaxWidth, imageRequestMaxHeight, imageRequestScaleType, Bitmap.Config.RGB_565, errorListener);
        queue.add(request);
    }

    public static Bitmap getVideoFrame(String videoUrl) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (Build.VERSION.SDK_INT >= 14)
            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
        else
            mediaMetadataRetriever.setDataSource(videoUrl);

        // Blocks while the source is read; with no time given the retriever picks the frame
        // itself, and the result can be null.
        return mediaMetadataRetriever.getFrameAtTime();
    }
}
