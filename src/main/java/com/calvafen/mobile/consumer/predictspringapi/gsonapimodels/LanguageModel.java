/*
 * One language choice from the server, with public fields that Gson fills directly: a key, a
 * locale and its display text.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LanguageModel {

  @SerializedName("localeKey")
  public String localeKey;

  @SerializedName("locale")
  public String locale;

  @SerializedName("localeText")
  public String localeText;
}
