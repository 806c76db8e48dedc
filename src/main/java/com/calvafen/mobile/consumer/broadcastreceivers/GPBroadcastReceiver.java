/*
 * Forwards every broadcast it receives, with its context and intent, to the application's
 * analytics tracker from getAdobeAnalytics through trackIntent, and does nothing else.
 */
package com.calvafen.mobile.consumer.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.CalvaFenApplication;

public class GPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackIntent(context, intent);
    }
}
