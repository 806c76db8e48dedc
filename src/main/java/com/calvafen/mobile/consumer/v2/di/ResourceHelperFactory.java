/*
 * Supplies MobileConfigRequest by calling provideMerchantConfig on a held SdkModule instance,
 * because that method is not static, with Resources taken from a provider.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.content.res.Resources;

import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRequest;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the MobileConfigRequest that SdkModule.provideMerchantConfig builds from Resources.
 */
public final class ResourceHelperFactory implements Factory<MobileConfigRequest> {
  private final SdkModule module;
  private final Provider<Resources> resourcesProvider;

  public ResourceHelperFactory(SdkModule module, Provider<Resources> resourcesProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public MobileConfigRequest get() {
    return provideMerchantConfig();
  }

  public MobileConfigRequest provideMerchantConfig() {
    // Resources is fetched anew on each get(), so the request is built from whatever that provider
    // returns at call time; a null request throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideMerchantConfig(resourcesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MobileConfigRequest> create(SdkModule module, Provider<Resources> resourcesProvider) {
    return new ResourceHelperFactory(module, resourcesProvider);
  }
}
