/*
 * Bundles a URL, its parameters and a response callback for one API call.
 */
package com.belnetra.chat.net;

import java.util.HashMap;

public class ApiRequest {

  private String url;
  private HashMap<String, Object> params;
  private ResponseCallback callback;

  public ApiRequest(String url, HashMap<String, Object> params, ResponseCallback callback) {
    this.url = url;
    // The map is stored as given, and getParams returns that same instance.
    this.params = params;
    this.callback = callback;
  }

  public String getUrl() {
    return url;
  }

  public HashMap<String, Object> getParams() {
    return params;
  }

  public ResponseCallback getCallback() {
    return callback;
  }
}
