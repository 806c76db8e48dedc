/*
 * Registers a Dagger subcomponent that injects MyClosetActivity; naming it on this module lets any
 * including component create it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent.class)
public abstract class MyClosetActivityBindingModule_ContributeMyClosetActivity {
  private MyClosetActivityBindingModule_ContributeMyClosetActivity() {}

  @Subcomponent
  public interface MyClosetActivitySubcomponent extends AndroidInjector<MyClosetActivity> {
    /**
     * create(activity) from AndroidInjector.Builder seeds the activity and builds in one step.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MyClosetActivity> {}
  }
}
