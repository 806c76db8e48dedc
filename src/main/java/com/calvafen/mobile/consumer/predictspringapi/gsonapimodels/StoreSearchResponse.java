package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Response object describing a list of physical store locations.
 * Requests with different types will have different entries of store model types.
 */
public class StoreSearchResponse {

    /**
     * Gson accepts either "queryLocation" or "QueryLocation" for this field.
     */
    @SerializedName(value = "queryLocation", alternate = "QueryLocation")
    private LocationModel queryLocation;

    /**
     * The capitalised key carries bare StoreModels, while the lower-case key carries wrapped
     * entries. Java field names differ only by case.
     */
    @SerializedName(value = "Stores")
    private List<StoreModel> Stores;

    @SerializedName(value = "stores")
    private List<StoreSearchResponseEntry> stores;

    @SerializedName(value = "productId")
    private String productId;

    /**
     * Returns the queryLocation for the store search.
     *
     * @return the queryLocation parameters
     */
    public LocationModel getQueryLocation() {
        return queryLocation;
    }

    /**
     * Returns a List of StoreSearchResponseEntries, wrapping the serialized StoreModels
     * into entries when necessary.
     *
     * @return a list of StoreSearchResponseEntry
     */
    public List<StoreSearchResponseEntry> getStores() {
        // Wrapped entries take priority. Bare stores are wrapped once and cached in the stores
        // field, so later calls return the same list.
        if (stores != null) {
            return stores;
        } else if (Stores != null) {
            stores = new LinkedList<StoreSearchResponseEntry>();
            for (StoreModel storeModel: Stores) {
                StoreSearchResponseEntry entry = new StoreSearchResponseEntry();
                entry.setStore(storeModel);
                stores.add(entry);
            }
            return stores;
        } else {
            // Neither key was present. This fresh empty list is not cached, so each call returns a
            // new list.
            return new LinkedList<StoreSearchResponseEntry>();
        }
    }

    /**
     * Returns the product ID of the request for
     * get instore inventory status
     *
     * @return an optional product ID
     */
    public Optional<String> getProductId() {
        // Only null counts as absent; an empty product ID is returned as present.
        return Optional.fromNullable(productId);
    }
}
