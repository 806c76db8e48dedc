/*
 * Wraps ApplicationModule.provideResources as a Dagger Factory. Each get() asks the module's
 * Application for its Resources and rejects a null result.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideResourcesFactory implements Factory<Resources> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideResourcesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return provideResources();
  }

  public Resources provideResources() {
    return Preconditions.checkNotNull(
        module.provideResources(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Holds the module for later calls to get().
   */
  public static Factory<Resources> create(ApplicationModule module) {
    return new ApplicationModule_ProvideResourcesFactory(module);
  }
}
