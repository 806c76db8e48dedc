/*
 * Lists every review of a product under a product summary and an optional ratings histogram.
 * createIntent serializes the product JSON, the whole reviews response via Gson and an optional
 * star color into extras. onCreate restores them, binds the views, then fills the summary,
 * histogram and list in that order. Each review row opens ProductReviewActivity for that review
 * and forwards the same product and star color.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRatingsDistributionModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.views.ProductRatingsHistogramView;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;

import org.json.JSONObject;

public class ProductReviewListActivity extends AbstractStyledActivity {

    private static final AppLogger logger = new AppLogger(ProductReviewListActivity.class);

    private static final String productJsonKey = withPackagePrefix("productJson");
    private static final String reviewsJsonKey = withPackagePrefix("reviewsJson");
    private static final String starColorKey = withPackagePrefix("starColor");

    private Product2 product;
    private ProductReviewsResponse reviews;
    private Optional<Integer> starColor;

    private ProductSummaryView summaryView;
    private ProductRatingsHistogramView histogramView;
    private LinearLayout reviewsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView when the product or reviews extra cannot be read, so no
        // view code runs on null fields.
        if (!readIntentExtras()) {
            return;
        }

        setContentView(R.layout.activity_product_review_list);
        bindViews();

        setupSummary();

        setupHistogram();

        populateReviews();
    }

    private boolean readIntentExtras() {
        JSONObject productJson = getIntentExtraJson(productJsonKey);
        if (productJson == null) {
            return false;
        }
        product = new Product2(productJson);

        reviews = getIntentExtraObject(reviewsJsonKey, ProductReviewsResponse.class);
        if (reviews == null) {
            return false;
        }

        // A missing star color extra reads as -1, which maps to Optional.absent(); createIntent
        // omits the extra when no color is given.
        int color = getIntent().getIntExtra(starColorKey, -1);
        if (color != -1) {
            starColor = Optional.of(color);
        } else {
            starColor = Optional.absent();
        }

        return true;
    }

    private void bindViews() {
        summaryView = (ProductSummaryView) findViewById(R.id.product_summary);
        histogramView = (ProductRatingsHistogramView) findViewById(R.id.ratings_histogram);
        reviewsList = (LinearLayout) findViewById(R.id.reviews_list);
    }

    private void setupSummary() {
        summaryView.setProduct(product);
        summaryView.hideBuyButton(true);
    }

    /**
     * The histogram is filled only when the response carries a ratings distribution, and the star
     * color is applied only in that case; otherwise the histogram view is left as inflated.
     */
    private void setupHistogram() {
        if (reviews.getRatings().isPresent()) {
            histogramView.setDistribution(reviews.getRatings().get());
            if (starColor.isPresent()) {
                histogramView.setStarColor(starColor.get());
            }
        }
    }

    private void populateReviews() {
        // One ProductReviewView is built and appended to reviewsList per review, in response
        // order; an empty review list leaves reviewsList empty.
        for (final ProductReviewModel review : reviews.getReviews()) {
            ProductReviewView reviewView = new ProductReviewView(this);
            if (starColor.isPresent()) {
                reviewView.setStarColor(starColor.get());
            }
            reviewView.setReview(review);
            // review is final so the anonymous listener can capture it; each row's click opens the
            // detail screen for its own review.
            reviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ProductReviewActivity.createIntent(ProductReviewListActivity.this, product, review, starColor));
                }
            });
            reviewView.setBackgroundResource(R.drawable.shape_list_item);
            // Rows are capped at 8 text lines, while the detail screen opened on click allows 999.
            reviewView.setMaxReviewTextLines(8);
            reviewView.setArrowVisibility(false);
            reviewsList.addView(reviewView);
        }
    }


    /**
     * The reviews response is sent as Gson JSON and read back in readIntentExtras as a
     * ProductReviewsResponse, so its fields must survive a Gson round trip.
     */
    public static Intent createIntent(Activity startingActivity, Product2 product, ProductReviewsResponse reviews, Optional<Integer> starColor) {
        Intent intent = new Intent(startingActivity, ProductReviewListActivity.class);
        intent.putExtra(productJsonKey, product.getJson().toString());
        Gson gson = new Gson();
        String reviewsJson = gson.toJson(reviews);
        intent.putExtra(reviewsJsonKey, reviewsJson);
        if (starColor.isPresent()) {
            intent.putExtra(starColorKey, starColor.get());
        }
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "PRODUCT_REVIEW";
    }
}
