/*
 * Wraps one product-bundle JSON object and reads its fields on demand, returning zero or an empty
 * string when a key is missing and turning its "products" array into Product2 models.
 */
package com.calvafen.mobile.consumer.v2.bundle;

import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBundle {

    public final JSONObject json;

    public ProductBundle(JSONObject json) {
        this.json = json;
    }

    public BigDecimal getVariantMaxPrice() {
        // optDouble also falls back to 0 when the value cannot be read as a number; the BigDecimal
        // is built from the double, so it holds the double's exact binary value (0.1 becomes
        // 0.1000000000000000055…).
        return new BigDecimal(json.optDouble("variantMaxPrice", 0d));
    }

    public BigDecimal getVariantMinPrice() {
        return new BigDecimal(json.optDouble("variantMinPrice", 0d));
    }

    public String getBundleId() {
        return json.optString("bundleId", "");
    }

    public String getImageUrl() {
        return json.optString("imageUrl", "");
    }

    public String getTitle() {
        return json.optString("title", "");
    }

    public String getDescription() {
        return json.optString("description", "");
    }

    /**
     * Builds a fresh list on each call: a missing array gives an empty list, and entries that are
     * not objects are skipped.
     */
    public List<Product2> getProducts() {
        JSONArray products = json.optJSONArray("products");
        List<Product2> result = new ArrayList<>();

        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject productJson = products.optJSONObject(i);
                if (productJson != null) {
                    result.add(new Product2(productJson));
                }
            }
        }

        return result;
    }
}
