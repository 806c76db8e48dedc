/*
 * Redoes GCM registration in the background through GcmRegistration whenever the instance ID token
 * is refreshed.
 */
package com.calvafen.mobile.consumer.intentservices;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.calvafen.mobile.consumer.session.GcmRegistration;

public class PSIDListenerService extends InstanceIDListenerService {
  @Override
  public void onTokenRefresh() {
    GcmRegistration.registerInBackground();
  }
}
