/*
 * Supplies SubscriptionRepository through the static SdkModule.provideLoyaltyService, so it needs
 * no module instance, only a provider for the SubscriptionApi argument.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.notification.SubscriptionApi;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for SubscriptionRepository through SdkModule.provideLoyaltyService.
 */
public final class ProductRepositoryFactory implements Factory<SubscriptionRepository> {
  private final Provider<SubscriptionApi> subscriptionApiProvider;

  public ProductRepositoryFactory(Provider<SubscriptionApi> subscriptionApiProvider) {
    this.subscriptionApiProvider = subscriptionApiProvider;
  }

  @Override
  public SubscriptionRepository get() {
    return provideLoyaltyService();
  }

  public SubscriptionRepository provideLoyaltyService() {
    // Each get() asks the provider for a SubscriptionApi again; whether that is the same object
    // depends on the provider. A null repository throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        SdkModule.provideLoyaltyService(subscriptionApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscriptionRepository> create(Provider<SubscriptionApi> subscriptionApiProvider) {
    return new ProductRepositoryFactory(subscriptionApiProvider);
  }
}
