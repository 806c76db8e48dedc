/*
 * Registers a Dagger subcomponent for AdsLoyaltyFragment on this module, so any component
 * installing the module can make an injector for that fragment.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent.class)
public abstract class AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment {
  private AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment() {}

  @Subcomponent
  public interface AdsLoyaltyFragmentSubcomponent extends AndroidInjector<AdsLoyaltyFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AdsLoyaltyFragment> {}
  }
}
