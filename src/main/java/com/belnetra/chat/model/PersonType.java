/*
 * Roles of message authors, parsed from lowercase names with Operator as the fallback.
 */
package com.belnetra.chat.model;

public enum PersonType {
  Operator, Visitor, System;

  public static PersonType fromString(String type) {
    for (PersonType t : values())
      if (type.equals(t.name().toLowerCase()))
        return t;
    return PersonType.Operator;
  }
}
