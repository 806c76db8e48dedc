/*
 * Default error handlers that do nothing; callers override the ones they need.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

public class ApiCallback {
    public void onServiceError(final ApiResponse response) {
    }

    public void onNetworkError(final ApiResponse response) {
    }
}
