package com.calvafen.mobile.consumer.ui.store;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;

/**
 * Implemented by the activity hosting a StoreLocatorFragment; told which store the user tapped.
 */
public interface StoreSelectionListener {
    /**
     * Receives only stores from entries that passed both isValid checks in StoreLocatorFragment.
     */
    void onStoreSelected(StoreModel store);
}
