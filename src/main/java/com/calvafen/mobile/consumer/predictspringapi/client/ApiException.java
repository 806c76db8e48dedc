/*
 * Carries a server error response; the request classes wrap it as a VolleyError cause so that
 * ApiErrorListener can recover the ApiResponse.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

@SuppressWarnings("serial")
public class ApiException extends Exception{

    private final ApiResponse response;

    public ApiException(final ApiResponse response) {
        super(String.format("Got error response [%s]: %s", response.getErrorCode(),
                            response.getErrorMessage()));
        this.response = response;
    }

    public ApiResponse getResponse() {
        return response;
    }
}
