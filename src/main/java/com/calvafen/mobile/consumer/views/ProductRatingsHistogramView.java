/*
 * Draws a five-row star-rating histogram. Row i, where 0 is one star and 4 is five stars, has a
 * star icon, a progress bar and a count label. initViews binds each row and fixes how many stars
 * its icon shows. setCounts and setDistribution sum the counts and give every row its share of
 * that total, and setStarColor tints the icons and bars together.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRatingsDistributionModel;
import com.calvafen.mobile.consumer.util.AppLogger;

public class ProductRatingsHistogramView extends FrameLayout {

    private static final AppLogger logger = new AppLogger(ProductRatingsHistogramView.class);

    /**
     * The three arrays are parallel and indexed by star count minus one, so each holds exactly 5
     * entries.
     */
    private StarRatingsView[] starViews = new StarRatingsView[5];
    private ColorableProgressBarView[] progressBars = new ColorableProgressBarView[5];
    private TextView[] countTexts = new TextView[5];

    public ProductRatingsHistogramView(Context context) {
        super(context);
        initViews();
    }

    public ProductRatingsHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_ratings_histogram, this);

        starViews[4] = (StarRatingsView) findViewById(R.id.view_review_summary_5_star_view);
        // setRating takes a fraction of five stars, so row i shows (i+1)/5: 1.0 here is five full
        // stars and 0.2 is one.
        starViews[4].setRating(1.0);
        progressBars[4] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_5_star_progress);
        countTexts[4] = (TextView) findViewById(R.id.view_review_summary_5_star_count_text);

        starViews[3] = (StarRatingsView) findViewById(R.id.view_review_summary_4_star_view);
        starViews[3].setRating(0.8);
        progressBars[3] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_4_star_progress);
        countTexts[3] = (TextView) findViewById(R.id.view_review_summary_4_star_count_text);

        starViews[2] = (StarRatingsView) findViewById(R.id.view_review_summary_3_star_view);
        starViews[2].setRating(0.6);
        progressBars[2] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_3_star_progress);
        countTexts[2] = (TextView) findViewById(R.id.view_review_summary_3_star_count_text);

        starViews[1] = (StarRatingsView) findViewById(R.id.view_review_summary_2_star_view);
        starViews[1].setRating(0.4);
        progressBars[1] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_2_star_progress);
        countTexts[1] = (TextView) findViewById(R.id.view_review_summary_2_star_count_text);

        starViews[0] = (StarRatingsView) findViewById(R.id.view_review_summary_1_star_view);
        starViews[0].setRating(0.2);
        progressBars[0] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_1_star_progress);
        countTexts[0] = (TextView) findViewById(R.id.view_review_summary_1_star_count_text);
    }

    /**
     * The distribution must be non-null. Its five counts are passed in one-to-five order to match
     * setCounts's parameters.
     */
    public void setDistribution(ProductRatingsDistributionModel distribution) {
        setCounts(distribution.getOneStarCount(),
                distribution.getTwoStarCount(),
                distribution.getThreeStarCount(),
                distribution.getFourStarCount(),
                distribution.getFiveStarCount());
    }

    /**
     * The share is computed with double division; e.g. 3 of 12 reviews gives 0.25. A total of 0
     * yields NaN, or Infinity, instead of throwing.
     */
    private void updateRow(int barIndex, int count, int reviews) {
        if(progressBars[barIndex] != null && countTexts[barIndex] != null) {
            progressBars[barIndex].setProgress((double) count / reviews);
            countTexts[barIndex].setText("(" + count + ")");
        } else {
            logger.error("Tried to update ProductReviewsSummaryView without being initialized!");
        }
    }

    /**
     * Each per-row setter uses the total the caller passes and recomputes nothing, so rows set
     * separately only line up if every call uses the same total.
     */
    public void setFiveStarCount(int fiveStarCount, int reviews) {
        updateRow(4, fiveStarCount, reviews);
    }

    public void setFourStarCount(int fourStarCount, int reviews) {
        updateRow(3, fourStarCount, reviews);
    }

    public void setThreeStarCount(int threeStarCount, int reviews) {
        updateRow(2, threeStarCount, reviews);
    }

    public void setTwoStarCount(int twoStarCount, int reviews) {
        updateRow(1, twoStarCount, reviews);
    }

    public void setOneStarCount(int oneStarCount, int reviews) {
        updateRow(0, oneStarCount, reviews);
    }

    public void setCounts(int oneStar, int twoStar, int threeStar, int fourStar, int fiveStar) {
        // For example, counts 1, 0, 2, 3, 4 give a total of 10, so the five-star bar gets 0.4 and
        // the label "(4)".
        int totalReviews = oneStar + twoStar + threeStar + fourStar + fiveStar;
        setOneStarCount(oneStar, totalReviews);
        setTwoStarCount(twoStar, totalReviews);
        setThreeStarCount(threeStar, totalReviews);
        setFourStarCount(fourStar, totalReviews);
        setFiveStarCount(fiveStar, totalReviews);
    }

    public void setStarColor(int color) {
        // This reads all five array slots directly, with none of updateRow's null check, so it
        // relies on initViews having filled every slot.
        for (int i = 0; i < 5; i++) {
            starViews[i].setStarColor(color);
            progressBars[i].setProgressColor(color);
        }
    }
}
