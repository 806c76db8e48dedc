/*
 * Holds one selectable chat option read from a JSON record.
 */
package com.belnetra.chat.model;

import com.belnetra.chat.model.json.JsonRecord;

public class ChatOption {
  private String name;
  private String value;
  private boolean isDefault;
  private String nameBrandingKey;
  private boolean available;
  private String availableLabel;

  protected ChatOption(JsonRecord j) {
    name = j.getString("Name");
    value = j.getString("Value");
    // Options are not the default unless the record says so.
    isDefault = j.optBoolean("Default", false);
    nameBrandingKey = j.getString("NameBrandingKey");
    // An option with no "Available" field counts as available. An option is unavailable only when
    // the record sets the field to false.
    available = j.optBoolean("Available", true);
    availableLabel = j.getString("AvailableLabel");
  }

  public boolean isDefault() {
    return isDefault;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getAvailableLabel() {
    return availableLabel;
  }

  public boolean isAvailable() {
    return available;
  }
}
