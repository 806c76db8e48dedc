/*
 * Sets up a Dagger subcomponent that injects LayoutActivityNoActionbar, listed on this module so
 * an installing parent component can build it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent.class)
public abstract class LayoutActivityBindingModule_ContributeLayoutActivity {
  private LayoutActivityBindingModule_ContributeLayoutActivity() {}

  @Subcomponent
  public interface LayoutActivitySubcomponent extends AndroidInjector<LayoutActivityNoActionbar> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LayoutActivityNoActionbar> {}
  }
}
