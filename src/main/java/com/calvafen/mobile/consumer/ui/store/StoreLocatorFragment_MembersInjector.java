/*
 * Sets a StoreLocatorFragment's storeService field to the given StoreSearchService.
 */
package com.calvafen.mobile.consumer.ui.store;

import com.calvafen.mobile.consumer.v2.location.StoreSearchService;

public final class StoreLocatorFragment_MembersInjector {
  public static void injectStoreService(StoreLocatorFragment instance, StoreSearchService storeService) {
    instance.storeService = storeService;
  }
}
