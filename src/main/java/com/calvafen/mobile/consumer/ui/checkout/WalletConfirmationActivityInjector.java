/*
 * A single static setter writes a LoyaltyManager into WalletConfirmationActivity's loyaltyFacade
 * field without any check, so a null argument is stored as given.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;

/*
 * Injector class for {@link WalletConfirmationActivity}.
 */
public final class WalletConfirmationActivityInjector {
    public static void setLoyaltyFacade(WalletConfirmationActivity instance,
                                        LoyaltyManager loyaltyFacade
    ) {
        instance.loyaltyFacade = loyaltyFacade;
    }
}
