/*
 * Base for a connection to the chat server: a subclass passes each record it receives to
 * handleMessage, which first raises the newest ServerTime and then calls the one listener method
 * that matches the record's Type. getUrlSuffix lets the subclass put that time into its next
 * request. lastServerTime is the only state the subclasses share through this class; it starts at
 * 0 and only grows.
 */
package com.belnetra.chat.net;

import com.belnetra.chat.model.json.JsonRecord;

/**
 * A connection to the chat server. Records it receives go to the listener by their "Type"; the
 * newest "ServerTime" seen is sent back so the server only returns newer records.
 */
public abstract class ChatChannel {
  private final ChatConnectionListener listener;
  protected final boolean canSend;
  private long lastServerTime;

  protected ChatChannel(ChatConnectionListener listener, boolean canSend) {
    this.listener = listener;
    this.canSend = canSend;
  }

  public ChatConnectionListener getListener() {
    return listener;
  }

  protected String getUrlSuffix() {
    // Before any record with a positive ServerTime the suffix is empty; after a record with
    // ServerTime 1500 it is "?since=1500".
    return lastServerTime > 0 ? "?since=" + lastServerTime : "";
  }

  protected void handleMessage(JsonRecord record) {
    // getLong gives 0 when ServerTime is missing, so such a record leaves the mark unchanged but
    // still reaches the listener with 0.
    long serverTime = record.getLong("ServerTime");
    if (serverTime > lastServerTime) {
      lastServerTime = serverTime;
    }
    // The time is recorded before this check, so records still move the mark when there is no
    // listener.
    if (listener == null) {
      return;
    }
    String type = record.optString("Type", "");
    if ("messages".equals(type)) {
      listener.onMessagesLoaded(serverTime, record);
    } else if ("visitor".equals(type)) {
      listener.onVisitorUpdate(serverTime, record);
    } else if ("operator".equals(type)) {
      listener.onOperatorUpdate(serverTime, record);
    } else if ("typing".equals(type)) {
      listener.onTyping(record.getLong("PersonID"), record);
    } else if ("closed".equals(type)) {
      listener.onClosed();
    } else {
      // A missing Type becomes "" and, like any unknown Type, goes to onUpdate.
      listener.onUpdate(record);
    }
  }

  public abstract boolean send(String str);

  public abstract boolean restart();

  public abstract boolean stop();

  public abstract void setStopped(boolean stopped);
}
