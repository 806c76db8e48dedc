/*
 * Gson-parsed hybrid checkout reply; without SerializedName, the JSON keys match the field names
 * hybridCheckoutUrl and cookieList.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import java.util.List;

public class HybridCheckoutResponse {
  private String hybridCheckoutUrl;
  private List<CookieModel> cookieList;
  public String getHybridCheckoutUrl() {
    return hybridCheckoutUrl;
  }

  public List<CookieModel> getCookieList() {
    return cookieList;
  }
}
