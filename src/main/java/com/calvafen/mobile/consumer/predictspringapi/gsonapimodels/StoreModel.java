package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.util.List;

/**
 * Model object describing the API format of a store. Contains details about the
 * store's location, hours, phone number and website. Only the ID is required,
 * any other field can be absent.
 */
public class StoreModel extends BaseModel {

    /**
     * Gson accepts either the camel-case or the capitalised key, so both server spellings map to
     * this field. The ID is the only field isValid checks.
     */
    @SerializedName(value = "storeId", alternate = "StoreID")
    private String id;

    @SerializedName(value = "name", alternate = "Name")
    private String name;

    @SerializedName(value = "addressLine1", alternate = "AddressLine1")
    private String addressLine1;

    @SerializedName(value = "addressLine2", alternate = "AddressLine2")
    private String addressLine2;

    @SerializedName(value = "city", alternate = "City")
    private String city;

    @SerializedName(value = "state", alternate = "State")
    private String state;

    @SerializedName(value = "postalCode", alternate = "PostalCode")
    private String postalCode;

    @SerializedName(value = "countryCode", alternate = "CountryCode")
    private String countryCode;

    @SerializedName(value = "phone", alternate = "Phone")
    private String phone;

    @SerializedName(value = "mainPhone", alternate = "MainPhone")
    private String mainPhone;

    /**
     * The server key is "homePage" but the getter exposes it as the website.
     */
    @SerializedName(value = "homePage", alternate = "HomePage")
    private String website;

    /**
     * Boxed Double so an absent coordinate stays null instead of becoming 0.0.
     */
    @SerializedName(value = "latitude", alternate = "Latitude")
    private Double latitude;

    @SerializedName(value = "longitude", alternate = "Longitude")
    private Double longitude;

    @SerializedName(value = "distance", alternate = "Distance")
    private Double distance;

    @SerializedName(value = "hours", alternate = "Hours")
    private List<StoreHoursModel> hours;

    /**
     * Only the capitalised key is accepted here, unlike the other fields.
     */
    @SerializedName(value = "StoreEvents")
    private String storeEvents;

    /**
     * Returns the id.
     *
     * @return the store id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the address.
     *
     * @return the first line of the address
     */
    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     * Returns the address.
     *
     * @return the second line of the address
     */
    public Optional<String> getAddressLine2() {
        // An empty string is treated the same as a missing line, so callers only test isPresent.
        return Optional.fromNullable(Strings.emptyToNull(addressLine2));
    }

    /**
     * Returns the city.
     *
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * Returns the state.
     *
     * @return the state
     */
    public String getState() {
        // Unlike the other address getters, this never returns null; a missing state becomes "".
        return state == null ? "" : state;
    }

    /**
     * Returns the postal code/zip code.
     *
     * @return the postal code
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Returns the country code.
     *
     * @return the country code
     */

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the phone number.
     *
     * @return the phone number
     */
    public Optional<String> getPhone() {
        // When phone is empty, mainPhone is copied into the field itself, so later calls see the
        // fallback too.
        if (TextUtils.isEmpty(phone)) {
            phone = mainPhone;
        }
        return Optional.fromNullable(Strings.emptyToNull(phone));
    }

    /**
     * Strips every character that is not an ASCII digit, for example "(555) 123-4567" becomes
     * "5551234567". If the phone has no digits, the result is present but empty.
     */
    public Optional<String> getNumericPhoneNumber() {
        return  getPhone().isPresent()
                ? Optional.of(getPhone().get().replaceAll("[^0123456789]", ""))
                : Optional.<String>absent();
    }
    /**
     * Returns the website.
     *
     * @return the website
     */
    public Optional<String> getWebsite() {
        return Optional.fromNullable(Strings.emptyToNull(website));
    }

    /**
     * Returns the latitude.
     *
     * @return the latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude.
     *
     * @return the longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Auto-unboxing throws NullPointerException if either coordinate is null, so check both before
     * calling.
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Returns the distance.
     *
     * @return the distance
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * Returns the hours.
     *
     * @return the hours of this store
     */
    public List<StoreHoursModel> getHours() {
        return hours;
    }

    public Optional<String> getStoreEvents() {
        return Optional.fromNullable(Strings.emptyToNull(storeEvents));
    }

    @Override
    public boolean isValid() {
        return notNull(id);
    }

    /**
     * Serialises the whole model as JSON under the key "storeModel"; the reader must use the same
     * key to rebuild it.
     */
    public Bundle toBundle() {
        final Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("storeModel", gson.toJson(this));
        return bundle;
    }
}
