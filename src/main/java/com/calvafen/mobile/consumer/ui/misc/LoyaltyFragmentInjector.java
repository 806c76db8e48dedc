package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;

/**
 * Assigns injected facades to the fields of a LoyaltyFragment.
 */
public final class LoyaltyFragmentInjector {

    public static void injectLoyaltyFacade(LoyaltyFragment loyaltyFragment, LoyaltyManager loyaltyManager) {
        loyaltyFragment.loyaltyFacade = loyaltyManager;
    }
}
