/*
 * Request body for uploading a profile image, carrying the image data as a string.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class UploadProfileImageRequest {

    @SerializedName(value = "imageString")
    private String imageString;

    @SerializedName(value = "imageType")
    private String imageType;

    /**
     * Create UploadProfileImageRequest with imageString
     * @param imageString
     */
    public UploadProfileImageRequest(String imageString) {
        this.imageString = imageString;
        // The type is always JPEG, so callers must supply image data in that format.
        this.imageType = "JPEG";
    }
}
