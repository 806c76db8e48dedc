/*
 * Sets a ProductDetailActivity's productSearchRepo field to the given ProductBundleClient through
 * one static method, with no checks and no other state.
 */
package com.calvafen.mobile.consumer.ui.product;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;

public final class ProductDetailActivityInjector {
  public static void injectProductSearchRepo(ProductDetailActivity target,
      ProductBundleClient productSearchRepo) {
    target.productSearchRepo = productSearchRepo;
  }
}
