/*
 * Gson model that wraps the socialMedia list of Media items, with a getter and a setter.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecentMediaResponse {

  @SerializedName("socialMedia")
  private List<Media> socialMedia;

  public List<Media> getSocialMedia() {
    // Returns null when the socialMedia key is absent or setSocialMedia was given null.
    return socialMedia;
  }

  public void setSocialMedia(List<Media> socialMedia) {
    this.socialMedia = socialMedia;
  }
}
