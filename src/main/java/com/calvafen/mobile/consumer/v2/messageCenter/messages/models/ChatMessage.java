/*
 * Extends ChatKit's IMessage with the attachment flag, creation time and optional deep link that
 * the message screen uses for display and taps.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.messages.models;

import com.stfalcon.chatkit.commons.models.IMessage;

import javax.annotation.Nullable;

public interface ChatMessage extends IMessage
{
    /**
     * Holds "true", which MessagesFragment passes as the adapter's sender id to mark outgoing
     * messages.
     */
    String TRUE_TEXT = Boolean.TRUE.toString();

    boolean hasAttachment();

    Long getCreatedOn();

    /**
     * Null or empty means a tap falls through to the attachment check.
     */
    @Nullable
    String getLink();
}
