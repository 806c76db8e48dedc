/*
 * Adapts the static SdkModule.provideVariantManager to Dagger's Factory interface. Each get()
 * takes a ProductBundleClient from the stored provider and wraps it in a new
 * ProductBundleRepository, throwing a NullPointerException if the result is null.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideVariantManagerFactory
    implements Factory<ProductBundleRepository> {
  /**
   * Source of the client that each repository is built around.
   */
  private final Provider<ProductBundleClient> variantConfigProvider;

  public SdkModule_ProvideVariantManagerFactory(
      Provider<ProductBundleClient> variantConfigProvider) {
    this.variantConfigProvider = variantConfigProvider;
  }

  @Override
  public ProductBundleRepository get() {
    return provideVariantManager();
  }

  public ProductBundleRepository provideVariantManager() {
    // The client is resolved first, so any failure while building it surfaces here before the
    // repository exists.
    return Preconditions.checkNotNull(
        SdkModule.provideVariantManager(variantConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the provider; no client or repository is created until get().
   */
  public static Factory<ProductBundleRepository> create(
      Provider<ProductBundleClient> variantConfigProvider) {
    return new SdkModule_ProvideVariantManagerFactory(variantConfigProvider);
  }
}
