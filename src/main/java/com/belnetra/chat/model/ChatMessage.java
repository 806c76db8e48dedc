/*
 * Holds one chat message with its author, type and creation time. It is built either from given
 * values or from a JSON record, and is read only through getters.
 */
package com.belnetra.chat.model;

import com.belnetra.chat.net.NetUtils;
import com.belnetra.chat.model.json.JsonRecord;
import java.util.Date;

public class ChatMessage {
  private long id;
  private Date created;
  private String text;
  private long personId;
  private PersonType personType;
  private String name;

  /**
   * personId is not set here, so it stays 0 for messages built this way.
   */
  protected ChatMessage(String t, long i, Date date, PersonType pt, String n) {
    text = t;
    id = i;
    created = date;
    personType = pt;
    name = n;
  }

  /**
   * The "Created" string is turned into a Date by NetUtils.parseDate.
   */
  protected ChatMessage(long i, JsonRecord j) {
    id = i;
    created = NetUtils.parseDate(j.getString("Created"));
    text = j.getString("Text");
    personId = j.getLong("PersonID");
    // A missing "PersonType" becomes the empty string, which matches no lowercase enum name, so
    // such messages count as Operator.
    personType = PersonType.fromString(j.optString("PersonType", ""));
    name = j.getString("Name");
  }

  public Date getCreated() {
    return created;
  }

  public String getText() {
    return text;
  }

  public PersonType getPersonType() {
    return personType;
  }

  public String getName() {
    return name;
  }

  public long getId() {
    return id;
  }

  public long getPersonId() {
    return personId;
  }
}
