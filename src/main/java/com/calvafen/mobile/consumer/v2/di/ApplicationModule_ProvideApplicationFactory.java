/*
 * Wraps ApplicationModule.provideApplication as a Dagger Factory. Each get() returns the
 * Application stored in the module and throws a NullPointerException if the module was built with
 * null.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication();
  }

  public Application provideApplication() {
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds a new factory on each call. The factory holds the module and reads it only when get()
   * runs.
   */
  public static Factory<Application> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationFactory(module);
  }
}
