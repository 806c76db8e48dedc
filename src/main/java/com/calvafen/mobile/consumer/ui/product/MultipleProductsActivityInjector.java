/*
 * Sets a MultipleProductsActivity's productSearchFacade field to the given ProductBundleRepository
 * through one static method, with no checks and no other state.
 */
package com.calvafen.mobile.consumer.ui.product;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

public final class MultipleProductsActivityInjector {
  public static void injectProductSearchFacade(MultipleProductsActivity target,
      ProductBundleRepository productSearchFacade) {
    target.productSearchFacade = productSearchFacade;
  }
}
