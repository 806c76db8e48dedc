/*
 * Header for the ratings histogram. It shows a plural-aware review count and exposes the
 * write-review view, so the caller can attach its own click handling.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;

public class ProductRatingsHistogramHeaderView extends FrameLayout {
    private TextView reviewCountText;
    private TextView writeReviewButton;

    public ProductRatingsHistogramHeaderView(Context context) {
        super(context);
        initViews();
    }

    public ProductRatingsHistogramHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_product_ratings_histogram_header_view, this);
        reviewCountText = (TextView) findViewById(R.id.review_count_text);
        writeReviewButton = (TextView) findViewById(R.id.tv_write_review);
    }

    /**
     * getQuantityString picks the plural form from reviewCount and also passes it as the format
     * argument, so 1 and 5 select different resource strings.
     */
    public void setReviewText(int reviewCount) {
        reviewCountText.setText(getResources().
                getQuantityString(R.plurals.view_product_review,
                        reviewCount, reviewCount));
    }

    public TextView getWriteReviewButton() {
        return writeReviewButton;
    }
}
