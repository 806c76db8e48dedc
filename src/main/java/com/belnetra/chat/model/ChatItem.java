package com.belnetra.chat.model;

import com.belnetra.chat.model.json.JsonRecord;

/**
 * An item of a chat built from a server record.
 */
public class ChatItem {
  /**
   * Subclasses read their fields from this record, and it is never replaced after construction.
   */
  protected final JsonRecord record;

  protected ChatItem(JsonRecord j) {
    record = j;
  }
}
