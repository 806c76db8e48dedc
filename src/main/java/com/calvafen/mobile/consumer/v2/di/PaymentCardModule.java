/*
 * Adapts the static BraintreeActivityModule.providePaymentCardBraintreeClient to Dagger's Factory
 * interface. No module instance is needed, so only an activity provider is kept. Each get()
 * resolves the current PaymentCardActivity, builds a new BraintreeWebViewFactory from it, and
 * rejects a null result.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaymentCardModule implements Factory<BraintreeWebViewFactory> {
  /**
   * Queried on every get(), not in the constructor, so the activity is looked up only when a
   * factory object is requested.
   */
  private final Provider<PaymentCardActivity> paymentCardActivityProvider;

  public PaymentCardModule(Provider<PaymentCardActivity> paymentCardActivityProvider) {
    this.paymentCardActivityProvider = paymentCardActivityProvider;
  }

  @Override
  public BraintreeWebViewFactory get() {
    return providePaymentCardBraintreeClient();
  }

  public BraintreeWebViewFactory providePaymentCardBraintreeClient() {
    return Preconditions.checkNotNull(
        BraintreeActivityModule.providePaymentCardBraintreeClient(paymentCardActivityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation point; stores the provider without calling it.
   */
  public static Factory<BraintreeWebViewFactory> create(
      Provider<PaymentCardActivity> paymentCardActivityProvider) {
    return new PaymentCardModule(paymentCardActivityProvider);
  }
}
