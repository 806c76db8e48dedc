/*
 * Declares a Dagger subcomponent that fills the @Inject members of OrderConfirmationActivity and
 * records it on this module, so a parent component installing the module can create it with the
 * parent's bindings.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.checkout.OrderConfirmationActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent.class)
public abstract class OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity {
  /**
   * Private: only the annotations are used.
   */
  private OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity() {}

  @Subcomponent
  public interface OrderConfirmationActivitySubcomponent extends AndroidInjector<OrderConfirmationActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OrderConfirmationActivity> {}
  }
}
