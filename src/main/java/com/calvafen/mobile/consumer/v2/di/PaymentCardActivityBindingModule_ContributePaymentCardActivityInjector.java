/*
 * Gives PaymentCardActivity a Dagger subcomponent, linked to this module through its subcomponents
 * list so an installing component can build it with the parent's bindings in reach.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent.class)
public abstract class PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector {
  private PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector() {}

  @Subcomponent
  public interface PaymentCardActivitySubcomponent extends AndroidInjector<PaymentCardActivity> {
    /**
     * Build it by seeding the PaymentCardActivity instance, then calling build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PaymentCardActivity> {}
  }
}
