package com.belnetra.chat.model.json;

/**
 * The server's answer was not the JSON expected; an I/O failure while reading it is the cause.
 */
public class JsonFormatException extends Exception {
  /**
   * The cause is null when the text parsed as JSON but was of the wrong kind.
   */
  public JsonFormatException(String message, Throwable cause) {
    super(message, cause);
  }
}
