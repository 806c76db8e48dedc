/*
 * Supplies StoreSearchService by calling the static, argument-free
 * SdkModule.provideCatalogService; the factory has no fields, so one shared instance serves every
 * caller of create().
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.location.StoreSearchService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for StoreSearchService through SdkModule.provideCatalogService; unscoped, so each get() makes a new one.
 */
public final class StoreServiceFactory implements Factory<StoreSearchService> {
  private static final StoreServiceFactory INSTANCE = new StoreServiceFactory();

  @Override
  public StoreSearchService get() {
    return provideCatalogService();
  }

  public StoreSearchService provideCatalogService() {
    // The module method runs on each get(); a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        SdkModule.provideCatalogService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StoreSearchService> create() {
    return INSTANCE;
  }
}
