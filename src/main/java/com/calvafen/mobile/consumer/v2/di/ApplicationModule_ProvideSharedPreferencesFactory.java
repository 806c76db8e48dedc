/*
 * Wraps ApplicationModule.provideSharedPreferences as a Dagger Factory. get() forwards to the
 * module and rejects a null preferences object with a NullPointerException.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSharedPreferencesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences();
  }

  /**
   * Each call looks up the default preferences through PreferenceManager again. This factory keeps
   * no instance between calls.
   */
  public SharedPreferences provideSharedPreferences() {
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(ApplicationModule module) {
    return new ApplicationModule_ProvideSharedPreferencesFactory(module);
  }
}
