// Stand-in for Play services' Analytics v4 HitBuilders (Play services can't run under
// Robolectric): build the hit parameter maps, with the Measurement Protocol's keys.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {
    /**
     * Unlike the real builder, it sets only the hit type and takes no custom dimensions or other
     * fields.
     */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * Unlike the real EventBuilder, it lacks impression, promotion and custom-dimension setters.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        public EventBuilder(String category, String action) {
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public EventBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> result = new HashMap<>(hit);
            for (int i = 0; i < products.size(); i++) {
                result.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            if (productAction != null) {
                result.putAll(productAction.build());
            }
            return result;
        }
    }
}
