/*
 * Defines a Dagger subcomponent whose injector targets MessageCenterActivity, and registers it on
 * this module so any component installing the module can build it.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent.class)
public abstract class MessageCenterActivityBindingModule_ContributeMessageCenterActivity {
  private MessageCenterActivityBindingModule_ContributeMessageCenterActivity() {}

  @Subcomponent
  public interface MessageCenterActivitySubcomponent extends AndroidInjector<MessageCenterActivity> {
    /**
     * Seed the MessageCenterActivity, then build() the subcomponent.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MessageCenterActivity> {}
  }
}
