/*
 * The three outcomes of a request: success, server-reported failure, or I/O error.
 */
package com.belnetra.chat.net;

import com.belnetra.chat.model.json.JsonRecord;
import java.io.IOException;

public interface ResponseCallback {
  void onSuccess(JsonRecord response);
  void onFailure(int code, String reason, JsonRecord response);
  void onIoError(IOException ioEx);
}
