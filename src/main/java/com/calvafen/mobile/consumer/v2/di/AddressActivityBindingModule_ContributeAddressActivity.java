/*
 * Declares an AndroidInjector subcomponent for AddressActivity, with its builder. It lists that
 * subcomponent on a module, so any component that includes the module can create it. The private
 * constructor prevents instances of the module class.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.AddressActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent.class)
public abstract class AddressActivityBindingModule_ContributeAddressActivity {
  private AddressActivityBindingModule_ContributeAddressActivity() {}

  @Subcomponent
  public interface AddressActivitySubcomponent extends AndroidInjector<AddressActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AddressActivity> {}
  }
}
