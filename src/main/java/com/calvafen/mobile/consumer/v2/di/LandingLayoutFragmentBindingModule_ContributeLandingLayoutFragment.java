/*
 * Binds LandingLayoutFragment to its own Dagger subcomponent by naming it in the module's
 * subcomponents list; a component that includes this module gains the subcomponent as a child.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent.class)
public abstract class LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment {
  /**
   * Private: the class exists only to carry its annotations.
   */
  private LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment() {}

  @Subcomponent
  public interface LandingLayoutFragmentSubcomponent extends AndroidInjector<LandingLayoutFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LandingLayoutFragment> {}
  }
}
