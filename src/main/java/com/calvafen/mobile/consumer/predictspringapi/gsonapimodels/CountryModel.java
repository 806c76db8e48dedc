/*
 * Plain Gson data holder for one region, with its image URL, display text and supported locales,
 * all read through public fields without getters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryModel {
    @SerializedName("region")
    public String region;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("regionText")
    public String regionText;

    @SerializedName("localesSupported")
    public List<LanguageModel> localesSupported;

}
