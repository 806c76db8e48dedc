/*
 * Adapts the static SdkModule.provideAnalyticsTracker to Dagger's Factory interface. Each get()
 * obtains an AccountApi from the stored provider, builds an AccountFacade around it, and rejects a
 * null result.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.account.AccountApi;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideAnalyticsTrackerFactory
    implements Factory<AccountFacade> {
  private final Provider<AccountApi> accountApiProvider;

  public SdkModule_ProvideAnalyticsTrackerFactory(Provider<AccountApi> accountApiProvider) {
    this.accountApiProvider = accountApiProvider;
  }

  @Override
  public AccountFacade get() {
    return provideAnalyticsTracker();
  }

  /**
   * The AccountApi is requested on every call, so each facade made through this method gets
   * whatever that provider returns at that moment.
   */
  public AccountFacade provideAnalyticsTracker() {
    return Preconditions.checkNotNull(
        SdkModule.provideAnalyticsTracker(accountApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountFacade> create(
      Provider<AccountApi> accountApiProvider) {
    return new SdkModule_ProvideAnalyticsTrackerFactory(accountApiProvider);
  }
}
