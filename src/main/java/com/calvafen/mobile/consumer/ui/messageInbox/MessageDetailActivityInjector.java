package com.calvafen.mobile.consumer.ui.messageInbox;

import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;

/**
 * Assigns the manager to the package-private field that the activity reads.
 */
public final class MessageDetailActivityInjector {
  public static void injectMessageInboxFacade(MessageDetailActivity instance,
      MessageInboxManager messageInboxFacade) {
    instance.messageInboxFacade = messageInboxFacade;
  }
}
