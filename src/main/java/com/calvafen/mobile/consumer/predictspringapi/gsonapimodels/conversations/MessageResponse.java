/*
 * Models one chat message, filled by Gson from JSON, built in code through Builder or the full
 * constructor, and passed between Android components as a Parcelable. It also serves a chat list
 * through ChatMessage and MessageContentType.Image, showing the attachment image and the sender
 * side. Three price totals are computed on first request from the attachment items and then cached
 * in fields. The cache travels through the parcel along with the rest.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.ChatMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class MessageResponse implements Parcelable, ChatMessage, MessageContentType.Image {

    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("text")
    private String text;
    @SerializedName("senderProfileImage")
    private String senderProfileImage;
    @SerializedName("userProfileLink")
    private String userProfileLink;
    @SerializedName("createdOn")
    private Long createdOn;
    @SerializedName("isSender")
    private boolean isSender;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("senderId")
    private String senderId;
    @SerializedName("link")
    private String link;
    @SerializedName("attachmentImage")
    private String attachmentImage;
    @SerializedName("attachmentCaption")
    private String attachmentCaption;
    @SerializedName("attachmentItems")
    private List<AttachmentItem> attachmentItems;

    /**
     * Cached price results, filled by the getters below; a null value means not computed yet, or
     * no usable price was found.
     */
    private Double lowestPrice;
    private Double highestPrice;
    private Double overallPrice;

    /**
     * No-argument constructor; all fields keep their defaults until set, with isSender false.
     */
    public MessageResponse() {
    }

    /**
     * Leaves isSender false and the price caches null, so prices are derived later from
     * attachmentItems.
     */
    public MessageResponse(String conversationId,
                           String text,
                           String senderProfileImage,
                           String userProfileLink,
                           Long createdOn,
                           String messageId,
                           String senderId,
                           String link, String attachmentImage,
                           String attachmentCaption,
                           List<AttachmentItem> attachmentItems) {
        this.conversationId = conversationId;
        this.text = text;
        this.senderProfileImage = senderProfileImage;
        this.userProfileLink = userProfileLink;
        this.createdOn = createdOn;
        this.messageId = messageId;
        this.senderId = senderId;
        this.link = link;
        this.attachmentImage = attachmentImage;
        this.attachmentCaption = attachmentCaption;
        this.attachmentItems = attachmentItems;
    }

    /**
     * The read order must match writeToParcel field for field, including the three cached prices
     * at the end.
     */
    protected MessageResponse(Parcel in) {
        conversationId = in.readString();
        text = in.readString();
        senderProfileImage = in.readString();
        userProfileLink = in.readString();
        // A flag byte precedes createdOn; 0 means null and no long follows.
        if (in.readByte() == 0) {
            createdOn = null;
        } else {
            createdOn = in.readLong();
        }
        isSender = in.readByte() != 0;
        messageId = in.readString();
        senderId = in.readString();
        link = in.readString();
        attachmentImage = in.readString();
        attachmentCaption = in.readString();
        attachmentItems = in.createTypedArrayList(AttachmentItem.CREATOR);
        // Each cached price has a flag byte, so an uncomputed cache stays null after unparceling
        // instead of turning into 0.0.
        if (in.readByte() == 0) {
            lowestPrice = null;
        } else {
            lowestPrice = in.readDouble();
        }
        if (in.readByte() == 0) {
            highestPrice = null;
        } else {
            highestPrice = in.readDouble();
        }
        if (in.readByte() == 0) {
            overallPrice = null;
        } else {
            overallPrice = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(text);
        dest.writeString(senderProfileImage);
        dest.writeString(userProfileLink);
        if (createdOn == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createdOn);
        }
        // The boolean is stored as one byte, 1 or 0, and read back as nonzero means true.
        dest.writeByte((byte) (isSender ? 1 : 0));
        dest.writeString(messageId);
        dest.writeString(senderId);
        dest.writeString(link);
        dest.writeString(attachmentImage);
        dest.writeString(attachmentCaption);
        dest.writeTypedList(attachmentItems);
        if (lowestPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lowestPrice);
        }
        if (highestPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(highestPrice);
        }
        if (overallPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(overallPrice);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Finds the smallest non-null, nonzero item price and keeps it in lowestPrice, so later calls
     * skip the loop. For prices 5.0, 0.0, null and 3.0, the result is 3.0. If no item qualifies,
     * the result is null and the loop runs again on the next call.
     */
    @Nullable
    public Double getLowestPrice() {
        if (lowestPrice == null) {
            for (AttachmentItem item : attachmentItems) {
                Double currentNumber = item.getPrice();
                // The BigDecimal comparison treats any value equal to zero as missing, so free or
                // unpriced items do not pull the minimum down to 0.
                if (currentNumber == null || BigDecimal.ZERO.compareTo(new BigDecimal(currentNumber)) == 0)
                    continue;
                if (lowestPrice == null) {
                    lowestPrice = currentNumber;
                } else if (currentNumber < lowestPrice) {
                    lowestPrice = currentNumber;
                }
            }
        }
        return lowestPrice;
    }

    /**
     * Mirror of getLowestPrice that keeps the largest non-null, nonzero price. For prices 5.0, 0.0
     * and 3.0, the result is 5.0 and is cached.
     */
    @Nullable
    public Double getHighestPrice() {
        if (highestPrice == null) {
            for (AttachmentItem item : attachmentItems) {
                Double numbers = item.getPrice();
                if (numbers == null || BigDecimal.ZERO.compareTo(new BigDecimal(numbers)) == 0)
                    continue;
                if (highestPrice == null) {
                    highestPrice = numbers;
                } else if (numbers > highestPrice) {
                    highestPrice = numbers;
                }
            }
        }
        return highestPrice;
    }

    /**
     * Sums the non-null, nonzero item prices and caches the total. For 5.0, 0.0 and 3.0, the total
     * is 8.0. The total stays null when no price qualifies, rather than becoming 0.
     */
    public Double getOverallPrice() {
        if (overallPrice == null) {
            for (AttachmentItem item : attachmentItems) {
                Double numbers = item.getPrice();
                if (numbers == null || BigDecimal.ZERO.compareTo(new BigDecimal(numbers)) == 0)
                    continue;
                // The first qualifying price starts the sum from 0; later ones are added to the
                // running total.
                overallPrice = (overallPrice == null ? 0d : overallPrice) + numbers;
            }
        }
        return overallPrice;
    }

    public static final Creator<MessageResponse> CREATOR = new Creator<MessageResponse>() {
        @Override
        public MessageResponse createFromParcel(Parcel in) {
            return new MessageResponse(in);
        }

        @Override
        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
        }
    };

    public List<AttachmentItem> getAttachmentItemsList() {
        return attachmentItems;
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public Long getCreatedOn() {
        return createdOn;
    }

    public String getUserId() {
        return senderId;
    }

    @Nullable
    public String getUserAvatar() {
        return senderProfileImage;
    }

    @Override
    @Nullable
    public String getLink() {
        return link;
    }

    public boolean isSender() {
        return isSender;
    }

    @Override
    public String getId() {
        return messageId;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setSender(boolean sender) {
        isSender = sender;
    }

    /**
     * A new IUser is created on each call, built from the sender side rather than from senderId.
     */
    @Override
    public IUser getUser() {
        return new IUser() {
            @Override
            public String getId() {
                // Id and name are "true" or "false", so every message on the same side counts as
                // the same user.
                return Boolean.toString(isSender);
            }

            public String getName() {
                return Boolean.toString(isSender);
            }

            @Override
            public String getAvatar() {
                // Returns an empty string rather than null when there is no sender image.
                return (senderProfileImage == null) ? "" : senderProfileImage;
            }
        };
    }

    @Override
    public Date getCreatedAt() {
        // Unboxes createdOn as epoch milliseconds into a new Date.
        return new Date(createdOn);
    }

    @Override
    public String getImageUrl() {
        return attachmentImage;
    }

    public String getAttachmentCaption() {
        return attachmentCaption;
    }

    @Override
    public boolean hasAttachment() {
        // True only when attachmentImage is neither null nor empty.
        return !TextUtils.isEmpty(attachmentImage);
    }

    /**
     * Two messages are equal when both messageId and createdOn match, with nulls compared by
     * Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageResponse that = (MessageResponse) o;
        return Objects.equals(messageId, that.messageId) &&
                Objects.equals(createdOn, that.createdOn);
    }

    /**
     * Hashes only messageId. This stays consistent with equals, because equal messages always
     * share a messageId.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(messageId);
    }

    /**
     * Collects values through chained setters and passes them to the full constructor. The built
     * message starts with isSender false; setSender changes it afterwards.
     */
    public static class Builder {
        private String conversationId;
        private String text;
        private String senderProfileImage;
        private String userProfileLink;
        private Long createdOn;
        private boolean isSender;
        private String messageId;
        private String senderId;
        private String link;
        private String attachmentImage;
        private String attachmentCaption;
        private List<AttachmentItem> attachmentItems;

        public Builder setConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setSenderProfileImage(String senderProfileImage) {
            this.senderProfileImage = senderProfileImage;
            return this;
        }

        public Builder setUserProfileLink(String userProfileLink) {
            this.userProfileLink = userProfileLink;
            return this;
        }

        public Builder setCreatedOn(Long createdOn) {
            this.createdOn = createdOn;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setAttachmentImage(String attachmentImage) {
            this.attachmentImage = attachmentImage;
            return this;
        }

        public Builder setAttachmentCaption(String attachmentCaption) {
            this.attachmentCaption = attachmentCaption;
            return this;
        }

        public Builder setAttachmentItems(List<AttachmentItem> attachmentItems) {
            this.attachmentItems = attachmentItems;
            return this;
        }

        /**
         * Each call creates a new MessageResponse from the current builder values; the attachment
         * list reference is passed through as given.
         */
        public MessageResponse build() {
            return new MessageResponse(
                    conversationId,
                    text,
                    senderProfileImage,
                    userProfileLink,
                    createdOn,
                    messageId,
                    senderId,
                    link,
                    attachmentImage,
                    attachmentCaption, attachmentItems
            );

        }

    }
}
