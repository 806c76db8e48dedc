/*
 * Copies the given ProductBundleClient into a SearchRefineActivity's productSearchRepo field.
 */
package com.calvafen.mobile.consumer.ui.search;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;

public final class SearchRefineActivity_MembersInjector {
  public static void injectProductVariantRepository(SearchRefineActivity instance, ProductBundleClient productSearchRepo) {
    instance.productSearchRepo = productSearchRepo;
  }
}
