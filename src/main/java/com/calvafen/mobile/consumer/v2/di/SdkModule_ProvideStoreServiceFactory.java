/*
 * Adapts the static SdkModule.provideStoreService, the CountryListProvider binding, to Dagger's
 * Factory interface. Each get() resolves Resources and the Application, then builds a new
 * CountryListProvider from the resources and the app's language code.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;
import android.content.res.Resources;

import com.calvafen.mobile.consumer.v2.location.CountryListProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideStoreServiceFactory
    implements Factory<CountryListProvider> {
  private final Provider<Resources> resourcesProvider;
  private final Provider<Application> applicationProvider;

  public SdkModule_ProvideStoreServiceFactory(Provider<Resources> resourcesProvider,
      Provider<Application> applicationProvider) {
    this.resourcesProvider = resourcesProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CountryListProvider get() {
    return provideStoreService();
  }

  public CountryListProvider provideStoreService() {
    // Resources are resolved before the Application, matching the method's parameter order. An
    // Application that is not a CalvaFenApplication makes the cast in SdkModule throw before any
    // null check.
    return Preconditions.checkNotNull(
        SdkModule.provideStoreService(resourcesProvider.get(), applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores both providers; neither is called until get().
   */
  public static Factory<CountryListProvider> create(Provider<Resources> resourcesProvider,
      Provider<Application> applicationProvider) {
    return new SdkModule_ProvideStoreServiceFactory(resourcesProvider, applicationProvider);
  }
}
