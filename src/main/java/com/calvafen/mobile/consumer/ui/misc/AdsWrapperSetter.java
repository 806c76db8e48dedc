/*
 * Injects a WalletSupport instance into an AdsLoyaltyFragment by writing its adsWrapper field
 * directly.
 */
package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.WalletSupport;

public final class AdsWrapperSetter {

    public static void setAdsWrapper(AdsLoyaltyFragment fragment, WalletSupport walletSupport) {
        fragment.adsWrapper = walletSupport;
    }
}
