/*
 * Supplies MessageInboxApi through the static, argument-free SdkModule.provideLoyaltyStore; with
 * no dependencies there is nothing to store, so create() needs no parameters.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for MessageInboxApi through SdkModule.provideLoyaltyStore; one shared INSTANCE.
 */
public final class StoreRepositoryFactory implements Factory<MessageInboxApi> {
  private static final StoreRepositoryFactory INSTANCE = new StoreRepositoryFactory();

  @Override
  public MessageInboxApi get() {
    return provideLoyaltyStore();
  }

  public MessageInboxApi provideLoyaltyStore() {
    // Called again on every get(); a null result throws NullPointerException with this message
    // rather than being returned.
    return Preconditions.checkNotNull(
        SdkModule.provideLoyaltyStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageInboxApi> create() {
    return INSTANCE;
  }
}
