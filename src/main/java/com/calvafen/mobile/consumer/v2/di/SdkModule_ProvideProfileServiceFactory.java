/*
 * Adapts the instance method SdkModule.provideProfileService, the LoyaltyManager binding, to
 * Dagger's Factory interface. get() resolves the Application and a LoyaltyApi from their
 * providers, then lets the module combine that LoyaltyApi with the loyalty rewards read from
 * CalvaFenApplication. A null manager is rejected with a NullPointerException.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;

import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyApi;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideProfileServiceFactory
    implements Factory<LoyaltyManager> {
  /**
   * Needed because provideProfileService is not static.
   */
  private final SdkModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<LoyaltyApi> profileStoreProvider;

  public SdkModule_ProvideProfileServiceFactory(
      SdkModule module,
      Provider<Application> applicationProvider,
      Provider<LoyaltyApi> profileStoreProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.profileStoreProvider = profileStoreProvider;
  }

  @Override
  public LoyaltyManager get() {
    return provideProfileService();
  }

  public LoyaltyManager provideProfileService() {
    // The Application is resolved before the LoyaltyApi, and both before the module runs. If the
    // Application is not a CalvaFenApplication, the module's cast throws a ClassCastException.
    return Preconditions.checkNotNull(
        module.provideProfileService(applicationProvider.get(), profileStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoyaltyManager> create(
      SdkModule module,
      Provider<Application> applicationProvider,
      Provider<LoyaltyApi> profileStoreProvider) {
    return new SdkModule_ProvideProfileServiceFactory(
        module, applicationProvider, profileStoreProvider);
  }
}
