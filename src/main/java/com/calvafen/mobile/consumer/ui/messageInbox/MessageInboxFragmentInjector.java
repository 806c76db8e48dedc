package com.calvafen.mobile.consumer.ui.messageInbox;

import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;

/**
 * Assigns the manager to the package-private field that the fragment reads.
 */
public final class MessageInboxFragmentInjector {
  public static void injectMessageInboxFacade(MessageInboxFragment instance,
      MessageInboxManager messageInboxFacade) {
    instance.messageInboxFacade = messageInboxFacade;
  }
}
