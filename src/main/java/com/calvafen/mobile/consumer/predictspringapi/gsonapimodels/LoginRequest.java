/*
 * Builds the login request body from a username and password, two flags asking the server to
 * include the profile and cart, and a device record. The user ID type depends on app config:
 * "USERID" when HAS_USER_ID is enabled, otherwise "EMAIL".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.session.DevSettings;

public class LoginRequest {
  @SerializedName("credentials")
  private final CustomerCredentialsModel credentials = new CustomerCredentialsModel();

  @SerializedName("includeProfile")
  private final boolean includeProfile;

  @SerializedName("includeCart")
  private final boolean includeCart;

  @SerializedName("psDevice")
  private final PSDevice psDevice;

  public LoginRequest(String username, String password, boolean includeProfile, boolean
      includeCart) {
    credentials.setUserId(username);
    if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_USER_ID)) {
      credentials.setUserIdType("USERID");
    } else {
      credentials.setUserIdType("EMAIL");
    }
    credentials.setPassword(password);
    this.includeProfile = includeProfile;
    this.includeCart = includeCart;
    psDevice = new PSDevice();
    psDevice.deviceOS = "ANDROID";
    // The token is filled only when DevSettings holds one; otherwise it stays null.
    if (DevSettings.getMcToken().isPresent()) {
      psDevice.token = DevSettings.getMcToken().get();
    }
  }

  /**
   * A nested class, so it serializes as the psDevice JSON object with deviceOS and token keys.
   */
  private static class PSDevice {

    @SerializedName("deviceOS")
    private String deviceOS;

    @SerializedName("token")
    private String token;
  }
}
