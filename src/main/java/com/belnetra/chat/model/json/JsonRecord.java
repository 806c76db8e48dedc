/*
 * Wraps one org.json object, taken either from a JsonInput that must parse to an object (otherwise
 * JsonFormatException) or handed over by JsonList; each lookup delegates to the object's own opt
 * methods.
 */
package com.belnetra.chat.model.json;

import org.json.JSONObject;

/**
 * A JSON object. The get methods give null (or 0) for a missing key, the opt methods the default.
 */
public class JsonRecord {
  private final JSONObject json;

  public JsonRecord(JsonInput in) throws JsonFormatException {
    Object value = in.readValue();
    if (!(value instanceof JSONObject)) {
      throw new JsonFormatException("Expected a JSON object", null);
    }
    json = (JSONObject) value;
  }

  JsonRecord(JSONObject json) {
    this.json = json;
  }

  public String getString(String key) {
    // isNull is true both for a missing key and for JSON null, so either gives null; any other
    // value comes back as its string form, so 5 gives "5".
    return json.isNull(key) ? null : json.optString(key);
  }

  public long getLong(String key) {
    // A missing or non-numeric value gives 0.
    return json.optLong(key);
  }

  public String optString(String key, String fallback) {
    return json.isNull(key) ? fallback : json.optString(key);
  }

  public boolean optBoolean(String key, boolean fallback) {
    return json.optBoolean(key, fallback);
  }

  public int optInt(String key, int fallback) {
    return json.optInt(key, fallback);
  }
}
