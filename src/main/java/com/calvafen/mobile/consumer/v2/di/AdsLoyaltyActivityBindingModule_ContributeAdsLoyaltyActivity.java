/*
 * Declares a Dagger subcomponent for AdsLoyaltyActivity and lists it on this module, so a parent
 * component that installs the module can create it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent.class)
public abstract class AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity {
  private AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity() {}

  @Subcomponent
  public interface AdsLoyaltyActivitySubcomponent extends AndroidInjector<AdsLoyaltyActivity> {
    /**
     * Build it by seeding the activity first, then calling build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AdsLoyaltyActivity> {}
  }
}
