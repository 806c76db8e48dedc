/*
 * Adapts AccountModule.provideAccountManager to Dagger's Factory interface. Each get() forwards to
 * the module again and throws a NullPointerException, with the message shown, if the module
 * returns null.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.CardIoWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountModule_ProvideAccountManagerFactory implements Factory<CardIoWrapper> {
  private final AccountModule module;

  public AccountModule_ProvideAccountManagerFactory(AccountModule module) {
    this.module = module;
  }

  @Override
  public CardIoWrapper get() {
    return provideAccountManager();
  }

  public CardIoWrapper provideAccountManager() {
    return Preconditions.checkNotNull(
        module.provideAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the given module. No CardIoWrapper is built until get() is called.
   */
  public static Factory<CardIoWrapper> create(AccountModule module) {
    return new AccountModule_ProvideAccountManagerFactory(module);
  }
}
