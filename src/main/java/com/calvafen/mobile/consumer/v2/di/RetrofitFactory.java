/*
 * Supplies Retrofit by calling the instance method NetworkModule.provideRetrofit on the module it
 * holds.
 */
package com.calvafen.mobile.consumer.v2.di;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the Retrofit instance of NetworkModule.provideRetrofit.
 */
public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  public RetrofitFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit();
  }

  public Retrofit provideRetrofit() {
    // This factory keeps nothing: each call builds a new OkHttpClient and Retrofit, so repeated
    // calls yield distinct instances unless something caches the factory's result.
    return Preconditions.checkNotNull(
        module.provideRetrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(NetworkModule module) {
    return new RetrofitFactory(module);
  }
}
