package com.tornerix.androidsdk.b;

/**
 * The kind of request a callback answers.
 */
public enum CallbackType {
    /**
     * One constant for each response and error pair in AggregatorCallback.
     */
    CONSENT_GET, CONSENT_SET, CONSUMER_REMOVE, CONSUMER_PORTABILITY
}
