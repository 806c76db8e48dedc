/*
 * Declares a Dagger subcomponent for MultipleProductsActivity and ties it to this module, so a
 * parent component that installs the module can build an injector for that activity.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent.class)
public abstract class MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity {
  private MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity() {}

  /**
   * Its single method, inject(MultipleProductsActivity), comes from AndroidInjector.
   */
  @Subcomponent
  public interface MultipleProductsActivitySubcomponent extends AndroidInjector<MultipleProductsActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MultipleProductsActivity> {}
  }
}
