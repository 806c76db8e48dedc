/*
 * Parsed upload reply with a presigned image URL and a status string; both are null when absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class UploadProfileImageResponse {

    @SerializedName(value = "imagePresignedUrl")
    private String imagePresignedUrl;

    @SerializedName(value = "status")
    private String status;

    public String getImagePresignedUrl() {
        return imagePresignedUrl;
    }

    public String getStatus() {
        return status;
    }
}
