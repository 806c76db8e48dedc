/*
 * Declares the Dagger subcomponent that performs injection on ProductBundleActivity and lists it
 * on this module for any parent component that installs it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent.class)
public abstract class ProductBundleActivityBindingModule_ContributeProductBundleActivity {
  private ProductBundleActivityBindingModule_ContributeProductBundleActivity() {}

  @Subcomponent
  public interface ProductBundleActivitySubcomponent extends AndroidInjector<ProductBundleActivity> {
    /**
     * The builder's seed instance is the ProductBundleActivity being injected.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ProductBundleActivity> {}
  }
}
