/*
 * Events a chat channel reports to its owner.
 */
package com.belnetra.chat.net;

import com.belnetra.chat.model.json.JsonRecord;

public interface ChatConnectionListener {
  /**
   * ChatStreamTask reports its failures here with errorCode -100 and willRetry false, once no
   * further reconnect will be tried.
   */
  public void onRequestError(int errorCode, String msg, boolean willRetry, ChatChannel caller);

  public void onMessagesLoaded(long serverTime, JsonRecord j);

  public void onStarted(ChatChannel caller);

  public void onResponse(JsonRecord j);

  public void onException(Exception ex, ChatChannel caller);

  public void onMessage(String text);

  public void onStatusText(String text, ChatChannel caller);

  public void onClosed();

  public void onVisitorUpdate(long serverTime, JsonRecord j);

  /**
   * ChatStreamTask calls this before each reconnect attempt.
   */
  public void onStopped(ChatChannel caller);

  public void onUpdate(JsonRecord j);

  public void onOperatorUpdate(long serverTime, JsonRecord j);

  public void onReconnected(ChatChannel caller);

  public void onTyping(long personId, JsonRecord j);

  public void onFailed(ChatChannel caller);
}
