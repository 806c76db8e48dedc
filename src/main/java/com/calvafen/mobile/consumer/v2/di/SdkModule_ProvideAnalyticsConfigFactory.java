/*
 * Wraps the static, argument-free SdkModule.provideAnalyticsConfig. The factory holds no state, so
 * one shared INSTANCE serves every caller.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.account.AccountApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideAnalyticsConfigFactory
    implements Factory<AccountApi> {
  private static final SdkModule_ProvideAnalyticsConfigFactory INSTANCE =
      new SdkModule_ProvideAnalyticsConfigFactory();

  @Override
  public AccountApi get() {
    return provideAnalyticsConfig();
  }

  /**
   * Builds a new AccountApi on each call, which fits that binding having no scope.
   */
  public AccountApi provideAnalyticsConfig() {
    return Preconditions.checkNotNull(
        SdkModule.provideAnalyticsConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountApi> create() {
    return INSTANCE;
  }
}
