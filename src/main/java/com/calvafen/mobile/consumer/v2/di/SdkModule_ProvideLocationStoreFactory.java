/*
 * Wraps the static SdkModule.provideLocationStore, the ConversationService binding. Each get()
 * builds a new service and rejects null; one shared INSTANCE serves as the factory.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.conversation.ConversationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideLocationStoreFactory
    implements Factory<ConversationService> {
  private static final SdkModule_ProvideLocationStoreFactory INSTANCE =
      new SdkModule_ProvideLocationStoreFactory();

  @Override
  public ConversationService get() {
    return provideLocationStore();
  }

  public ConversationService provideLocationStore() {
    return Preconditions.checkNotNull(
        SdkModule.provideLocationStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the shared stateless instance.
   */
  public static Factory<ConversationService> create() {
    return INSTANCE;
  }
}
