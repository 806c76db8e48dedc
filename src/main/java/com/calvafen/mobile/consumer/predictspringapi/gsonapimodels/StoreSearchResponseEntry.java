package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

/**
 * Object describing a store search response entry
 */
public class StoreSearchResponseEntry extends BaseModel {

    /**
     * Gson accepts either "store" or "Store" for this field.
     */
    @SerializedName(value = "store", alternate = "Store")
    private StoreModel store;

    @SerializedName(value = "inventoryCode")
    private String inventoryCode;

    @SerializedName(value = "inventoryText")
    private String inventoryText;

    /**
     * Returns the store.
     *
     * @return store
     */
    public StoreModel getStore() {
        return store;
    }

    /**
     * Sets the store
     *
     * @param store
     */
    public void setStore(StoreModel store) {
        this.store = store;
    }

    /**
     * Returns the instore inventory type.
     *
     * @return inventory type
     */
    public Optional<StoreStockType> getInventoryCode() {
        // An inventory code that does not exactly match a StoreStockType constant name is treated
        // as absent rather than thrown.
        if (inventoryCode == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(StoreStockType.valueOf(inventoryCode));
        } catch (IllegalArgumentException ex) {
            return Optional.absent();
        }
    }

    /**
     * Returns the instore inventory text.
     *
     * @return inventory text
     */
    public Optional<String> getInventoryText() {
        return Optional.fromNullable(inventoryText);
    }

    /**
     * Valid only with a store, and only when inventory code and text are both present or both
     * absent.
     */
    @Override
    public boolean isValid() {
        return store != null && (inventoryCode == null) == (inventoryText == null);
    }

}
