/*
 * Gson model for a recommendations reply that exposes the products list; getProducts returns null
 * when the key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public class ProductRecommendationsResponse {

    @SerializedName(value = "products")
    private List<Product2> products;

    public List<Product2> getProducts() {
        return products;
    }
}
