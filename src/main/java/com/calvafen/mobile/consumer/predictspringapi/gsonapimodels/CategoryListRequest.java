/*
 * Mutable Gson request body with four optional fields. A caller sets the category column, the root
 * category and the two count flags through the setters, then serializes the object as a whole.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class CategoryListRequest {

    @SerializedName("categoryColumn")
    private String categoryColumn;

    /**
     * Boolean wrappers rather than primitives let includeCounts and sortByCount stay null when
     * unset, and default Gson settings then leave the key out of the JSON entirely.
     */
    @SerializedName("includeCounts")
    private Boolean includeCounts;

    @SerializedName("sortByCount")
    private Boolean sortByCount;

    @SerializedName("rootCategory")
    private String rootCategory;

    public String getCategoryColumn() {
        return categoryColumn;
    }

    public void setCategoryColumn(String categoryColumn) {
        this.categoryColumn = categoryColumn;
    }

    public Boolean getIncludeCounts() {
        return includeCounts;
    }

    public void setIncludeCounts(Boolean includeCounts) {
        this.includeCounts = includeCounts;
    }

    public Boolean getSortByCount() {
        return sortByCount;
    }

    public void setSortByCount(Boolean sortByCount) {
        this.sortByCount = sortByCount;
    }

    public String getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(String rootCategory) {
        this.rootCategory = rootCategory;
    }
}
