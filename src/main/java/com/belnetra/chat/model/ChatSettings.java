package com.belnetra.chat.model;

/**
 * The account to chat with and the connect timeout in ms (0 or less means the default).
 */
public class ChatSettings {
  private final AccountConfig account;
  private final int connectTimeout;

  /**
   * Neither value is checked here, so a null account is stored as it is.
   */
  public ChatSettings(AccountConfig account, int connectTimeout) {
    this.account = account;
    this.connectTimeout = connectTimeout;
  }

  public AccountConfig getAccount() {
    return account;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }
}
