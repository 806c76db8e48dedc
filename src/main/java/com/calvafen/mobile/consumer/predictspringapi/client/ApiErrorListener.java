/*
 * Routes every Volley failure of one request. Responses the server marked as errors reach
 * onServiceError or start an automatic re-login, and anything else reaches onNetworkError. The tag
 * appears only in log lines.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.session.LoginHelper;

public class ApiErrorListener implements Response.ErrorListener {

    private final ApiCallback callback;
    private final String tag;

    public ApiErrorListener(String tag, final ApiCallback callback) {
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Only an ApiException cause, produced when the request classes parse a response, counts as a
     * service error. Re-login replaces the callback when auto-login is on, none is already
     * running, a stored password exists, and the code is SESSION_EXPIRED or ACCOUNT_ERROR in any
     * case. A null callback silently drops the error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.getCause() instanceof ApiException) {
            ApiResponse response = ((ApiException) error.getCause()).getResponse();
            final String errorCode = response.getErrorCode();
            ApiClient.log.info("[" + tag + "] Response has error: " + response.toString());
            String password = AppConfig.getPassword();
            if (password == null || password.isEmpty()) {
                password = AppConfig.getPasswordV2();
            }

            if (AppConfig.isAutoLoginEnabled()
                    && !CalvaFenApplication.getInstance().reloginStarted
                    && errorCode != null && !password.isEmpty()
                    && (errorCode.equalsIgnoreCase("SESSION_EXPIRED") ||
                    errorCode.equalsIgnoreCase("ACCOUNT_ERROR"))) {
                LoginHelper.login(null, null);
            } else if  (callback != null) {
                callback.onServiceError(response);
            }
        } else if (callback != null) {
            callback.onNetworkError(new ApiResponse("NETWORK_ERROR", error.getLocalizedMessage()));
        }
    }
}
