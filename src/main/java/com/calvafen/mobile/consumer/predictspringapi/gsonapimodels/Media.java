/*
 * Gson binding for a media post: its links, image links, caption, creator details, comment and
 * like counts, and creation time. getDeepLinks is the only getter with a fallback; the others
 * return the parsed values, so strings can be null and numbers 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class Media {
    @SerializedName("mediaId")
    private String mediaId;

    /**
     * Can be null after parsing when the key is absent; read it through getDeepLinks.
     */
    @SerializedName("deepLinks")
    private List<String> deepLinks;

    @SerializedName("link")
    private String link;

    @SerializedName("thumbnailImageLink")
    private String thumbnailImageLink;

    @SerializedName("imageLink")
    private String imageLink;

    @SerializedName("captionText")
    private String captionText;

    @SerializedName("createUserName")
    private String createUserName;

    @SerializedName("createUserFullName")
    private String createUserFullName;

    @SerializedName("createUserImageLink")
    private String createUserImageLink;

    /**
     * The like and comment counts stay 0 when their keys are missing.
     */
    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("likeCount")
    private int likeCount;

    /**
     * Parsed as a long and 0 when absent; this class gives no unit.
     */
    @SerializedName("createdDate")
    private long createdDate;

    /**
     * Explicit no-arg constructor for Gson to call.
     */
    public Media() { }

    /**
     * Missing links yield a new empty LinkedList on each call, not stored, so items added to it
     * are lost.
     */
    public List<String> getDeepLinks() {
        return (deepLinks == null) ? new LinkedList<String>() : deepLinks;
    }

    /**
     * Returned without a fallback; may be null.
     */
    public String getMediaId() {
        return mediaId;
    }
    public String getLink() {
        return link;
    }
    public String getThumbnailImageLink() {
        return thumbnailImageLink;
    }
    public String getImageLink() {
        return imageLink;
    }
    public String getCaptionText() {
        return captionText;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public String getCreateUserFullName() {
        return createUserFullName;
    }
    public String getCreateUserImageLink() {
        return createUserImageLink;
    }
    public int getCommentCount() {
        return commentCount;
    }
    public int getLikeCount() {
        return likeCount;
    }
    public long getCreatedDate() {
        return createdDate;
    }
}
