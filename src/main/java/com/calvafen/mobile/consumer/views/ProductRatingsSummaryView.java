/*
 * Shows a compact star average and a review count for a product. The layout is chosen from the
 * configured product page template when the view is built.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.util.AppLogger;

public class ProductRatingsSummaryView extends FrameLayout {

    private static final AppLogger logger = new AppLogger(ProductRatingsSummaryView.class);

    private StarRatingsView starRatings;
    private TextView countText;

    public ProductRatingsSummaryView(Context context) {
        super(context);
        initViews();
    }

    public ProductRatingsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The two swatch templates share one layout and every other template uses the default.
        // Both layouts must contain the star and text ids looked up below.
        switch (MobileConfigManager.getInstance().getConfig().getPdpLayout().getTemplateId()) {
            case scrollingSwatches:
            case pdpSwatchesTopImage:
                inflate(getContext(), R.layout.view_product_ratings_summary_swatches, this);
                break;
            default:
                inflate(getContext(), R.layout.view_product_ratings_summary, this);
                break;
        }
        starRatings = (StarRatingsView) findViewById(R.id.star_rating);
        // This id comes from a different R class than the layout, so both inflated layouts must
        // define a view with that id.
        countText = (TextView) findViewById(fm.feed.android.playersdk.R.id.text);
    }

    public void setReviews(ProductReviewsResponse productReviews) {
        // When ratings are absent only the stars are hidden, and the count text keeps whatever it
        // showed before. The 0–5 average becomes a fraction, e.g. 4.0 becomes 0.8.
        if (productReviews.getRatings().isPresent()) {
            starRatings.setVisibility(View.VISIBLE);
            starRatings.setRating(productReviews.getAvgRating() / 5.0);
            countText.setText(getResources().getQuantityString(R.plurals.view_product_review,
                    productReviews.getTotalReviewCount(),
                    productReviews.getTotalReviewCount()));
        } else {
            starRatings.setVisibility(View.GONE);
        }
    }

    public void setStarColor(int color) {
        starRatings.setStarColor(color);
    }
}
