/*
 * Static setters that each write one dependency straight into a field of a LandingLayoutFragment,
 * with no checks, so a null argument is stored as null. Each method touches only its own field, so
 * the calls can run in any order. Field names and argument types differ: for example a
 * StyleProfileRepository lands in snapStyleFacade, a SubscriptionRepository in notifyMeFacade, and
 * a QuizResponseSubmitter in quizFacade. The fields must be visible from this package for these
 * assignments to compile.
 */
package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.calvafen.mobile.consumer.v2.quiz.response.QuizResponseSubmitter;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

/**
 * Assigns injected facades to the fields of a LandingLayoutFragment.
 */
public final class FacadeInjector {

    public static void injectQuizFacade(LandingLayoutFragment landingLayoutFragment, QuizResponseSubmitter quizResponseSubmitter) {
        landingLayoutFragment.quizFacade = quizResponseSubmitter;
    }

    /**
     * The field accountMgmtFacade takes an AccountFacade.
     */
    public static void injectAccountMgmtFacade(LandingLayoutFragment landingLayoutFragment, AccountFacade accountFacade) {
        landingLayoutFragment.accountMgmtFacade = accountFacade;
    }

    public static void injectLoyaltyFacade(LandingLayoutFragment landingLayoutFragment, LoyaltyManager loyaltyManager) {
        landingLayoutFragment.loyaltyFacade = loyaltyManager;
    }

    public static void injectSnapStyleFacade(LandingLayoutFragment landingLayoutFragment, StyleProfileRepository styleProfileRepository) {
        landingLayoutFragment.snapStyleFacade = styleProfileRepository;
    }

    public static void injectNotifyMeFacade(LandingLayoutFragment landingLayoutFragment, SubscriptionRepository subscriptionRepository) {
        landingLayoutFragment.notifyMeFacade = subscriptionRepository;
    }

    public static void injectConversationFacade(LandingLayoutFragment landingLayoutFragment, ConversationManager conversationManager) {
        landingLayoutFragment.conversationFacade = conversationManager;
    }
}
