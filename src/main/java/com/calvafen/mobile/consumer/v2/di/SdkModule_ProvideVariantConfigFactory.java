/*
 * Adapts the static SdkModule.provideVariantConfig to Dagger's Factory interface. Each get()
 * resolves Resources and builds a ProductBundleClient from the merchant id and the variant flag as
 * a string.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;

import javax.inject.Provider;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideVariantConfigFactory
    implements Factory<ProductBundleClient> {
  private final Provider<Resources> resourcesProvider;

  public SdkModule_ProvideVariantConfigFactory(Provider<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public ProductBundleClient get() {
    return provideVariantConfig();
  }

  public ProductBundleClient provideVariantConfig() {
    // Resources are requested on every call, so each client reads the resource values current at
    // that time.
    return Preconditions.checkNotNull(
        SdkModule.provideVariantConfig(resourcesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the Resources provider without calling it.
   */
  public static Factory<ProductBundleClient> create(
      Provider<Resources> resourcesProvider) {
    return new SdkModule_ProvideVariantConfigFactory(resourcesProvider);
  }
}
