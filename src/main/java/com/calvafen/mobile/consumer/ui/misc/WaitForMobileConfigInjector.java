package com.calvafen.mobile.consumer.ui.misc;

import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;

/**
 * Assigns injected facades to the fields of a WaitForMobileConfigActivity.
 */
public final class WaitForMobileConfigInjector {

    public static void injectNotifyMeFacade(WaitForMobileConfigActivity waitForMobileConfigActivity, SubscriptionRepository subscriptionRepository) {
        waitForMobileConfigActivity.notifyMeFacade = subscriptionRepository;
    }
}
