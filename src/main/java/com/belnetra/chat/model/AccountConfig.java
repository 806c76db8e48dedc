package com.belnetra.chat.model;

/**
 * Where the chat account lives and the key that authorises requests to it.
 */
public class AccountConfig {
  private final String serverUrl;
  private final String accountId;
  /**
   * The fields are stored exactly as given, with no check for null or empty values.
   */
  private final String accessKey;

  public AccountConfig(String serverUrl, String accountId, String accessKey) {
    this.serverUrl = serverUrl;
    this.accountId = accountId;
    this.accessKey = accessKey;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getAccessKey() {
    return accessKey;
  }
}
