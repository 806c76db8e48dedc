/*
 * Carries one address as Gson maps it to and from JSON, with plain getters and setters and no
 * validation, so any string field may be null. The copy constructor duplicates every field. equals
 * and hashCode compare only the address text. isStateOptional decides from the country code alone
 * whether a state must be entered. PaymentCardActivity copies the cart's shipping address through
 * the copy constructor before it sets the locally-saved flag, so that flag lands on the copy and
 * not on the source object.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A customer's saved or entered address. The keys are those of StoreModel's primary names, so a
 * store's JSON parses into an address too.
 */
public class CustomerAddressModel {

    @SerializedName("addressId")
    private String addressId;

    @SerializedName("addressName")
    private String addressName;

    @SerializedName("salutation")
    private String salutation;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("secondName")
    private String secondName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("company")
    private String company;

    @SerializedName("addressLine1")
    private String addressLine1;

    @SerializedName("addressLine2")
    private String addressLine2;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("postalCode")
    private String postalCode;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("country")
    private String country;

    @SerializedName("phone")
    private String phone;

    /**
     * A primitive, so it is false when the JSON has no "preferred" key.
     */
    @SerializedName("preferred")
    private boolean preferred;

    /**
     * No serialized name, like CustomerCardModel's: Gson keeps it under the field name, so it
     * survives the trip through AddressWrapper's Bundle.
     */
    private boolean locallySaved;

    /**
     * Public and mutable; the copy constructor shares this object rather than cloning it.
     */
    @SerializedName("storePickUpDetails")
    public StorePickUpDetailsModel storePickUpDetails;

    public CustomerAddressModel() {
    }

    /**
     * A shallow copy: the strings are immutable, but storePickUpDetails is the same object in
     * both, so changing its public fields through one address also changes the other.
     */
    public CustomerAddressModel(CustomerAddressModel other) {
        addressId = other.addressId;
        addressName = other.addressName;
        salutation = other.salutation;
        firstName = other.firstName;
        secondName = other.secondName;
        lastName = other.lastName;
        company = other.company;
        addressLine1 = other.addressLine1;
        addressLine2 = other.addressLine2;
        city = other.city;
        state = other.state;
        postalCode = other.postalCode;
        countryCode = other.countryCode;
        country = other.country;
        phone = other.phone;
        preferred = other.preferred;
        locallySaved = other.locallySaved;
        storePickUpDetails = other.storePickUpDetails;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * secondName and company can be set and are compared in equals, but they have no getters.
     */
    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * There is no setter, so country changes only through Gson or the copy constructor.
     */
    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public boolean isLocallySaved() {
        return locallySaved;
    }

    public void setLocallySaved(boolean locallySaved) {
        this.locallySaved = locallySaved;
    }

    /**
     * Only US addresses ("USA" counts as "US", as in EditAddressView) need a state; StateCodes
     * knows the US states only.
     */
    public boolean isStateOptional() {
        // Traced: "usa" gives false because the case is ignored; "CA" gives true; a null
        // countryCode also gives true, because equalsIgnoreCase(null) is false for both strings.
        return !"US".equalsIgnoreCase(countryCode) && !"USA".equalsIgnoreCase(countryCode);
    }

    /**
     * Compares the address itself; the preferred and locally-saved flags and the pickup details
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a plain
        // CustomerAddressModel.
        if (o == null || getClass() != o.getClass()) return false;
        CustomerAddressModel that = (CustomerAddressModel) o;
        // Objects.equals counts two nulls as equal, so two freshly built empty addresses are
        // equal.
        return Objects.equals(addressId, that.addressId) && Objects.equals(addressName, that.addressName)
                && Objects.equals(salutation, that.salutation) && Objects.equals(firstName, that.firstName)
                && Objects.equals(secondName, that.secondName) && Objects.equals(lastName, that.lastName)
                && Objects.equals(company, that.company) && Objects.equals(addressLine1, that.addressLine1)
                && Objects.equals(addressLine2, that.addressLine2) && Objects.equals(city, that.city)
                && Objects.equals(state, that.state) && Objects.equals(postalCode, that.postalCode)
                && Objects.equals(countryCode, that.countryCode) && Objects.equals(country, that.country)
                && Objects.equals(phone, that.phone);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal addresses hash alike; a field added
        // to one must be added to the other.
        return Objects.hash(addressId, addressName, salutation, firstName, secondName, lastName, company,
                addressLine1, addressLine2, city, state, postalCode, countryCode, country, phone);
    }
}
