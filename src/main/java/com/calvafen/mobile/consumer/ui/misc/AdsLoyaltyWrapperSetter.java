/*
 * Injects a WalletSupport instance into an AdsLoyaltyActivity by writing its adsWrapper field
 * directly.
 */
package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.WalletSupport;

public final class AdsLoyaltyWrapperSetter {

    public static void setAdsWrapper(AdsLoyaltyActivity activity, WalletSupport walletSupport) {
        activity.adsWrapper = walletSupport;
    }
}
