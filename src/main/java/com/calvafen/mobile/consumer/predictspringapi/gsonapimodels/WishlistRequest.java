package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Request object for Get, Add and Delete of Wishlist APIs
 */
public class WishlistRequest {

    /**
     * The same body is used for get, add and delete calls.
     */
    @SerializedName("productId")
    private String productId;

    @SerializedName("variantGroupId")
    private String variantGroupId;


    /**
     * Creates a wishlist request for the given product and variant group.
     */
    public WishlistRequest(final String productId, final String variantGroupId) {
        // Both values are stored as given; null fields are left out of the JSON.
        this.productId = productId;
        this.variantGroupId = variantGroupId;
    }

}
