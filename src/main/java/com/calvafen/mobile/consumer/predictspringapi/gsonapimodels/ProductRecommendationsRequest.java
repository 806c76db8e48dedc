/*
 * Request body for product recommendations, holding a product id, a variant group id, a category
 * list and a store id under matching JSON keys. The constructor stores each argument as given,
 * nulls included; there are no getters, so the fields are read only by reflection such as Gson's.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductRecommendationsRequest {
    @SerializedName(value = "productId")
    private String productId;

    @SerializedName(value = "variantGroupId")
    private String variantGroupId;

    @SerializedName(value = "categories")
    private List<String> categories;

    @SerializedName(value = "storeId")
    private String storeId;

    public ProductRecommendationsRequest(String productId,
                                         String variantGroupId,
                                         List<String> categories,
                                         String storeId) {
        this.productId = productId;
        this.variantGroupId = variantGroupId;
        this.categories = categories;
        this.storeId = storeId;
    }
}
