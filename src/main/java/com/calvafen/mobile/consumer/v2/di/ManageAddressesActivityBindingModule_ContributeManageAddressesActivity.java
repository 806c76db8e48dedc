/*
 * Declares a Dagger subcomponent that injects ManageAddressesActivity, and links it to this module
 * through the subcomponents attribute so a parent component installing the module can instantiate
 * it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent.class)
public abstract class ManageAddressesActivityBindingModule_ContributeManageAddressesActivity {
  private ManageAddressesActivityBindingModule_ContributeManageAddressesActivity() {}

  @Subcomponent
  public interface ManageAddressesActivitySubcomponent extends AndroidInjector<ManageAddressesActivity> {
    /**
     * The seed instance is the activity being injected.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ManageAddressesActivity> {}
  }
}
