/*
 * Two setters place a ProductBundleClient into productSearchRepo and a ProductBundleRepository
 * into productSearchFacade of a SearchResultsFragment. The first setter keeps the name
 * injectProductVariantRepository.
 */
package com.calvafen.mobile.consumer.ui.search;

import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

public final class SearchResultsFragment_MembersInjector {
  public static void injectProductVariantRepository(SearchResultsFragment instance, ProductBundleClient productSearchRepo) {
    instance.productSearchRepo = productSearchRepo;
  }

  public static void injectProductSearchFacade(SearchResultsFragment instance, ProductBundleRepository productSearchFacade) {
    instance.productSearchFacade = productSearchFacade;
  }
}
