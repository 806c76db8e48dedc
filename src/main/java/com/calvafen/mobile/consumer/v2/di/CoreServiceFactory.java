/*
 * Supplies LoyaltyApi via the static, argument-free SdkModule.provideProfileStore, which is why
 * the factory has no fields and needs no constructor arguments.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for LoyaltyApi through SdkModule.provideProfileStore; one shared INSTANCE.
 */
public final class CoreServiceFactory implements Factory<LoyaltyApi> {
  private static final CoreServiceFactory INSTANCE = new CoreServiceFactory();

  @Override
  public LoyaltyApi get() {
    return provideProfileStore();
  }

  public LoyaltyApi provideProfileStore() {
    // If the module returns null, this throws NullPointerException with the message below instead
    // of returning it.
    return Preconditions.checkNotNull(
        SdkModule.provideProfileStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoyaltyApi> create() {
    return INSTANCE;
  }
}
