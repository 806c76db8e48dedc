package com.belnetra.chat.model;

/**
 * A chat session; the stream's read timeout and reconnect window come from its timeout.
 */
public class ChatSession {
  /**
   * This value is in seconds, unlike the ChatSettings connect timeout, which is in milliseconds.
   */
  private final int timeoutSeconds;

  public ChatSession(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }
}
