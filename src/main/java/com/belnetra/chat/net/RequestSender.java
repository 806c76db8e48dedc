/*
 * Sends a request to a path with parameters, reporting through a callback.
 */
package com.belnetra.chat.net;

import java.util.Map;

public interface RequestSender {
  public void send(String path, Map<String, Object> params, ResponseCallback cb);
}
