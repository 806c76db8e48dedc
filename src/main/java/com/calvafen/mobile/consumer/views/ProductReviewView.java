/*
 * Shows one product review: a star rating, an optional date, the headline, the body text and an
 * optional trailing arrow. The arrow is hidden when the view is built. setReview fills the
 * content, and the other setters adjust the arrow, the tint and the body's line limit on their
 * own.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.util.AppLogger;

public class ProductReviewView extends FrameLayout {

    private static final AppLogger logger = new AppLogger(ProductReviewView.class);

    private StarRatingsView starRatings;
    private TextView dateText;
    private TextView titleText;
    private TextView reviewText;
    private ImageView arrowView;

    public ProductReviewView(Context context) {
        super(context);
        initViews();
    }

    public ProductReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_product_review, this);
        starRatings  = (StarRatingsView) findViewById(R.id.star_rating);
        dateText = (TextView) findViewById(R.id.date);
        titleText = (TextView) findViewById(fm.feed.android.playersdk.R.id.title);
        reviewText= (TextView) findViewById(fm.feed.android.playersdk.R.id.text);
        arrowView = (ImageView) findViewById(R.id.arrow);

        // The arrow starts hidden, and callers that want it must call setArrowVisibility(true).
        setArrowVisibility(false);
    }

    public void setReview(ProductReviewModel review) {
        // The rating is on a 0–5 scale and becomes a fraction of five stars; e.g. 3 becomes 0.6.
        starRatings.setRating(review.getRating() / 5.0);

        if(review.getReviewDate().isPresent()){
            dateText.setText(review.getReviewDate().get());
            dateText.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the date's space, so the layout does not shift. A
            // reused view is shown again when a later review has a date.
            dateText.setVisibility(View.INVISIBLE);
        }
        titleText.setText(review.getReviewHeadline());
        reviewText.setText(review.getText());
    }

    public void setArrowVisibility(boolean visible) {
        if (visible) {
            // The width is changed along with the visibility. Hiding sets it to 0, and showing
            // sets it back to WRAP_CONTENT so the arrow can take space again.
            arrowView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.getLayoutParams().width = 0;
            arrowView.setVisibility(GONE);
        }
    }

    public void setStarColor(int color) {
        starRatings.setStarColor(color);
        // MULTIPLY blends the color into the arrow drawable's pixels, so it tints the image
        // without replacing it.
        arrowView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setMaxReviewTextLines(int maxLines) {
        // Zero or negative values are ignored and leave any earlier limit in place.
        if (maxLines > 0) {
            reviewText.setMaxLines(maxLines);
        }
    }
}
