/*
 * Holds the message list that Gson fills from the "messages" key, and carries it across components
 * as a Parcelable. insertAttachmentMessages rewrites the list so that each attachment message is
 * followed by a plain copy of itself. Equality and hashing compare only the list contents.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.messages.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessageListWrapper implements Parcelable
{
    @SerializedName("messages")
    private List<MessageResponse> messages = new ArrayList<>();

    public List<MessageResponse> getMessages()
    {
        return messages;
    }

    /**
     * Rebuilds the list, keeping order and following each attachment message with a copy. For
     * example [A with attachment, B] becomes [A, A copy, B]. A null list is left null and
     * unchanged.
     */
    public void insertAttachmentMessages()
    {
        final ArrayList<MessageResponse> newList = new ArrayList<>();
        if (messages != null)
        {
            for (MessageResponse message : messages)
            {
                newList.add(message);
                if (message.hasAttachment())
                {
                    // The copy takes the id, conversation, time, sender, text and avatar; no
                    // attachment fields are set on the builder.
                    MessageResponse copy = new MessageResponse.Builder()
                            .setMessageId(message.getId())
                            .setConversationId(message.getConversationId())
                            .setCreatedOn(message.getCreatedOn())
                            .setSenderId(message.getUserId())
                            .setText(message.getText())
                            .setSenderProfileImage(message.getUserAvatar())
                            .build();
                    // The sender flag is not a builder option, so it is set after build to keep
                    // the copy on the same side of the chat.
                    copy.setSender(message.isSender());
                    newList.add(copy);
                }

            }
            messages = newList;
        }
    }


    protected MessageListWrapper(Parcel in)
    {
        // readList appends into the list that the field initializer has already created, restoring
        // the messages in the order writeToParcel wrote them.
        in.readList(messages, MessageResponse.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(messages);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MessageListWrapper> CREATOR = new Parcelable.Creator<MessageListWrapper>()
    {
        @Override
        public MessageListWrapper createFromParcel(Parcel in)
        {
            return new MessageListWrapper(in);
        }

        @Override
        public MessageListWrapper[] newArray(int size)
        {
            return new MessageListWrapper[size];
        }
    };

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageListWrapper that = (MessageListWrapper) o;
        return Objects.equals(messages, that.messages);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(messages);
    }
}
