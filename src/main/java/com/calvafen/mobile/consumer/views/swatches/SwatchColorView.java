/*
 * Draws one colour swatch: an image loaded from a URL, with a diagonal line over it when the
 * option is unavailable. The shape string picks between a circular and a rectangular layout at
 * construction time.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.views.NetworkImageView;

public class SwatchColorView extends FrameLayout {
    private NetworkImageView image;
    /**
     * Assigned before the XML constructor's body runs, so views inflated from layout always get
     * the rectangular swatch.
     */
    private String shape = "rectangle";
    private View diagonalLine;

    public SwatchColorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public SwatchColorView(final Context context, final String shape) {
        super(context);
        // Must be set before inflateLayout, which reads it to choose the layout.
        this.shape = shape;
        inflateLayout();
    }

    private void inflateLayout() {
        // Any value other than "circle" uses the rectangular layout; a null shape throws.
        if (shape.equals("circle")) {
            inflate(getContext(), R.layout.view_circle_color_swatch, this);
        } else {
            inflate(getContext(), R.layout.view_color_swatch, this);
        }
        image = (NetworkImageView) findViewById(R.id.color_swatch_background);
        diagonalLine = findViewById(R.id.diagonal_line);
    }

    public void setImageUrl(String imageLink) {
        // Loads through the image loader shared from ApiClient.
        image.setImageUrl(imageLink, ApiClient.getImageLoader());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setAvailability(final boolean available) {
        if (available) {
            diagonalLine.setVisibility(View.GONE);
        } else {
            diagonalLine.setVisibility(View.VISIBLE);
        }
    }
}
