/*
 * Adapts the instance method SdkModule.providePaymentClient, which builds the AddressManager, to
 * Dagger's Factory interface. Each get() resolves the Application and the AddressService from
 * their providers, hands both to the module, and rejects a null result. The module builds the
 * manager from the address list held by CalvaFenApplication together with that service.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;

import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.address.AddressService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvidePaymentClientFactory
    implements Factory<AddressManager> {
  /**
   * Kept because providePaymentClient is an instance method. The static providers in this package
   * need no module field.
   */
  private final SdkModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<AddressService> paymentConfigProvider;

  public SdkModule_ProvidePaymentClientFactory(
      SdkModule module,
      Provider<Application> applicationProvider,
      Provider<AddressService> paymentConfigProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.paymentConfigProvider = paymentConfigProvider;
  }

  @Override
  public AddressManager get() {
    return providePaymentClient();
  }

  public AddressManager providePaymentClient() {
    // Both providers are called before the module method runs, in argument order. If the
    // Application is not a CalvaFenApplication, the module's cast throws and nothing is returned.
    return Preconditions.checkNotNull(
        module.providePaymentClient(applicationProvider.get(), paymentConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddressManager> create(
      SdkModule module,
      Provider<Application> applicationProvider,
      Provider<AddressService> paymentConfigProvider) {
    return new SdkModule_ProvidePaymentClientFactory(
        module, applicationProvider, paymentConfigProvider);
  }
}
