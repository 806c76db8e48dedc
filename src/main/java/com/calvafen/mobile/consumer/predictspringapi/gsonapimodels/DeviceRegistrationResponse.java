/*
 * Gson response carrying the installation ID under "InstallationID"; it is null when that key is
 * absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationResponse {
    @SerializedName("InstallationID")
    private String installationId;

    public String getInstallationId() {
        return installationId;
    }
}
