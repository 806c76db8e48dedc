/*
 * Sends customer account requests (login, registration, profile completion and update, password
 * reset and change, profile image upload and loyalty preferences) through the static ApiClient and
 * keeps the id each call returns. Map-based calls share buildRequest, which posts the map as a
 * JSON string. Login, register and completeProfile first add a psDevice entry to the caller's map.
 * changePassword, updateProfile and uploadProfileImage go through ApiClient.postObject with the
 * SessionCache token instead. Each returned id goes into a per-kind set, and cancelAll walks every
 * registered set, so all requests started here can be cancelled with one call.
 */
package com.calvafen.mobile.consumer.v2.account;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ForgotPasswordResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateProfileResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UploadProfileImageRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UploadProfileImageResponse;
import com.calvafen.mobile.consumer.session.DevSettings;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

public class AccountApi {
    /**
     * Request ids returned by ApiClient, grouped by kind. Ids are added after each call and no
     * method here removes them, so the sets grow over the object's life.
     */
    private final Set<String> completeProfileRequests = new HashSet<>();
    private final Set<String> loginRequests = new HashSet<>();
    private final Set<String> registerRequests = new HashSet<>();
    private final Set<String> forgotPasswordRequests = new HashSet<>();
    private final Set<String> changePasswordRequests = new HashSet<>();
    private final Set<String> uploadImageRequests = new HashSet<>();
    private final Set<String> updateProfileRequests = new HashSet<>();
    private final Set<String> otherRequests = new HashSet<>();
    // Identity-based, since the (initially empty) request sets would otherwise compare equal
    private final Set<Set<String>> allRequestSets =
            Collections.newSetFromMap(new IdentityHashMap<Set<String>, Boolean>());

    @Inject
    public AccountApi() {
        // Every per-kind set must be registered here, or cancelAll will never reach the ids stored
        // in it.
        allRequestSets.add(completeProfileRequests);
        allRequestSets.add(loginRequests);
        allRequestSets.add(registerRequests);
        allRequestSets.add(changePasswordRequests);
        allRequestSets.add(uploadImageRequests);
        allRequestSets.add(updateProfileRequests);
        allRequestSets.add(otherRequests);
        allRequestSets.add(forgotPasswordRequests);
    }

    /**
     * Posts to v2/customer/completeprofile with device info added, and parses the reply as
     * LoginResponse, the same type register and login use.
     */
    public void completeProfile(Map<String, Object> customerParams,
                                Response.Listener<LoginResponse> successCallback,
                                LandingLayoutFragment.ApiErrorCallback errorCallback) {
        // Mutates the caller's map, so it must be a writable Map; an unmodifiable one would throw
        // on the put.
        addDeviceInfo(customerParams);
        String url = "v2/customer/completeprofile";
        String requestId = buildRequest(url, customerParams, successCallback, errorCallback, LoginResponse.class);
        completeProfileRequests.add(requestId);
    }

    /**
     * Creates a customer by posting to v2/customer, the same path updateProfile uses, but without
     * a session token and with device info attached.
     */
    public void register(Map<String, Object> customerParams,
                            Response.Listener<LoginResponse> successCallback,
                            LandingLayoutFragment.ApiErrorCallback errorCallback) {
        addDeviceInfo(customerParams);
        String url = "v2/customer";
        String requestId = buildRequest(url, customerParams, successCallback, errorCallback, LoginResponse.class);
        registerRequests.add(requestId);
    }


    /**
     * Accepts any ApiCallback for errors. The other methods require the narrower
     * LandingLayoutFragment.ApiErrorCallback, which buildRequest also takes as an ApiCallback.
     */
    public void login(Map<String, Object> customerParams,
                         Response.Listener<LoginResponse> successCallback,
                         ApiCallback errorCallback) {
        addDeviceInfo(customerParams);
        String url = "v2/customer/login";
        String requestId = buildRequest(url, customerParams, successCallback, errorCallback, LoginResponse.class);
        loginRequests.add(requestId);

    }

    /**
     * Unlike the other device-tagged buildRequest callers, sends the map as given without
     * psDevice, so the JSON body holds only the caller's own entries.
     */
    public void forgotPassword(Map<String, Object> emailParams,
                               final Response.Listener<ForgotPasswordResponse> successCallback,
                               LandingLayoutFragment.ApiErrorCallback errorCallback) {
        String url = "v2/customer/forgot";
        String requestId = buildRequest(url, emailParams, successCallback, errorCallback, ForgotPasswordResponse.class);
        forgotPasswordRequests.add(requestId);
    }


    /**
     * The path is built from customerId, so "42" gives v1/customer/42/changePassword, and a null
     * id becomes the literal text null in the path.
     */
    public void changePassword(String customerId,
                               Map<String, Object> params,
                               final Response.Listener<Void> successCallback,
                               LandingLayoutFragment.ApiErrorCallback errorCallback) {

        String url = String.format("v1/customer/%s/changePassword", customerId);
        // Uses postObject rather than buildRequest so the call carries the current SessionCache
        // token. The path doubles as the request tag, and the reply is parsed as Void.
        String requestId = ApiClient.postObject(
                url,
                params,
                url,
                successCallback,
                errorCallback,
                Void.class,
                true,
                SessionCache.getToken(),
                false);
        changePasswordRequests.add(requestId);
    }

    /**
     * Posts the full profile map to v2/customer with the session token; no device info is added
     * here.
     */
    public void updateProfile(Map<String, Object> completedProfile,
                              final Response.Listener<UpdateProfileResponse> successCallback,
                              LandingLayoutFragment.ApiErrorCallback errorCallback) {

        String url = "v2/customer";
        String requestId = ApiClient.postObject(
                url,
                completedProfile,
                url,
                successCallback,
                errorCallback,
                UpdateProfileResponse.class,
                true,
                SessionCache.getToken(),
                false);
        updateProfileRequests.add(requestId);
    }

    /**
     * Passes the UploadProfileImageRequest object itself to postObject rather than a map, under
     * v1/customer/{id}/profileImage.
     */
    public void uploadProfileImage(
            final UploadProfileImageRequest imageRequest,
            final String customerId,
            final Response.Listener<UploadProfileImageResponse> successCallback,
            LandingLayoutFragment.ApiErrorCallback errorCallback
    ) {
        String url = String.format("v1/customer/%s/profileImage", customerId);
        String requestId = ApiClient.postObject(
                url,
                imageRequest,
                url,
                successCallback,
                errorCallback,
                UploadProfileImageResponse.class,
                true,
                SessionCache.getToken(),
                false);
        uploadImageRequests.add(requestId);
    }


    /**
     * Posts params to a loyalty preferences path built from customerId through buildRequest, so no
     * session token or device info is attached; the id is filed with the login requests.
     */
    public void loadLoyaltyPreferences(String customerId,
                                       Map<String, Object> params,
                                       final Response.Listener<LoyaltyResponse> successCallback,
                                       LandingLayoutFragment.ApiErrorCallback errorCallback) {
        String url = String.format("v1/loyalty/customer/%s/preferences", customerId);
        String requestId = buildRequest(url, params, successCallback, errorCallback, LoyaltyResponse.class);
        loginRequests.add(requestId);
    }

    /**
     * Builds the nested psDevice object and overwrites any existing psDevice entry. deviceOS is
     * always ANDROID, and token appears only when DevSettings holds one, so the posted JSON is
     * {"psDevice":{"deviceOS":"ANDROID","token":"..."}} or has just the deviceOS field.
     */
    private void addDeviceInfo(Map<String, Object> params) {
        Map<String, String> device = new HashMap<>();
        device.put("deviceOS", "ANDROID");
        if (DevSettings.getMcToken().isPresent()) {
            device.put("token", DevSettings.getMcToken().get());
        }
        params.put("psDevice", device);
    }

    /**
     * Hands every stored id, across all registered sets, to ApiClient.cancelAll. The sets keep
     * their ids, so a later call passes the same ids again.
     */
    public void cancelAll() {
        for (Set<String> set : allRequestSets) {
            for (String requestId : set) {
                ApiClient.cancelAll(requestId);
            }
        }
    }

    /**
     * Shared POST path for the map-based calls. It serialises the map to JSON text, uses the URL
     * as the tag, and returns whatever id ApiClient.sendRawRequest gives back. Unlike the
     * postObject calls, it passes no session token.
     */
    private <T> String buildRequest(String url,
                                    Map<String, Object> rawParams,
                                    Response.Listener<T> successCallback,
                                    ApiCallback errorCallback,
                                    Class clazz) {
        // org.json turns nested maps such as psDevice into nested JSON objects in the body.
        String jsonParams = new JSONObject(rawParams).toString();
        String requestTag = url;
        final int method = Request.Method.POST;
        return ApiClient.sendRawRequest(
                method,
                url,
                jsonParams,
                requestTag,
                successCallback,
                errorCallback,
                clazz,
                true,
                Optional.absent(),
                true
        );
    }

}
