/*
 * Parsed wishlist reply; getProducts returns null, not an empty list, when the products key is
 * missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public class WishlistResponse {

    @SerializedName("products")
    private List<Product2> products;

    public List<Product2> getProducts() {
        return products;
    }
}
