/*
 * Registers a Dagger subcomponent for MessageCenterFragment on this module, letting an including
 * component produce an AndroidInjector that fills the fragment's @Inject members.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent.class)
public abstract class MessageCenterFragmentBindingModule_ContributeMessageCenterFragment {
  private MessageCenterFragmentBindingModule_ContributeMessageCenterFragment() {}

  @Subcomponent
  public interface MessageCenterFragmentSubcomponent extends AndroidInjector<MessageCenterFragment> {
    /**
     * AndroidInjector.Builder supplies seedInstance and build; nothing is added here.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MessageCenterFragment> {}
  }
}
