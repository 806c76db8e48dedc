/*
 * Chat field kinds, parsed from lowercase names with Text as the fallback.
 */
package com.belnetra.chat.model;

public enum FieldType {
  Text, Select, Radio, Rating, Phone, Email;

  public static FieldType fromString(String type) {
    for (FieldType t : values())
      if (type.equals(t.name().toLowerCase()))
        return t;
    return FieldType.Text;
  }
}
