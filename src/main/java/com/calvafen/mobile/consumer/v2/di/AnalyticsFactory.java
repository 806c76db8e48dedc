/*
 * Supplies CardRepository to Dagger by calling the instance method
 * SdkModule.provideReceiptService, so it holds the module object along with three dependency
 * providers. create and the constructor only store what they are given. The work happens on each
 * get(), which pulls an Application, an AddressManager and a CardApi from their providers in that
 * order and hands them to the module.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;

import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.cards.CardApi;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for CardRepository through SdkModule.provideReceiptService.
 */
public final class AnalyticsFactory implements Factory<CardRepository> {
  private final SdkModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<AddressManager> addressManagerProvider;
  private final Provider<CardApi> cardApiProvider;

  public AnalyticsFactory(SdkModule module, Provider<Application> applicationProvider, Provider<AddressManager> addressManagerProvider, Provider<CardApi> cardApiProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.addressManagerProvider = addressManagerProvider;
    this.cardApiProvider = cardApiProvider;
  }

  @Override
  public CardRepository get() {
    return provideReceiptService();
  }

  public CardRepository provideReceiptService() {
    // A null result fails here with NullPointerException carrying this message, rather than
    // reaching the code that asked for a CardRepository.
    return Preconditions.checkNotNull(
        module.provideReceiptService(applicationProvider.get(), addressManagerProvider.get(), cardApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CardRepository> create(SdkModule module, Provider<Application> applicationProvider, Provider<AddressManager> addressManagerProvider, Provider<CardApi> cardApiProvider) {
    return new AnalyticsFactory(module, applicationProvider, addressManagerProvider, cardApiProvider);
  }
}
