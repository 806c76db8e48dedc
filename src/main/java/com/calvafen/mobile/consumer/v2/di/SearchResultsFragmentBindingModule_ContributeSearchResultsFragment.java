/*
 * Adds a SearchResultsFragment subcomponent to this Dagger module; an including component can
 * build it and call inject on the fragment to set its @Inject members.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent.class)
public abstract class SearchResultsFragmentBindingModule_ContributeSearchResultsFragment {
  /**
   * Private: the class is only an annotation holder.
   */
  private SearchResultsFragmentBindingModule_ContributeSearchResultsFragment() {}

  @Subcomponent
  public interface SearchResultsFragmentSubcomponent extends AndroidInjector<SearchResultsFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SearchResultsFragment> {}
  }
}
