/*
 * Supplies StyleProfileRepository by passing a Retrofit from its provider to the static
 * NetworkModule.provideStyleProfileRepository, which wraps a StyleProfileApi created from that
 * Retrofit in a new repository.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

import retrofit2.Retrofit;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for StyleProfileRepository through NetworkModule.provideStyleProfileRepository.
 */
public final class MessageCenterServiceFactory implements Factory<StyleProfileRepository> {
  private final Provider<Retrofit> retrofitProvider;

  public MessageCenterServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StyleProfileRepository get() {
    return provideStyleProfileRepository();
  }

  public StyleProfileRepository provideStyleProfileRepository() {
    // No caching here: each get() asks for Retrofit again and builds another repository; a null
    // result would throw NullPointerException with this message.
    return Preconditions.checkNotNull(
        NetworkModule.provideStyleProfileRepository(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StyleProfileRepository> create(Provider<Retrofit> retrofitProvider) {
    return new MessageCenterServiceFactory(retrofitProvider);
  }
}
