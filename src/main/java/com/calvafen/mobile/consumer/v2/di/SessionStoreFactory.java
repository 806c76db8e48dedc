/*
 * Supplies CardApi through the static, argument-free SdkModule.provideReceiptParser, which is why
 * the factory holds no state and takes no constructor arguments.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.cards.CardApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for CardApi through SdkModule.provideReceiptParser; one shared INSTANCE.
 */
public final class SessionStoreFactory implements Factory<CardApi> {
  private static final SessionStoreFactory INSTANCE = new SessionStoreFactory();

  @Override
  public CardApi get() {
    return provideReceiptParser();
  }

  public CardApi provideReceiptParser() {
    // Called afresh on each get(); a null CardApi throws NullPointerException here with this
    // message.
    return Preconditions.checkNotNull(
        SdkModule.provideReceiptParser(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CardApi> create() {
    return INSTANCE;
  }
}
