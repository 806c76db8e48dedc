/*
 * Callbacks for a chat item being added, with or without accompanying text.
 */
package com.belnetra.chat.model;

public interface ChatEventListener {
    void onItemAdded(ChatItem item);
    void onItemAddedWithText(ChatItem item, String text);
}
