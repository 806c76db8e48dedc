package com.belnetra.chat.net;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the chat requests.
 */
public class NetUtils {
  /**
   * The patterns are tried in order, with milliseconds first, and the first one that parses wins.
   */
  private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

  /**
   * Reads a UTC ISO-8601 time, with or without milliseconds; null when it is missing or malformed.
   */
  public static Date parseDate(String text) {
    if (text == null) {
      return null;
    }
    for (String pattern : DATE_FORMATS) {
      // A new format is made for each attempt because SimpleDateFormat is not thread-safe;
      // Locale.US keeps the digits ASCII.
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        // parse(String) may stop before the end, so text after a matching prefix is ignored.
        return format.parse(text);
      } catch (ParseException ignored) {
      }
    }
    return null;
  }

  public static String getUserAgent() {
    return "BelnetraChat (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
  }

  /**
   * Basic authorisation with the access key as the user name.
   */
  public static String authHeader(String accessKey) {
    // The trailing colon gives an empty password, and NO_WRAP keeps the header on one line. For
    // example, key "abc" encodes "abc:" to "YWJjOg==".
    return "Basic " + Base64.encodeToString((accessKey + ":").getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
  }

  /**
   * serverUrl/accountId/path, with one slash between the parts.
   */
  public static String buildUrl(String serverUrl, String accountId, String path) {
    return trimSlashes(serverUrl, false) + "/" + trimSlashes(accountId, true) + "/" + trimSlashes(path, true);
  }

  private static String trimSlashes(String part, boolean leading) {
    String s = part;
    // Trailing slashes are always stripped, leading ones only when asked, so the scheme's slashes
    // in the server URL stay.
    while (s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
    }
    while (leading && s.startsWith("/")) {
      s = s.substring(1);
    }
    return s;
  }
}
