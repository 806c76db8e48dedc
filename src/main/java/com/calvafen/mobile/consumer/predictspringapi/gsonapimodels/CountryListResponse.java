/*
 * Gson response whose JSON "regions" array is exposed to callers as a list of countries.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryListResponse {
    @SerializedName("regions")
    private List<CountryModel> regions;

    public CountryListResponse() {
    }

    /**
     * Never returns null: a missing "regions" key yields a new empty ArrayList, and that list is
     * not stored back into the field.
     */
    public List<CountryModel> getCountries() {
        List<CountryModel> response;
        if (regions == null) {
            response = Lists.newArrayList();
        } else {
            response = regions;
        }
        return response;
    }
}
