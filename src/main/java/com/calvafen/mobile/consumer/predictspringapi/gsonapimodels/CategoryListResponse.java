/*
 * Gson response wrapper holding the top-level list read from the "categories" key; the list is
 * null when that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryListResponse {

    @SerializedName("categories")
    List<CategoryModel> categories;

    public List<CategoryModel> getCategories() {
        return categories;
    }
}
