package com.belnetra.chat.model.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array of records.
 */
public class JsonList {
  private final JSONArray json;

  public JsonList(JsonInput in) throws JsonFormatException {
    Object value = in.readValue();
    // A top-level object or scalar is rejected; only an array is accepted.
    if (!(value instanceof JSONArray)) {
      throw new JsonFormatException("Expected a JSON array", null);
    }
    json = (JSONArray) value;
  }

  public int size() {
    return json.length();
  }

  /**
   * An element that is not an object gives an empty record.
   */
  public JsonRecord getRecord(int index) {
    // optJSONObject also gives null for an out-of-range index, so that index yields an empty
    // record too.
    JSONObject item = json.optJSONObject(index);
    return new JsonRecord(item != null ? item : new JSONObject());
  }
}
