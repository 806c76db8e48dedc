package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calvafen.mobile.consumer.util.AppLogger;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * connection.
 */
public class NetworkImageView extends ImageView {

    private static final AppLogger LOG = new AppLogger(NetworkImageView.class);

    /**
     * The URL of the network image to load
     */
    private String url;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int errorImageResId;

    private Runnable onImageLoadListener;
    private Runnable onImageFailedListener;

    /** Local copy of the ImageLoader. */
    private ImageLoader imageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} and
     * {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImage(false);
    }

    public void setOnImageLoadListener(Runnable onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    public void setOnImageFailedListener(Runnable onImageFailedListener) {
        this.onImageFailedListener = onImageFailedListener;
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImage(final boolean isInLayoutPass) {
        // Before layout both sizes are 0. A load then goes ahead only if both layout dimensions
        // are wrap_content. Otherwise the next onLayout retries.
        int width = getWidth();
        int height = getHeight();
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, hope that wrap_content was used as a fallback
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            // We'll get another chance later once layout has happened.
            return;
        }
        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            setImageBitmap(null);
            return;
        }
        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                // The old bitmap is cleared at once, so the previous image never shows while the
                // new URL loads.
                setImageBitmap(null);
            }
        }
        // Use the larger of the view's width and height as the max image width / height.
        int maxWidth = Math.max(width, height);

        int maxHeight = maxWidth;
        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageLoader.ImageContainer newContainer = imageLoader.get(url,
                new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A resource id of 0 means none was set, so the current drawable is left in place.
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                // post is called even when no failure listener is set, so that case relies on post
                // accepting null.
                post(onImageFailedListener);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // An immediate response with no bitmap means the request is still in flight, so
                // the default image stands in until it finishes.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if(onImageLoadListener != null) post(onImageLoadListener);
                } else if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
            }
        }, maxWidth, maxHeight);
        // update the ImageContainer to be the new bitmap container.
        imageContainer = newContainer;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Deferred loads from before the size was known are retried here with isInLayoutPass set
        // to true.
        loadImage(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the request and drops the container, so reattaching loads the image
        // again.
        cancelLoading();
        super.onDetachedFromWindow();
    }

    /**
     * Cancels any in-flight request and clears the image.
     */
    public void cancelLoading() {
        // Does nothing when no request was ever started.
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
