/*
 * Injectable wallet check that always reports itself unavailable, yet reports any network,
 * country, currency and activity as supported.
 */
package com.calvafen.mobile.consumer.v2;

import android.support.v4.app.FragmentActivity;

import javax.inject.Inject;

public class WalletSupport
{

    @Inject
    public WalletSupport()
    {

    }

    public boolean isAvailable()
    {
        return false;
    }

    public boolean isWalletSupported(String paymentNetwork, String merchantCountry,
                                     String merchantCurrency, FragmentActivity fragmentActivity, int requestCode)
    {
        return true;
    }
}
