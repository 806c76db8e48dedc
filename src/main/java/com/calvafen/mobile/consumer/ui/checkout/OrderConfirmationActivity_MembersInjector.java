/*
 * Assigns the LoyaltyManager directly to the activity's package-private field, which is why that
 * field cannot be private.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;

public final class OrderConfirmationActivity_MembersInjector {
  public static void injectLoyaltyManager(OrderConfirmationActivity instance, LoyaltyManager loyaltyFacade) {
    instance.loyaltyFacade = loyaltyFacade;
  }
}
