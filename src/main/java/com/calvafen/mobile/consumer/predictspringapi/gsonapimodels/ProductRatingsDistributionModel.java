/*
 * Holds five review counts that Gson parses from the keys oneStarRating to fiveStarRating. Each is
 * an int that stays 0 when its key is missing, and the getters only read them.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * How many reviews gave each star rating; the "ratings" object of ProductReviewsResponse.
 */
public class ProductRatingsDistributionModel {

    /**
     * The JSON key says "Rating" but the value is a number of reviews, which is why the Java name
     * differs.
     */
    @SerializedName("oneStarRating")
    private int oneStarCount;

    @SerializedName("twoStarRating")
    private int twoStarCount;

    @SerializedName("threeStarRating")
    private int threeStarCount;

    @SerializedName("fourStarRating")
    private int fourStarCount;

    @SerializedName("fiveStarRating")
    private int fiveStarCount;

    public int getOneStarCount() {
        return oneStarCount;
    }

    public int getTwoStarCount() {
        return twoStarCount;
    }

    public int getThreeStarCount() {
        return threeStarCount;
    }

    public int getFourStarCount() {
        return fourStarCount;
    }

    public int getFiveStarCount() {
        return fiveStarCount;
    }
}
