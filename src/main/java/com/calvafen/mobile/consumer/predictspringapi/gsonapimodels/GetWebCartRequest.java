/*
 * Request body carrying two cookie lists, one from the web view and one general; both lists are
 * stored exactly as passed.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetWebCartRequest {
    @SerializedName("webViewCookieList")
    private List<CookieModel> webViewCookieList;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    public GetWebCartRequest(List<CookieModel> webViewCookieList, List<CookieModel> cookieList) {
        this.webViewCookieList = webViewCookieList;
        this.cookieList = cookieList;
    }
}
