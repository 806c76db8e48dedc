/*
 * A chat item built from a JSON record alone, handed to ChatItem.
 */
package com.belnetra.chat.model;

import com.belnetra.chat.model.json.JsonRecord;

public class DefaultField extends ChatItem {
  protected DefaultField(ChatSettings settings, ChatSession session, JsonRecord j) {
    super(j);
  }
}
