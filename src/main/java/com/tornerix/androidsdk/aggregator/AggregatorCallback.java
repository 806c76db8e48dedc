package com.tornerix.androidsdk.aggregator;

/**
 * Receives the outcome of the consent and consumer-rights requests, one response or error per
 * request.
 */
public interface AggregatorCallback {
    /**
     * Each kind of request has a response method and an error method.
     */
    void onConsentGetResponse(String response);

    void onConsentGetError(String error);

    void onConsentSetResponse(String response);

    void onConsentSetError(String error);

    void onConsumerRemoveResponse(String response);

    void onConsumerRemoveError(String error);

    void onConsumerPortabilityResponse(String response);

    void onConsumerPortabilityError(String error);
}
