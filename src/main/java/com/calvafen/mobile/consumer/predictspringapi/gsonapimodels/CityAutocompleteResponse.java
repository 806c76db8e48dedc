/*
 * Gson response holding city names from the capitalized "Cities" key; the list is null when that
 * key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityAutocompleteResponse {
    @SerializedName("Cities")
    private List<String> cities;

    public List<String> getCities() {
        return cities;
    }
}
