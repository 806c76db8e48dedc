/*
 * Gives MainActivity a Dagger subcomponent, declared on this module so a parent component
 * including it can create an injector for MainActivity.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class MainActivityBindingModule_ContributeMainActivity {
  private MainActivityBindingModule_ContributeMainActivity() {}

  /**
   * inject(MainActivity), inherited from AndroidInjector, is the subcomponent's only entry point.
   */
  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}
