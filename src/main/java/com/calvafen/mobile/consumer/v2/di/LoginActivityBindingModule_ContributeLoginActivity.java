/*
 * Declares the Dagger subcomponent that performs member injection on LoginActivity and attaches it
 * to this module for any parent component that installs it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.login.LoginActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.class)
public abstract class LoginActivityBindingModule_ContributeLoginActivity {
  private LoginActivityBindingModule_ContributeLoginActivity() {}

  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    /**
     * Seed the LoginActivity instance, then call build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> {}
  }
}
