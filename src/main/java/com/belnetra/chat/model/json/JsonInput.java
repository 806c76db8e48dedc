package com.belnetra.chat.model.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONTokener;

/**
 * A JSON document read from a stream. The stream is read when a record or list is built from it.
 */
public class JsonInput {
  private final InputStream in;

  public JsonInput(InputStream in) {
    this.in = in;
  }

  /**
   * Reads the stream to its end and never closes it, so a second call only gets what is left.
   */
  Object readValue() throws JsonFormatException {
    String text;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      // Decoding waits until every byte is in, so a multi-byte UTF-8 character split across two
      // reads stays whole.
      text = out.toString("UTF-8");
    } catch (IOException ex) {
      throw new JsonFormatException("Could not read the response", ex);
    }
    try {
      return new JSONTokener(text).nextValue();
    } catch (Exception ex) {
      // The whole response text goes into the message, so a large answer gives a large message.
      throw new JsonFormatException("Not JSON: " + text, ex);
    }
  }
}
