/*
 * Assigns the conversation manager straight into a message center fragment's package-visible
 * field, as a member injector for that single field.
 */
package com.calvafen.mobile.consumer.v2.messageCenter;

import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;

public final class ConversationFacadeInjector {
    public static void injectConversationFacade(
        MessageCenterFragment instance,
        ConversationManager conversationFacade) {
        instance.conversationFacade = conversationFacade;
    }
}
