/*
 * Fetches one variant group from the API through the shared Volley request queue and turns the
 * JSON reply into a ProductGroup for the caller's listener. enqueueVariantGroupLookup builds the
 * URL and a tagged request. VariantGroupListener receives the JSON and hands it to buildResult,
 * which parses products with Product2 and variants with Gson, derives the option-name multimap and
 * reads optional price-range attributes. parseProducts offers the same product parsing for other
 * JSON arrays.
 */
package com.calvafen.mobile.consumer.search;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductGroup;
import com.calvafen.mobile.consumer.model.Swatch;
import com.calvafen.mobile.consumer.model.VariantOption;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiJsonRequest;
import com.calvafen.mobile.consumer.predictspringapi.client.ListenerWrapper;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantGroupLookup {
    private static final AppLogger log = new AppLogger(VariantGroupLookup.class);

    /**
     * Returns the request tag, built from the product ID and the listener's hash code, so the
     * caller can find or cancel this request in the queue; two listeners asking for the same
     * product get different tags.
     */
    public static String enqueueVariantGroupLookup(String product_id, Optional<String> store_id, boolean storeAssociate, Response.Listener<ProductGroup> response_listener) {
        Map params = Maps.newHashMap();
        params.put("merchantID", CalvaFenApplication.getInstance().merchantId);
        params.put("variantGroupID", product_id);
        // The store ID and the associate flag are sent only together, and only when a store is
        // given.
        if (store_id.isPresent()) {
            params.put("storeId", store_id.get());
            params.put("storeAssociate", Boolean.toString(storeAssociate));
        }
        // The product ID appears both in the path and as the variantGroupID parameter.
        final String url = ApiClient.buildUrl("v1/variantgroup/" + product_id, params);
        log.debug(url);
        final String requestTag = "ProductSearchHelper_VariantLookup_" + product_id + "_" + response_listener.hashCode();
        // The reply goes through ListenerWrapper to VariantGroupListener, which converts the JSON
        // before the caller's listener sees it.
        final ApiJsonRequest request = new ApiJsonRequest(url, null,
                new ListenerWrapper<JSONObject>(requestTag, new VariantGroupListener(response_listener)),
                new ApiErrorListener(requestTag, null));
        request.setTag(requestTag);
        ApiClient.getRequestQueue().add(request);
        return requestTag;
    }


    private static class VariantGroupListener implements Response.Listener<JSONObject> {
        private final Response.Listener<ProductGroup> listener;

        public VariantGroupListener(Response.Listener<ProductGroup> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            JSONArray products = response.optJSONArray("Products");
            JSONArray variants = response.optJSONArray("Variants");
            JSONObject customAttributes = response.optJSONObject("ProductCustomAttributes");
            // The listener is called only when both the Products and the Variants arrays are
            // present; otherwise the reply is dropped and the listener never hears back.
            // ProductCustomAttributes is optional.
            if (products != null && variants != null) {
                listener.onResponse(buildResult(products,variants, customAttributes));
            }
        }
    }

    /**
     * Entries that fail to parse are logged and skipped, so the lists can be shorter than the JSON
     * arrays.
     */
    private static ProductGroup buildResult(JSONArray jsonProducts, JSONArray jsonVariants, JSONObject customAttributes) {
        final ArrayList<Product2> products = new ArrayList<Product2>(jsonProducts.length());
        final ArrayList<VariantOption> vos = new ArrayList<VariantOption>(jsonVariants.length());

        for (int i = 0; i < jsonProducts.length(); i++) {
            try {
                products.add(new Product2(jsonProducts.getJSONObject(i)));
            } catch (JSONException e) {
                log.errorWithException("Some problem with JSON", e);
            }
        }
        // One Gson instance serves all variants, each converted from its own JSON text.
        final Gson gson = new Gson();
        for (int i = 0; i < jsonVariants.length(); i++) {
            try {
                vos.add(gson.fromJson(jsonVariants.getJSONObject(i).toString(), VariantOption.class));
            } catch (JSONException e) {
                log.errorWithException("Some problem with JSON", e);
            }
        }
        // Builds a multimap from option name to selectable values, in response order, using the
        // variants.VariantOption type.
        ArrayListMultimap<String,com.calvafen.mobile.consumer.variants.VariantOption> variantOptions =
                ArrayListMultimap.create();
        for (VariantOption o : vos) {
            List<com.calvafen.mobile.consumer.variants.VariantOption> t = Lists.newArrayList();
            // Swatches take priority over plain options. A variant with non-empty color swatches
            // yields one entry per swatch, with its name and URL; otherwise its options array
            // yields one entry per string. A variant with neither adds nothing, and variants
            // sharing a name append to the same key.
            if (o.getColorSwatches() != null && !o.getColorSwatches().isEmpty()) {
                for (Swatch swatch : o.getColorSwatches()) {
                    t.add(new com.calvafen.mobile.consumer.variants.VariantOption(swatch.getName(), swatch.getUrl(), true));
                }
                variantOptions.putAll(o.getName(), t);
            } else if (o.getOptions() != null) {
                for (int i=0; i < o.getOptions().length; i++) {
                    // Index i always equals the list size here, so this appends in array order.
                    t.add(i, new com.calvafen.mobile.consumer.variants.VariantOption(o.getOptions()[i], true));
                }
                variantOptions.putAll(o.getName(), t);
            }
        }
        // Stays null unless ProductCustomAttributes is present.
        ProductGroup.SelectionFilter filter = null;
        if (customAttributes != null) {
            filter = new ProductGroup.SelectionFilter();
            // -1 marks a missing key, so the matching setter is skipped and the filter keeps its
            // own default; a stored value of -1 is treated the same way.
            int rangeend = customAttributes.optInt("CustomMaxPrice", -1);
            int rangestep = customAttributes.optInt("CustomIncrementAmount", -1);
            int rangestart = customAttributes.optInt("CustomMinPrice", -1);
            if (rangeend != -1) {
                filter.setRangeEnd(rangeend);
            }
            if (rangestep != -1) {
                filter.setRangeStep(rangestep);
            }
            if (rangestart != -1) {
                filter.setRangeStart(rangestart);
            }
            // optString yields "" for a missing ID.
            filter.setProductId(customAttributes.optString("CustomProductId"));
            filter.setVariantGroupId(customAttributes.optString("VariantGroupId"));
        }
        ProductGroup result = new ProductGroup(products, vos, variantOptions, filter);
        return result;
    }

    /**
     * Uses the same per-item parsing as buildResult: entries that fail to parse are logged and
     * left out.
     */
    public static List<Product2> parseProducts(JSONArray response) {
        final ArrayList<Product2> result = new ArrayList<Product2>(response.length());
        for (int i = 0; i < response.length(); i++) {
            try {
                result.add(new Product2(response.getJSONObject(i)));
            } catch (JSONException e) {
                log.errorWithException("Some problem with JSON", e);
            }
        }
        return result;
    }

}
