/*
 * Gson binding for a message-inbox reply holding an unread count and a list of notifications.
 * setUnread lets callers change the count after parsing, and getMessages substitutes an empty list
 * when the JSON has none.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageInboxGetResponse {

    @SerializedName("unreadCount")
    private int unreadCount;
    public int getUnreadCount() { return unreadCount; }
    /**
     * Overwrites the parsed count, so later getUnreadCount calls return the value set here.
     */
    public void setUnread(int unread) { unreadCount = unread; }

    @SerializedName("messageList")
    private List<NotificationModel> messages;
    /**
     * Returns a new ArrayList on each call when none was parsed; it is not stored, so additions to
     * it are lost.
     */
    public List<NotificationModel> getMessages() { return messages != null ? messages : new ArrayList<>(); }
}
