/*
 * Supplies SubscriptionApi by calling the static, argument-free SdkModule.provideOrderStore, so
 * the factory keeps no fields and its constructor takes nothing.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.notification.SubscriptionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for SubscriptionApi through SdkModule.provideOrderStore; one shared INSTANCE.
 */
public final class ProductDataFactory implements Factory<SubscriptionApi> {
  private static final ProductDataFactory INSTANCE = new ProductDataFactory();

  @Override
  public SubscriptionApi get() {
    return provideOrderStore();
  }

  public SubscriptionApi provideOrderStore() {
    // A null from the module becomes a NullPointerException with this message instead of a null
    // binding.
    return Preconditions.checkNotNull(
        SdkModule.provideOrderStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscriptionApi> create() {
    return INSTANCE;
  }
}
