/*
 * Adds a Dagger subcomponent for LoyaltyFragment to this module; the subcomponent's injector sets
 * the fragment's @Inject members from bindings visible to it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.LoyaltyFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent.class)
public abstract class LoyaltyFragmentBindingModule_ContributeLoyaltyFragment {
  private LoyaltyFragmentBindingModule_ContributeLoyaltyFragment() {}

  @Subcomponent
  public interface LoyaltyFragmentSubcomponent extends AndroidInjector<LoyaltyFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoyaltyFragment> {}
  }
}
