/*
 * Builds five image views in a row and draws each one as a gray empty star, optionally overlaid
 * with a tinted partial or full star, based on the rating kept in a field. setRating and
 * setStarColor store their value and then redraw every star through updateStarImages. That method
 * picks a drawable for each star from that star's share of the rating.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.util.AppLogger;

/**
 * Shows a star rating as five images, each representing a star.
 */
public class StarRatingsView extends LinearLayout {
    private static final AppLogger LOG = new AppLogger(StarRatingsView.class);

    private ImageView[] starViews = new ImageView[5];
    private double rating = 0;
    private int starColor = Color.parseColor("#ffff3c00");

    public StarRatingsView(Context context) {
        super(context);
        setUpViews();
    }

    public StarRatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        setOrientation(HORIZONTAL);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // All five stars start with the same params object; setStarMargins later gives each star
        // its own copy.
        for (int i = 0; i < 5; ++i) {
            ImageView starView = new ImageView(getContext());
            starView.setLayoutParams(params);
            starView.setAdjustViewBounds(true);
            addView(starView);
            starViews[i] = starView;
        }

        setRating(0);
        setStarMargins(5);
    }

    private void updateStarImages() {
        for (int i = 0; i < 5; ++i) {
            // Each star covers 0.2 of the rating, and starRating is what remains for star i.
            // Example: rating 0.47 gives 0.47, 0.27, 0.07, -0.13 and -0.33, drawn as full, full,
            // 2q, empty, empty.
            double starRating = rating - ((double) i) * 0.2;
            if (starRating <= 0) {
                starViews[i].setImageDrawable(getEmptyStarDrawable());
            }
            else if (starRating <= 0.05) {
                starViews[i].setImageDrawable(getPartialStarDrawable(R.drawable.ic_star_1q));
            }
            else if (starRating <= 0.1) {
                starViews[i].setImageDrawable(getPartialStarDrawable(R.drawable.ic_star_2q));
            }
            else if (starRating <= 0.15000000000000002) {
                starViews[i].setImageDrawable(getPartialStarDrawable(R.drawable.ic_star_3q));
            }
            else {
                starViews[i].setImageDrawable(getPartialStarDrawable(R.drawable.ic_star_4q));
            }
        }
    }

    public void setStarMargins(int marginDp) {
        for (int i = 0; i < 5; ++i) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starViews[i].getLayoutParams());
            // Only a left margin is set, converted from dp to pixels, and it applies to the first
            // star as well.
            params.setMargins(ViewUtils.dpToPx(marginDp, getContext()), 0, 0, 0);
            starViews[i].setLayoutParams(params);
        }
    }

    private Drawable getTintedDrawable(int resId, int argbColor) {
        Drawable drawable = getResources().getDrawable(resId);
        // mutate keeps the color filter from spreading to other drawables loaded from the same
        // resource. MULTIPLY tints the image by the given color.
        drawable.mutate().setColorFilter(argbColor, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    private Drawable getEmptyStarDrawable() {
        // The empty star is the full-star image tinted light gray, and partial stars layer their
        // tinted shape over it.
        return getTintedDrawable(R.drawable.ic_star_4q, 0xffcccccc);
    }

    private Drawable getPartialStarDrawable(int resourceId) {
        Drawable backDrawable = getEmptyStarDrawable();
        Drawable frontDrawable = getTintedDrawable(resourceId, this.starColor);
        return new LayerDrawable(new Drawable[]{backDrawable, frontDrawable});
    }

    /**
     * Sets the rating, in the range [0, 1].
     */
    public void setRating(double rating) {
        this.rating = rating;
        updateStarImages();
    }


    public void setStarColor(int argbColor) {
        this.starColor = argbColor;
        updateStarImages();
    }
}
