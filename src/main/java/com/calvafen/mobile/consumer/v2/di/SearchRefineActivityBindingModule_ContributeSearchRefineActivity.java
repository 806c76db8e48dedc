/*
 * Declares a Dagger subcomponent for SearchRefineActivity and registers it on this module, so a
 * parent component installing the module can create one to inject the activity.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.search.SearchRefineActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent.class)
public abstract class SearchRefineActivityBindingModule_ContributeSearchRefineActivity {
  private SearchRefineActivityBindingModule_ContributeSearchRefineActivity() {}

  @Subcomponent
  public interface SearchRefineActivitySubcomponent extends AndroidInjector<SearchRefineActivity> {
    /**
     * Seeded with the SearchRefineActivity before build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SearchRefineActivity> {}
  }
}
