/*
 * Callback that delivers the cookies received for a given Uri as a list of CookieModel entries.
 */
package com.calvafen.mobile.consumer.callbacks;

import android.net.Uri;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;

import java.util.List;

public interface CookieCallback {
    void onCookiesReceived(Uri uri, List<CookieModel> cookiesReceived);
}
