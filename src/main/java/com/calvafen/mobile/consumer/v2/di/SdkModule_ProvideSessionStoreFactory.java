/*
 * Adapts the instance method SdkModule.provideSessionStore, which builds a ShippingMethodService,
 * to Dagger's Factory interface. Each get() forwards to the module and rejects null.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.shipping.ShippingMethodService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideSessionStoreFactory
    implements Factory<ShippingMethodService> {
  /**
   * Kept because provideSessionStore is an instance method, so it must be called on a module
   * object.
   */
  private final SdkModule module;

  public SdkModule_ProvideSessionStoreFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public ShippingMethodService get() {
    return provideSessionStore();
  }

  public ShippingMethodService provideSessionStore() {
    return Preconditions.checkNotNull(
        module.provideSessionStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShippingMethodService> create(SdkModule module) {
    return new SdkModule_ProvideSessionStoreFactory(module);
  }
}
