/*
 * Defines a Dagger subcomponent for PlaceOrderActivity and registers it on this module, letting a
 * component that includes the module make an injector for the activity.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent.class)
public abstract class PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector {
  private PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector() {}

  /**
   * inject(PlaceOrderActivity) is inherited from AndroidInjector.
   */
  @Subcomponent
  public interface PlaceOrderActivitySubcomponent extends AndroidInjector<PlaceOrderActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PlaceOrderActivity> {}
  }
}
