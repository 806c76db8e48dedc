/*
 * Declares the Dagger subcomponent that injects MessageDetailActivity, and names it on this module
 * so a parent component installing the module gains it as a child.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.messageInbox.MessageDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent.class)
public abstract class MessageDetailActivityBindingModule_ContributeMessageDetailActivity {
  private MessageDetailActivityBindingModule_ContributeMessageDetailActivity() {}

  @Subcomponent
  public interface MessageDetailActivitySubcomponent extends AndroidInjector<MessageDetailActivity> {
    /**
     * Seeded with the activity before build().
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MessageDetailActivity> {}
  }
}
