/*
 * Handles failed chat-start API calls for a landing fragment by hiding its loading indicator and
 * showing one error toast, whether the failure came from the service or the network.
 */
package com.calvafen.mobile.consumer.ui.misc;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.util.Toaster;

class ChatStartErrorCallback extends LandingLayoutFragment.ApiErrorCallback {
    final LandingLayoutFragment fragment;

    ChatStartErrorCallback(LandingLayoutFragment fragment) {
        // ApiErrorCallback is an inner class, so the fragment must serve as its enclosing
        // instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onServiceError(ApiResponse response) {
        fragment.hideLoading();
        Toaster.showToastResource(R.string.style_message_error);
    }

    @Override
    public void onNetworkError(ApiResponse response) {
        fragment.hideLoading();
        Toaster.showToastResource(R.string.style_message_error);
    }
}
