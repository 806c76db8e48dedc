/*
 * Lists a MessageInboxFragment subcomponent on this Dagger module; the subcomponent's inject call
 * fills the fragment's @Inject members using bindings from its parent.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent.class)
public abstract class MessageInboxFragmentBindingModule_ContributeMessageInboxFragment {
  /**
   * Private and abstract: the class only carries annotations.
   */
  private MessageInboxFragmentBindingModule_ContributeMessageInboxFragment() {}

  @Subcomponent
  public interface MessageInboxFragmentSubcomponent extends AndroidInjector<MessageInboxFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MessageInboxFragment> {}
  }
}
