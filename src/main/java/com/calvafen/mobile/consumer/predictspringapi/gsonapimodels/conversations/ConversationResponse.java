/*
 * Holds one conversation from the API: Gson fills the fields from their JSON keys, and Parcelable
 * lets a conversation be passed between Android components. The parcel constructor must read
 * values in exactly the order writeToParcel writes them. Nested messages go through
 * MessageResponse's own parceling. isExpired checks the stored expiry timestamp against the
 * current clock.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationResponse  implements Parcelable {

    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("text")
    private String text;
    @SerializedName("userProfileImage")
    private String userProfileImage;
    @SerializedName("userProfileLink")
    private String userProfileLink;
    @SerializedName("unreadCount")
    private int unreadCount;
    @SerializedName("expirationDate")
    private Long expiryDate;
    @SerializedName("modifiedOn")
    private Long modifiedOn;
    @SerializedName("messages")
    private List<MessageResponse> messageResponseList;
    @SerializedName("outfits")
    private ArrayList<String> outfits;
    @SerializedName("image")
    private String image;

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one side must be
     * mirrored in the other, or later fields will read the wrong bytes.
     */
    protected ConversationResponse(Parcel in) {
        conversationId = in.readString();
        text = in.readString();
        userProfileImage = in.readString();
        userProfileLink = in.readString();
        unreadCount = in.readInt();
        // A leading flag byte says whether a Long follows, so a null timestamp survives the round
        // trip instead of becoming 0.
        if (in.readByte() == 0) {
            expiryDate = null;
        } else {
            expiryDate = in.readLong();
        }
        if (in.readByte() == 0) {
            modifiedOn = null;
        } else {
            modifiedOn = in.readLong();
        }
        // Each message is rebuilt through MessageResponse.CREATOR, matching writeTypedList on the
        // write side.
        messageResponseList = in.createTypedArrayList(MessageResponse.CREATOR);
        outfits = in.createStringArrayList();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(text);
        dest.writeString(userProfileImage);
        dest.writeString(userProfileLink);
        dest.writeInt(unreadCount);
        // Writes flag 0 alone for null, or flag 1 followed by the value, the layout the
        // constructor expects.
        if (expiryDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(expiryDate);
        }
        if (modifiedOn == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(modifiedOn);
        }
        dest.writeTypedList(messageResponseList);
        dest.writeStringList(outfits);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationResponse> CREATOR = new Creator<ConversationResponse>() {
        @Override
        public ConversationResponse createFromParcel(Parcel in) {
            return new ConversationResponse(in);
        }

        @Override
        public ConversationResponse[] newArray(int size) {
            return new ConversationResponse[size];
        }
    };

    public int getUnreadCount() {
        return unreadCount;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public Long getModifiedOn() {
        return modifiedOn;
    }

    public List<MessageResponse> getMessageResponseList() {
        return messageResponseList;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getText() {
        return text;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public String getUserProfileLink() {
        return userProfileLink;
    }

    public List<String> getOutfits() {
        return outfits;
    }

    /**
     * Null or non-positive expiry means never expired; otherwise the conversation is expired once
     * the current time is past expiryDate, e.g. expiryDate 1000 is expired at any later
     * millisecond.
     */
    public boolean isExpired() {
        return ((expiryDate != null) && (expiryDate > 0)) && new Date().after(new Date(expiryDate));
    }

    public String getImage() {
        return image;
    }
}
