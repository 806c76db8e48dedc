package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

/**
 * Request object sent to the notification API endpoint to acknowledge that a notification
 * was opened on the user's device
 */

public class AckNotificationOpenedRequest {

    /**
     * Gson writes this under the JSON key "installationId", which the server reads.
     */
    @SerializedName("installationId")
    private final String installationId;

    public AckNotificationOpenedRequest(String installationId) {
        // Fails fast with a NullPointerException, so a request without an installation id is never
        // built.
        Preconditions.checkNotNull(installationId);
        this.installationId = installationId;
    }
}
