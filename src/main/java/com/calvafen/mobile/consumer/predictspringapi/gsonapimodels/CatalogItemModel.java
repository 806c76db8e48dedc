package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Catalog item identified by its SKU
 */

public class CatalogItemModel {

    @SerializedName("sku")
    private String sku;

    /**
     * The sku is serialized as given, including null.
     */
    public CatalogItemModel(String sku) {
        this.sku = sku;
    }

}
