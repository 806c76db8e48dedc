/*
 * Static setters that each store one dependency in a field of a MainActivity, with no null checks
 * and no required order. Field names follow their own scheme rather than the argument types: a
 * WalletSupport is stored in adsWrapper, and a MessageInboxManager in messageInboxFacade.
 */
package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.WalletSupport;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

/**
 * Assigns injected facades to the fields of a MainActivity.
 */
public final class MainActivityInjector {

    public static void injectSnapStyleFacade(MainActivity mainActivity, StyleProfileRepository styleProfileRepository) {
        mainActivity.snapStyleFacade = styleProfileRepository;
    }

    public static void injectAdsWrapper(MainActivity mainActivity, WalletSupport walletSupport) {
        mainActivity.adsWrapper = walletSupport;
    }

    public static void injectMessageInboxFacade(MainActivity mainActivity, MessageInboxManager messageInboxManager) {
        mainActivity.messageInboxFacade = messageInboxManager;
    }

    public static void injectConversationFacade(MainActivity mainActivity, ConversationManager conversationManager) {
        mainActivity.conversationFacade = conversationManager;
    }
}
