/*
 * Supplies MessageInboxManager to Dagger through the static SdkModule.provideMessageInboxService,
 * so no module instance is held, only the provider of its one MessageInboxApi argument.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxApi;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for MessageInboxManager through SdkModule.provideMessageInboxService.
 */
public final class CartServiceFactory implements Factory<MessageInboxManager> {
  private final Provider<MessageInboxApi> messageInboxApiProvider;

  public CartServiceFactory(Provider<MessageInboxApi> messageInboxApiProvider) {
    this.messageInboxApiProvider = messageInboxApiProvider;
  }

  @Override
  public MessageInboxManager get() {
    return provideMessageInboxService();
  }

  public MessageInboxManager provideMessageInboxService() {
    // Each call asks the provider for a MessageInboxApi again and hands it straight on; a null
    // MessageInboxManager from the module throws NullPointerException here with this message.
    return Preconditions.checkNotNull(
        SdkModule.provideMessageInboxService(messageInboxApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageInboxManager> create(Provider<MessageInboxApi> messageInboxApiProvider) {
    return new CartServiceFactory(messageInboxApiProvider);
  }
}
