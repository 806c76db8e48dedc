/*
 * Adapts the static BraintreeActivityModule.providePlaceOrderBraintreeClient to Dagger's Factory
 * interface. Each get() pulls a PlaceOrderActivity from the stored provider, builds a new
 * BraintreeWebViewFactory from that activity, and throws a NullPointerException if the result is
 * null.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivity;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceOrderModule implements Factory<BraintreeWebViewFactory> {
  /**
   * Read on every get(), so each call resolves the activity again.
   */
  private final Provider<PlaceOrderActivity> placeOrderActivityProvider;

  public PlaceOrderModule(Provider<PlaceOrderActivity> placeOrderActivityProvider) {
    this.placeOrderActivityProvider = placeOrderActivityProvider;
  }

  @Override
  public BraintreeWebViewFactory get() {
    return providePlaceOrderBraintreeClient();
  }

  public BraintreeWebViewFactory providePlaceOrderBraintreeClient() {
    return Preconditions.checkNotNull(
        BraintreeActivityModule.providePlaceOrderBraintreeClient(placeOrderActivityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the provider without calling it.
   */
  public static Factory<BraintreeWebViewFactory> create(
      Provider<PlaceOrderActivity> placeOrderActivityProvider) {
    return new PlaceOrderModule(placeOrderActivityProvider);
  }
}
