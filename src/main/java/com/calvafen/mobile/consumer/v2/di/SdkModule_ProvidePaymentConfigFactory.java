/*
 * Wraps the static SdkModule.providePaymentConfig, which creates the AddressService. The factory
 * holds no state, so one INSTANCE is shared.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.address.AddressService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvidePaymentConfigFactory
    implements Factory<AddressService> {
  private static final SdkModule_ProvidePaymentConfigFactory INSTANCE =
      new SdkModule_ProvidePaymentConfigFactory();

  @Override
  public AddressService get() {
    return providePaymentConfig();
  }

  /**
   * Each call builds a new AddressService and throws a NullPointerException if it is null.
   */
  public AddressService providePaymentConfig() {
    return Preconditions.checkNotNull(
        SdkModule.providePaymentConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddressService> create() {
    return INSTANCE;
  }
}
