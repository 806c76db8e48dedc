/*
 * Forwards account actions from the UI to the injected AccountApi, passing arguments unchanged to
 * the method of the same name. The one addition is login, which raises the application-wide
 * auto-login flag before sending. It clears that flag to null by wrapping the caller's success
 * listener. cancelAll cancels whatever requests that AccountApi instance has recorded.
 */
package com.calvafen.mobile.consumer.v2.account;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ForgotPasswordResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateProfileResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UploadProfileImageRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UploadProfileImageResponse;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;

import java.util.Map;

import javax.inject.Inject;

public class AccountFacade {
    /**
     * Sole collaborator; all network work and request tracking happen there.
     */
    private AccountApi accountApi;

    @Inject
    public AccountFacade(AccountApi accountApi) {
        this.accountApi = accountApi;
    }

    public void completeProfile(Map<String, Object> customer,
                                Response.Listener<LoginResponse> successCallback,
                                LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.completeProfile(customer, successCallback, errorCallback);
    }

    public void register(Map<String, Object> customer,
                         Response.Listener<LoginResponse> successCallback,
                         LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.register(customer, successCallback, errorCallback);
    }


    public void login(Map<String, Object> customer,
                      final Response.Listener<LoginResponse> successCallback,
                      ApiCallback errorCallback) {
        // Set before the request is sent, so the flag is already true while the call is in flight.
        CalvaFenApplication.getInstance().setAutoLogin(true);

        // This sets the autologin flag back to null once a response arrives. We submit our own
        // callback from this method to intercept this.
        Response.Listener<LoginResponse> wrappingCallback = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // Cleared before forwarding, so the caller's listener already sees the flag as
                // null. Only this success path clears it: errors go straight to errorCallback and
                // leave the flag true.
                CalvaFenApplication.getInstance().setAutoLogin(null);
                // A null listener is allowed; the flag is still cleared and nothing else runs.
                if (successCallback != null) {
                    successCallback.onResponse(response);
                }
            }
        };
        // The wrapper, not the caller's listener, goes to AccountApi, so the caller's listener
        // runs only through it.
        accountApi.login(customer, wrappingCallback, errorCallback);
    }

    public void forgotPassword(Map<String, Object> email,
                               final Response.Listener<ForgotPasswordResponse> successCallback,
                               LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.forgotPassword(email, successCallback, errorCallback);
    }

    public void updateProfile(Map<String, Object> customerParams,
                               final Response.Listener<UpdateProfileResponse> successCallback,
                               LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.updateProfile(customerParams, successCallback, errorCallback);
    }

    public void loadLoyaltyPreferences(String customerId, Map<String, Object> params,
                                       final Response.Listener<LoyaltyResponse> successCallback,
                                       LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.loadLoyaltyPreferences(customerId, params, successCallback, errorCallback);
    }

    public void uploadProfileImage(
            final UploadProfileImageRequest imageRequest,
            final String customerId,
            final Response.Listener<UploadProfileImageResponse> successCallback,
            LandingLayoutFragment.ApiErrorCallback errorCallback
    ) {
        accountApi.uploadProfileImage(imageRequest, customerId, successCallback, errorCallback);
    }

    public void changePassword(String customerId,
                               Map<String, Object> customerParams,
                               final Response.Listener<Void> successCallback,
                               LandingLayoutFragment.ApiErrorCallback errorCallback) {
        accountApi.changePassword(customerId, customerParams, successCallback, errorCallback);
    }

    /**
     * Cancels every request the injected AccountApi has recorded, including ones started on it
     * without going through this facade.
     */
    public void cancelAll() {
        accountApi.cancelAll();
    }
}
