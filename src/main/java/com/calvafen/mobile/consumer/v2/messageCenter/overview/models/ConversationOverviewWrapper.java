/*
 * Carries the conversation list and the overall unread count, filled by Gson from the
 * "conversations" and "unreadCount" keys and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order, list first and then count, or
 * the count would be read from the list's bytes.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.overview.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.ConversationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation overview: the customer's conversations and the number of unread messages
 * across them.
 */
public class ConversationOverviewWrapper implements Parcelable
{
    @SerializedName("conversations")
    private List<ConversationResponse> conversations = new ArrayList<>();

    @SerializedName("unreadCount")
    private int unreadCount;

    /**
     * Used only by CREATOR; reads back exactly what writeToParcel wrote, in the same order.
     */
    protected ConversationOverviewWrapper(Parcel in)
    {
        conversations = in.createTypedArrayList(ConversationResponse.CREATOR);
        unreadCount = in.readInt();
    }

    public List<ConversationResponse> getConversations()
    {
        return conversations;
    }

    public int getUnreadCount()
    {
        return unreadCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(conversations);
        dest.writeInt(unreadCount);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Parcelable.Creator<ConversationOverviewWrapper> CREATOR = new Parcelable.Creator<ConversationOverviewWrapper>()
    {
        @Override
        public ConversationOverviewWrapper createFromParcel(Parcel in)
        {
            return new ConversationOverviewWrapper(in);
        }

        @Override
        public ConversationOverviewWrapper[] newArray(int size)
        {
            return new ConversationOverviewWrapper[size];
        }
    };
}
