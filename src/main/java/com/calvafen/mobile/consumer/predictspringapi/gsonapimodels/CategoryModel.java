/*
 * Category tree node that Gson fills from hyphenated JSON keys. Each node may hold child nodes of
 * the same type, so a whole category hierarchy deserializes recursively in one pass.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Category taken as serialized json by the API
 *
 */
public class CategoryModel {

    @SerializedName("display-name")
    private String displayName;

    @SerializedName("category-id")
    private String categoryId;

    @SerializedName("sub-categories")
    private List<CategoryModel> subCategories;

    @SerializedName("category-path")
    private String categoryPath;

    /**
     * Primitive int, so a missing "item-count" key leaves the value at 0 rather than null.
     */
    @SerializedName("item-count")
    private int itemCount;

    public String getDisplayName() {
        return displayName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Returns a fresh empty LinkedList when no children were parsed, so callers can iterate
     * without null checks. Items added to that empty list are not kept by this node; use
     * setSubCategories to store children.
     */
    public List<CategoryModel> getSubCategories() {
        if(subCategories == null) {
            return new LinkedList<>();
        } else {
            return subCategories;
        }
    }

    public void setSubCategories(List<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }
}
