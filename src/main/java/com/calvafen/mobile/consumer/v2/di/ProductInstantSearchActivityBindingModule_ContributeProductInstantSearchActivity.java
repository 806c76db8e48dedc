/*
 * Declares a Dagger subcomponent that injects ProductInstantSearchActivity and names it in this
 * module's subcomponents list, so any parent component including the module can build it from its
 * own bindings.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent.class)
public abstract class ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity {
  private ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity() {}

  @Subcomponent
  public interface ProductInstantSearchActivitySubcomponent extends AndroidInjector<ProductInstantSearchActivity> {
    /**
     * Seed the activity, then call build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ProductInstantSearchActivity> {}
  }
}
