/*
 * Holds a product's review summary, with the total count, rating distribution, review list and
 * average rating, as in the JSON sample below. Gson fills it through the no-argument constructor,
 * and the three-argument constructor leaves avgRating null. The getters wrap ratings in an
 * Optional and replace a null review list with a new empty list, while isValid checks only that
 * the raw reviews list is present, through BaseModel's notNull.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.util.List;

/**
 {
 "numReviews": 12,
 "ratings": {
 "oneStarRating": 3,
 "twoStarRating": 2,
 "threeStarRating": 1,
 "fourStarRating": 5,
 "fiveStarRating": 1
 },
 "reviews": [{
 "userId": "value123",
 "reviewDate": "1136552411",
 "reviewHeadline": "Great product!",
 "reviewText": "Lorem ipsum dolor, sit amet, consectetur adipiscing.",
 "rating": 4
 }]
 }
 */
@SuppressWarnings("unused")
public class ProductReviewsResponse extends BaseModel {
    /**
     * A primitive int, so it is 0 when numReviews is missing; it is not derived from the size of
     * the reviews list.
     */
    @SerializedName("numReviews")
    private int totalReviewCount;

    @SerializedName("ratings")
    private ProductRatingsDistributionModel ratings;

    @SerializedName("reviews")
    private List<ProductReviewModel> reviews;

    @SerializedName("avgRating")
    private Double avgRating;

    public ProductReviewsResponse() {}

    public ProductReviewsResponse(int totalReviewCount,
                                  ProductRatingsDistributionModel ratings,
                                  List<ProductReviewModel> reviews) {
        this.totalReviewCount = totalReviewCount;
        this.ratings = ratings;
        this.reviews = reviews;
    }

    public int getTotalReviewCount() {
        return totalReviewCount;
    }

    public Optional<ProductRatingsDistributionModel> getRatings() {
        return Optional.fromNullable(ratings);
    }

    public List<ProductReviewModel> getReviews() {
        return reviews == null ? Lists.<ProductReviewModel>newArrayList() : reviews;
    }

    /**
     * A boxed Double that is null when avgRating is absent or when the object came from the
     * three-argument constructor.
     */
    public Double getAvgRating() {
        return avgRating;
    }

    @Override
    public boolean isValid() {
        return notNull(reviews);
    }
}
