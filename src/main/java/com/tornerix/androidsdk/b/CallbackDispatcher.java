/*
 * Routes the outcome of a consent-related request to the matching AggregatorCallback method,
 * chosen by CallbackType, and the error and response paths mirror each other. A null callback
 * makes either method do nothing, and a null type with a non-null callback only logs a warning.
 */
package com.tornerix.androidsdk.b;

import android.util.Log;

import com.tornerix.androidsdk.aggregator.AggregatorCallback;

/**
 * Helper class to call callback methods based on the request type and responses
 */
public class CallbackDispatcher {

    private static final String logTag = CallbackDispatcher.class.getSimpleName();

    /**
     * Dispatch error related to consent activities
     */
    public static void dispatchError(AggregatorCallback callback, CallbackType type, String errorMsg) {
        // The null check on type must come before the switch, because switching on a null enum
        // value throws NullPointerException.
        if (callback != null && type == null) {
            Log.w(logTag, "Could not call error callback meethod");
        } else if(callback != null){
            // A type not listed in these cases matches nothing, so no callback runs and nothing is
            // logged.
            switch (type) {
                case CONSENT_GET:
                    callback.onConsentGetError(errorMsg);
                    break;
                case CONSENT_SET:
                    callback.onConsentSetError(errorMsg);
                    break;
                case CONSUMER_REMOVE:
                    callback.onConsumerRemoveError(errorMsg);
                    break;
                case CONSUMER_PORTABILITY:
                    callback.onConsumerPortabilityError(errorMsg);
                    break;
            }
        }
    }

    /**
     * Dispatch response related to consent actvities
     */
    public static void dispatchResponse(AggregatorCallback callback, CallbackType type, String response) {
        if (callback != null && type == null) {
            Log.w(logTag, "Could not call response callback meethod");
        } else if(callback != null){
            // For example, CONSENT_SET with response "ok" calls onConsentSetResponse("ok") once
            // and then leaves the switch.
            switch (type) {
                case CONSENT_GET:
                    callback.onConsentGetResponse(response);
                    break;
                case CONSENT_SET:
                    callback.onConsentSetResponse(response);
                    break;
                case CONSUMER_REMOVE:
                    callback.onConsumerRemoveResponse(response);
                    break;
                case CONSUMER_PORTABILITY:
                    callback.onConsumerPortabilityResponse(response);
                    break;
            }
        }
    }
}
