/*
 * Turns ProductBundleClient responses into Product2 lists and ProductBundle objects for callers.
 * It sends one product-details request per variant group and merges the results once all of them
 * have finished, sums up prices and images for bundles, and puts results back into the order the
 * caller asked for. Search and cancel calls are passed straight to the client.
 */
package com.calvafen.mobile.consumer.v2.bundle;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductBundleRepository {

    private final ProductBundleClient client;

    @Inject
    public ProductBundleRepository(ProductBundleClient client) {
        this.client = client;
    }

    /**
     * For each group, the first returned product has ProductID removed, gets the min and max cart
     * price and the last valid image from that group's response, and is collected. Once the
     * counter reaches the number of ids, filterByVariantGroups orders the results and delivers
     * them. An empty id list never reaches the count, so the listener is never called.
     */
    public void loadVariantGroups(final List<String> variantGroupIds, String searchConfigName, final Response.Listener<List<Product2>> listener) {
        final int count = variantGroupIds.size();
        // Counts finished requests, successful or not; the result is delivered once all have finished.
        final AtomicInteger completed = new AtomicInteger(0);

        final List<Product2> products = new ArrayList<>();

        Response.Listener<List<Product2>> responseListener = response -> {
            Double minPrice = null;
            Double maxPrice = null;
            String imageUrl = null;

            if (response != null && response.size() > 0) {
                // fetchVariantGroups delivers at most one product per request, so min and max are
                // both that product's cart price.
                Object[] pricesAndImage = summarizePrices(response);

                if (pricesAndImage.length > 2) {
                    minPrice = (Double) pricesAndImage[0];
                }

                if (pricesAndImage.length > 2) {
                    maxPrice = (Double) pricesAndImage[1];
                }

                if (pricesAndImage.length > 2) {
                    imageUrl = (String) pricesAndImage[2];
                }

                Product2 product = response.get(0);

                product.nullOutSalesPriceIfNecessary();

                JSONObject json = product.getJson();
                // The Product2 is rebuilt from the JSON after ProductID is removed, so the
                // collected entry is made from JSON without that key.
                if (json.has("ProductID")) {
                    json.remove("ProductID");
                    product = new Product2(json);
                }

                product.setMinVariantPrice(minPrice);
                product.setMaxVariantPrice(maxPrice);

                // Without a valid image URL, the product keeps its own image.
                if (imageUrl != null) {
                    product.setImageURL(imageUrl);
                }

                products.add(product);
            }

            // Success and error callbacks increment the same counter, so delivery is triggered by
            // whichever callback brings it up to the id count.
            if (completed.incrementAndGet() == count) {
                filterByVariantGroups(variantGroupIds, products, listener);
            }
        };

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse error) {
                notifyIfComplete();
            }

            @Override
            public void onNetworkError(ApiResponse error) {
                notifyIfComplete();
            }

            private void notifyIfComplete() {
                if (completed.incrementAndGet() == count) {
                    filterByVariantGroups(variantGroupIds, products, listener);
                }
            }
        };

        for (String variantGroupId : variantGroupIds) {
            client.fetchVariantGroups(variantGroupId,
                    searchConfigName,
                    CalvaFenApplication.getInstance().getSearchStoreId(),
                    responseListener,
                    callback);
        }
    }

    /**
     * Walks the requested ids in order and, for each id, appends every collected product whose
     * variant group id matches it ignoring case. Products without a variant group id are dropped,
     * and an id that appears twice in the list adds its matches again.
     */
    private void filterByVariantGroups(List<String> variantGroupIds, List<Product2> products, Response.Listener<List<Product2>> listener) {
        List<Product2> filtered = new ArrayList<>();
        for (String variantGroupId : variantGroupIds) {
            for (Product2 product : products) {
                if (product.getVariantGroupId() != null && variantGroupId.equalsIgnoreCase(product.getVariantGroupId())) {
                    filtered.add(product);
                }
            }
        }
        listener.onResponse(filtered);
    }

    // Returns {minimum cart price, maximum cart price, last valid image URL}.
    private Object[] summarizePrices(List<Product2> products) {
        List<Double> prices = new ArrayList<>();
        String imageUrl = null;

        if (products != null) {
            for (Product2 product : products) {
                prices.add(product.getCartPriceDouble());

                // An image counts if either URLUtil or the WEB_URL pattern accepts it; later
                // products overwrite earlier ones, so the last valid URL wins.
                boolean isUrl = URLUtil.isValidUrl(product.getImageUrl()) ||
                        Patterns.WEB_URL.matcher(product.getImageUrl()).matches();
                if (product.getImageUrl() != null && isUrl) {
                    imageUrl = product.getImageUrl();
                }
            }
        }

        Double minPrice = null;
        Double maxPrice = null;

        // With no products both prices stay null; cart prices 12.5, 8.0 and 20.0 give min 8.0 and
        // max 20.0.
        if (!prices.isEmpty()) {
            minPrice = Collections.min(prices);
            maxPrice = Collections.max(prices);
        }

        return new Object[]{minPrice, maxPrice, imageUrl};
    }

    /**
     * Delivers only the first entry of productBundles as a ProductBundle, or null when the
     * response is null or the array is missing or empty. The return value is fetchBundleDetails'
     * result, so false means nothing was sent because there was no valid session.
     */
    public boolean fetchBundle(String bundleId, String storeId, String type, final Response.Listener<ProductBundle> listener, ApiCallback callback) {
        Response.Listener<JSONObject> clientListener = response -> {
            if (response == null) {
                listener.onResponse(null);
                return;
            }

            JSONArray productBundles = response.optJSONArray("productBundles");

            if (productBundles != null && productBundles.length() > 0) {
                listener.onResponse(new ProductBundle(productBundles.optJSONObject(0)));
            } else {
                listener.onResponse(null);
            }
        };

        return client.fetchBundleDetails(bundleId, storeId, type, clientListener, callback);
    }

    /**
     * Has three cases. No bundles gives an empty list. A DISPLAY request that returns exactly one
     * bundle gives that bundle's products. Otherwise each bundle becomes one Product2 built from
     * the bundle JSON, with min and max price, image, title and bundle id, ordered by bundleIds.
     */
    public boolean fetchBundles(String bundleIds, String storeId, String type,
                                final Response.Listener<List<Product2>> listener,
                                ApiCallback callback) {
        Response.Listener<JSONObject> clientListener = response -> {
            List<Product2> products = new ArrayList<>();
            if (response == null) {
                listener.onResponse(products);
                return;
            }

            JSONArray productBundles = response.optJSONArray("productBundles");

            if (productBundles == null || productBundles.length() == 0) {
                listener.onResponse(products);

            } else if ("DISPLAY".equalsIgnoreCase(type) && productBundles.length() == 1) {
                JSONArray bundleProducts = productBundles.optJSONObject(0).optJSONArray("products");

                if (bundleProducts != null) {
                    for (int i = 0; i < bundleProducts.length(); i++) {
                        JSONObject bundledProduct = bundleProducts.optJSONObject(i);
                        products.add(new Product2(bundledProduct));
                    }
                }

                listener.onResponse(products);

            } else {
                List<Product2> bundleProducts = new ArrayList<>();

                for (int i = 0; i < productBundles.length(); i++) {
                    try {
                        JSONObject bundle = productBundles.getJSONObject(i);

                        ProductBundle productBundleObject = new ProductBundle(bundle);

                        Object[] pricesAndImage = summarizePrices(productBundleObject.getProducts());

                        Double minPrice = null;
                        Double maxPrice = null;
                        try {
                            // If variantMinPrice parses but variantMaxPrice throws, min keeps the
                            // bundle's value and only max falls back to the highest price among
                            // the bundled products.
                            minPrice = bundle.getDouble("variantMinPrice");
                            maxPrice = bundle.getDouble("variantMaxPrice");
                        } catch (JSONException e) {
                        }

                        // Fall back to the prices of the bundled products
                        if (minPrice == null && pricesAndImage.length > 2) {
                            minPrice = (Double) pricesAndImage[0];
                        }
                        if (maxPrice == null && pricesAndImage.length > 2) {
                            maxPrice = (Double) pricesAndImage[1];
                        }

                        Product2 product = new Product2(bundle);
                        product.setMinVariantPrice(minPrice);
                        product.setMaxVariantPrice(maxPrice);
                        product.setImageURL(productBundleObject.getImageUrl());
                        product.setTitle(productBundleObject.getTitle());
                        product.setProductBundleId(productBundleObject.getBundleId());

                        bundleProducts.add(product);
                    } catch (JSONException e) {
                    }
                }

                // Keep the order of the requested bundle ids
                String[] ids = bundleIds.split(",");
                // Ids are split on commas and compared exactly, including case and spaces, so "b1,
                // b2" looks for " b2" second. Only the first match per id is taken, and bundles
                // not named in the list are left out.
                for (String id : ids) {
                    for (Product2 product : bundleProducts) {
                        if (id.equals(product.getProductBundleId())) {
                            products.add(product);
                            break;
                        }
                    }
                }

                listener.onResponse(products);
            }
        };
        return client.fetchBundleDetails(bundleIds, storeId, type, clientListener, callback);
    }

    /**
     * Reorders the client's list to follow productIds, matching ignoring case. Each match is
     * removed from the working list, so a repeated id can only match a second copy. Ids with no
     * match leave no gap, and products that were not requested are dropped. For example, ids [B,
     * A] with response [A, B, C] deliver [B, A].
     */
    public void getProductsById(String[] productIds, String storeId, Response.Listener<List<Product2>> listener, ApiCallback callback) {
        Response.Listener<List<Product2>> responseListener = response -> {
            if (listener == null) {
                return;
            }

            // Reorder the response to match the requested ids
            Product2[] products = new Product2[productIds.length];

            for (int i = 0; i < products.length; i++) {
                Iterator<Product2> productsIterator = response.iterator();

                while (productsIterator.hasNext()) {
                    Product2 product = productsIterator.next();
                    if (productIds[i].equalsIgnoreCase(product.getProductID())) {
                        products[i] = product;
                        productsIterator.remove();
                        break;
                    }
                }
            }

            // The client's list is cleared and refilled in place, then handed to the listener.
            response.clear();

            for (Product2 product : products) {
                if (product != null) {
                    response.add(product);
                }
            }

            listener.onResponse(response);
        };

        client.fetchProductsById(productIds, storeId, responseListener, callback);
    }

    /**
     * The tag the client returns is discarded, so callers cannot cancel this search on its own;
     * cancelAllRequests still reaches it.
     */
    public void searchProducts(String query, int start, boolean isBundleMode, Integer bundleStart, String searchConfigName, String storeId, Response.Listener<JSONObject> listener, ApiCallback callback, SearchQuery searchQuery) {
        client.searchProducts(query, start, isBundleMode, bundleStart, searchConfigName, storeId, listener, callback, searchQuery);
    }

    /**
     * Each of these cancel calls works from the client's recorded tags and clears none of them.
     */
    public void cancelAllRequests() {
        client.cancelAllRequests();
    }

    public void cancelBundleDetailRequests() {
        client.cancelBundleDetailRequests();
    }

    public void cancelProductsByIdRequests() {
        client.cancelProductsByIdRequests();
    }
}
