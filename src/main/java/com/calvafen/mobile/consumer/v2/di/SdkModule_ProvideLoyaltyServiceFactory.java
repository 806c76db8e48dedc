/*
 * Adapts SdkModule.provideLocationService, the ConversationManager binding, to Dagger's Factory
 * interface. get() fetches a ConversationService from the stored provider, passes it to that
 * static method, and throws a NullPointerException if the manager is null.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.conversation.ConversationService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideLoyaltyServiceFactory
    implements Factory<ConversationManager> {
  private final Provider<ConversationService> provider;

  public SdkModule_ProvideLoyaltyServiceFactory(Provider<ConversationService> provider) {
    this.provider = provider;
  }

  @Override
  public ConversationManager get() {
    return provideLoyaltyService();
  }

  /**
   * The service is resolved before the manager is built, on every call.
   */
  public ConversationManager provideLoyaltyService() {
    return Preconditions.checkNotNull(
        SdkModule.provideLocationService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the provider without calling it, so no ConversationService is created until get().
   */
  public static Factory<ConversationManager> create(
      Provider<ConversationService> provider) {
    return new SdkModule_ProvideLoyaltyServiceFactory(provider);
  }
}
