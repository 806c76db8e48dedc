// Stand-in for Play services' Analytics v4 ecommerce Product (Play services can't run under
// Robolectric): the product fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new HashMap<>();

    private Product put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setPrice(double price) {
        return put("pr", Double.toString(price));
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setQuantity(int quantity) {
        return put("qt", Integer.toString(quantity));
    }

    /** The fields under the hit prefix of this product, e.g. "&pr1id". */
    public Map<String, String> build(String prefix) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            result.put(prefix + field.getKey(), field.getValue());
        }
        return result;
    }
}
