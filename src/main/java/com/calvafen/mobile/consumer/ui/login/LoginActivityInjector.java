/*
 * Static setters that assign a card repository, the Resources and a lazily created style profile
 * repository straight into LoginActivity's fields.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.content.res.Resources;

import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

import dagger.Lazy;

/**
 * Performs method injection on {@link LoginActivity}.
 */
public final class LoginActivityInjector {

  public static void injectPaymentFacade(LoginActivity target, CardRepository paymentFacade) {
    target.paymentFacade = paymentFacade;
  }

  public static void injectResources(LoginActivity target, Resources res) {
    target.res = res;
  }

  /**
   * The Dagger Lazy is stored as is, so the repository is created only when the activity first
   * calls get on it.
   */
  public static void injectSnapStyleFacade(LoginActivity target,
      Lazy<StyleProfileRepository> snapStyleFacade) {
    target.snapStyleFacade = snapStyleFacade;
  }
}
