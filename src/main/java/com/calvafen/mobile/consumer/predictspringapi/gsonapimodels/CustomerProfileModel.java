/*
 * Holds the profile that Gson parses. Most getters return the raw field, which is null when its
 * key was missing. First name, last name and profile image are instead wrapped with Guava's
 * Optional.fromNullable, so for those three a missing value comes back as Optional.absent() and
 * never as null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in customer's profile, as login, sign-up and profile updates return it.
 */
public class CustomerProfileModel {

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("phoneMobile")
    private String phoneMobile;

    @SerializedName("phoneHome")
    private String phoneHome;

    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private String birthday;

    /**
     * A nested object parsed as a CustomerAddressModel; it is null when the response has no
     * "address".
     */
    @SerializedName("address")
    private CustomerAddressModel address;

    @SerializedName("profileImage")
    private String profileImage;

    @SerializedName("sourceCodes")
    private String sourceCodes;

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public Optional<String> getFirstName() {
        return Optional.fromNullable(firstName);
    }

    public Optional<String> getLastName() {
        return Optional.fromNullable(lastName);
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public CustomerAddressModel getAddress() {
        return address;
    }

    public Optional<String> getProfileImage() {
        return Optional.fromNullable(profileImage);
    }

    /**
     * This is the only setter, so the profile image is the only part of the profile that can
     * change after parsing.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getSourceCodes() {
        return sourceCodes;
    }
}
