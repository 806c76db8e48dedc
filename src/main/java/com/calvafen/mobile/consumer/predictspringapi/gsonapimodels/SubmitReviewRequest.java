/*
 * Builds a review submission in one of three shapes, one per constructor. The old-API shape
 * carries product ID, title, text, nickname and the signed-in user's email. The new-API shape
 * carries catalog items, text and a user object. The detailed shape adds quality and look ratings.
 * Each constructor fills only its own group of fields, and Gson omits the strings left null. The
 * int rating fields are always serialized, so unset ratings go out as 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.session.LoginHelper;

import java.util.List;

public class SubmitReviewRequest {

    // Old api fields

    @SerializedName("productId")
    private String productId;

    @SerializedName("rating")
    private int rating;

    @SerializedName("reviewText")
    private String reviewText;

    @SerializedName("reviewTitle")
    private String reviewTitle;

    @SerializedName("userId")
    private String userId;

    @SerializedName("nickName")
    private String nickName;

    // Detailed rating fields

    @SerializedName("usernickname")
    private String usernickname;

    /**
     * Differs from reviewText only in case, so Gson treats the two as separate keys; the detailed
     * constructor fills this one.
     */
    @SerializedName("reviewtext")
    private String reviewtext;

    @SerializedName("rating_Quality")
    private int ratingQualtiy;

    /**
     * Holds the constructor's ratingStyle argument but is sent under the rating_Look key.
     */
    @SerializedName("rating_Look")
    private int ratingStyle;

    @SerializedName("rating_Value")
    private int ratingValue;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    // Shared field

    @SerializedName("authorIp")
    private String authorIp;

    @SerializedName("deviceFingerprint")
    private String deviceFingerPrint;

    // New API fields

    @SerializedName("catalogItems")
    private List<CatalogItemModel> catalogModelList;

    // User fields
    @SerializedName("user")
    private WriteReviewUserModel user;


    // Review for old API
    public SubmitReviewRequest(
           final String productId,
           final int rating,
           final String reviewTitle,
           final String reviewText,
           final String nickName) {

        // IP address and fingerprint key are read when the object is built, so each request
        // captures the values current at that moment.
        this.authorIp = ApiClient.getLocalIpAddress();
        this.deviceFingerPrint = CalvaFenApplication.getInstance().getFingerprintKey();

        this.productId = productId;
        // A negative rating is ignored and the field stays 0; for example, rating -1 is sent as 0.
        if (rating >= 0) {
            this.rating = rating;
        }
        this.reviewTitle = reviewTitle;
        this.reviewText = reviewText;
        // userId comes from the logged-in session's email, not from a parameter.
        this.userId = LoginHelper.getEmail();
        this.nickName = nickName;
    }

    // Review for new API
    public SubmitReviewRequest(List<CatalogItemModel> catalogModel, int rating, String text, WriteReviewUserModel user) {
        this.catalogModelList = catalogModel;
        this.user = user;
        if (rating >= 0) {
            this.rating = rating;
        }
        this.text = text;
        this.user = user;
    }

    // Review with detailed ratings
    public SubmitReviewRequest(int rating,
                               int ratingQualtiy,
                               int ratingStyle,
                               String title,
                               String reviewText,
                               String nickName) {
        this.authorIp = ApiClient.getLocalIpAddress();
        this.deviceFingerPrint = CalvaFenApplication.getInstance().getFingerprintKey();

        if (rating >= 0) {
            this.rating = rating;
        }

        if (ratingQualtiy >= 0) {
            this.ratingQualtiy = ratingQualtiy;
        }
        if (ratingStyle >= 0) {
            this.ratingStyle = ratingStyle;
        }

        if (ratingValue >= 0) {
            this.ratingValue = ratingValue;
        }

        this.title = title;
        this.reviewtext = reviewText;
        this.usernickname = nickName;
    }

}
