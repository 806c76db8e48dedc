/*
 * Adapts ConsumerModule.provideConsumerRegistry to Dagger's Factory interface. Each get() forwards
 * to the module and turns a null WalletSupport into a NullPointerException carrying the message
 * shown.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.WalletSupport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConsumerModule_ProvideConsumerRegistryFactory implements Factory<WalletSupport> {
  private final ConsumerModule module;

  public ConsumerModule_ProvideConsumerRegistryFactory(ConsumerModule module) {
    this.module = module;
  }

  @Override
  public WalletSupport get() {
    return provideConsumerRegistry();
  }

  public WalletSupport provideConsumerRegistry() {
    return Preconditions.checkNotNull(
        module.provideConsumerRegistry(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the module; nothing is built until get().
   */
  public static Factory<WalletSupport> create(ConsumerModule module) {
    return new ConsumerModule_ProvideConsumerRegistryFactory(module);
  }
}
