/*
 * Registers a Dagger subcomponent for ProductDetailActivity on this module; a parent component
 * that installs the module can then create it to fill the activity's @Inject members.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent.class)
public abstract class ProductDetailActivityBindingModule_ContributeProductDetailActivity {
  /**
   * Private constructor; the class is only an annotation holder.
   */
  private ProductDetailActivityBindingModule_ContributeProductDetailActivity() {}

  @Subcomponent
  public interface ProductDetailActivitySubcomponent extends AndroidInjector<ProductDetailActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ProductDetailActivity> {}
  }
}
