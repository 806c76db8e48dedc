/*
 * Shows one product review on its own screen. createIntent packs the product as its JSON string,
 * the review as Gson JSON and an optional star color into intent extras, and onCreate reads them
 * back before building the views. Setup runs in a fixed order: extras first, then layout and view
 * binding, then the summary and review views, because each step uses fields the one before it
 * filled.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;

import org.json.JSONObject;

public class ProductReviewActivity extends AbstractStyledActivity {

    /**
     * Keys come from withPackagePrefix and are used both when createIntent writes the extras and
     * when readIntentExtras reads them back.
     */
    private static final String productJsonKey = withPackagePrefix("productJson");
    private static final String reviewJsonKey = withPackagePrefix("reviewJson");
    private static final String starColorKey = withPackagePrefix("starColor");

    private Product2 product;
    private ProductReviewModel review;
    private Optional<Integer> starColor;

    private ProductSummaryView productSummaryView;
    private ProductReviewView reviewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If either required extra is missing, onCreate stops before setContentView, so bindViews
        // and the setup methods never touch null fields.
        if (!readIntentExtras()) {
            return;
        }

        setContentView(R.layout.activity_product_review);
        bindViews();

        setupSummary();

        setupReview();
    }

    private boolean readIntentExtras() {
        JSONObject productJson = getIntentExtraJson(productJsonKey);
        if (productJson == null) {
            return false;
        }
        product = new Product2(productJson);

        review = getIntentExtraObject(reviewJsonKey, ProductReviewModel.class);
        if (review == null) {
            return false;
        }

        // -1 marks absence: createIntent writes the extra only when a color is present, so a
        // missing extra reads as -1 and becomes Optional.absent().
        int color = getIntent().getIntExtra(starColorKey, -1);
        if (color != -1) {
            starColor = Optional.of(color);
        } else {
            starColor = Optional.absent();
        }

        return true;
    }

    private void bindViews() {
        productSummaryView = (ProductSummaryView) findViewById(R.id.product_summary);
        reviewView = (ProductReviewView) findViewById(R.id.review);
    }

    private void setupSummary() {
        productSummaryView.setProduct(product);
        productSummaryView.hideBuyButton(true);
    }

    private void setupReview() {
        reviewView.setReview(review);

        if (starColor.isPresent()) {
            reviewView.setStarColor(starColor.get());
        }

        // 999 lines lets the full review text show here, while the list screen caps each review at
        // 8.
        reviewView.setMaxReviewTextLines(999);
        reviewView.setArrowVisibility(false);
    }

    @Override
    protected String getScreenName() {
        return "PRODUCT_REVIEW";
    }

    public static Intent createIntent(Activity startingActivity, Product2 product, ProductReviewModel review, Optional<Integer> starColor) {
        Intent intent = new Intent(startingActivity, ProductReviewActivity.class);
        intent.putExtra(productJsonKey, product.getJson().toString());
        Gson gson = new Gson();
        String reviewJson = gson.toJson(review);
        intent.putExtra(reviewJsonKey, reviewJson);
        if (starColor.isPresent()) {
            intent.putExtra(starColorKey, starColor.get());
        }
        return intent;
    }
}
