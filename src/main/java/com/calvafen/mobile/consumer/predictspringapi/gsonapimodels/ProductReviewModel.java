/*
 * Carries one product review, filled by Gson or by the five-argument constructor, with the JSON
 * key reviewText stored in text. The getters soften missing values: user id and date come back as
 * Guava Optionals, headline and text as empty strings, and rating as 1. isValid instead checks the
 * raw fields through BaseModel's notNull, so an object can fail validation while its getters still
 * return usable defaults.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

public class ProductReviewModel extends BaseModel {
    @SerializedName("userId")
    private String userId;

    @SerializedName("reviewDate")
    private String reviewDate;

    @SerializedName("reviewHeadline")
    private String reviewHeadline;

    @SerializedName("reviewText")
    private String text;

    @SerializedName("rating")
    private Integer rating;

    public ProductReviewModel() {
    }

    public ProductReviewModel(String userId,
                              String reviewDate,
                              String reviewHeadline,
                              String text,
                              Integer rating) {
        this.userId = userId;
        this.reviewDate = reviewDate;
        this.reviewHeadline = reviewHeadline;
        this.text = text;
        this.rating = rating;
    }

    public Optional<String> getUserId() {
        return Optional.fromNullable(userId);
    }

    public Optional<String> getReviewDate() {
        return Optional.fromNullable(reviewDate);
    }

    public String getReviewHeadline() {
        return Strings.nullToEmpty(reviewHeadline);
    }

    public String getText() {
        return Strings.nullToEmpty(text);
    }

    public int getRating() {
        // Example: a review with no rating key reads as 1 here, while isValid still sees the null
        // rating.
        return rating == null ? 1 : rating;
    }

    @Override
    public boolean isValid() {
        return notNull(reviewHeadline, text, rating);
    }
}
