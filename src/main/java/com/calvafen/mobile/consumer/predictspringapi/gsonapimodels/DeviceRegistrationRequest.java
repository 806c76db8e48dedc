/*
 * Write-only Gson body describing this installation and device: identifiers, app and API versions,
 * device model and OS details, memory and screen sizes, time zone, email and three notification
 * settings. A caller fills it through setters and serializes it, and the class has no getters. The
 * JSON keys are capitalized, so changing a SerializedName value changes the wire format even when
 * the Java field keeps its name.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {
    @SerializedName("MerchantID")
    private String merchantID;

    @SerializedName("InstallationID")
    private String installationId;

    /**
     * Final and set only in the constructor, so every request reports ANDROID and no setter can
     * change it.
     */
    @SerializedName("DeviceOS")
    private final String deviceOS;

    @SerializedName("PushRegistrationID")
    private String pushRegistrationID;

    @SerializedName("AppVersion")
    private String appVersion;

    /**
     * Primitive int fields stay 0 when their setters are never called, and Gson still writes them,
     * so an unset value is sent as 0 rather than left out. Unset String fields stay null, which
     * default Gson settings omit.
     */
    @SerializedName("ApiVersion")
    private int apiVersion;

    @SerializedName("AndroidSDKVersion")
    private int androidSDKVersion;

    @SerializedName("AndroidDeviceID")
    private String androidDeviceId;

    @SerializedName("AndroidTelephonyDeviceID")
    private String androidTelephonyDeviceId;

    @SerializedName("DeviceModel")
    private String deviceModel;

    @SerializedName("DeviceOSVersion")
    private String deviceOSVersion;

    @SerializedName("DeviceManufacturer")
    private String deviceManufacturer;

    /**
     * The memory and screen fields are plain ints with no units or range checks here; whatever the
     * caller passes is sent as it is.
     */
    @SerializedName("AppAvailableMemory")
    private int appAvailableMemory;

    @SerializedName("DeviceTotalMemory")
    private int deviceTotalMemory;

    @SerializedName("ScreenWidth")
    private int screenWidth;

    @SerializedName("ScreenHeight")
    private int screenHeight;

    @SerializedName("TimeZone")
    private String timeZone;

    @SerializedName("Email")
    private String email;

    /**
     * The three notification settings are free-form strings, and nothing in this class limits
     * their values.
     */
    @SerializedName("NewNotifications")
    private String newNotifications;

    @SerializedName("NearbyNotifications")
    private String nearbyNotifications;

    @SerializedName("ExpiringNotifications")
    private String expiringNotifications;

    public DeviceRegistrationRequest() {
        this.deviceOS = "ANDROID";
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    /**
     * DeviceRegistrationResponse reads the installation ID back from the same "InstallationID"
     * key.
     */
    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setPushRegistrationID(String pushRegistrationID) {
        this.pushRegistrationID = pushRegistrationID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAndroidSDKVersion(int androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }

    public void setAndroidDeviceId(String androidDeviceId) {
        this.androidDeviceId = androidDeviceId;
    }

    public void setAndroidTelephonyDeviceId(String androidTelephonyDeviceId) {
        this.androidTelephonyDeviceId = androidTelephonyDeviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setAppAvailableMemory(int appAvailableMemory) {
        this.appAvailableMemory = appAvailableMemory;
    }

    public void setDeviceTotalMemory(int deviceTotalMemory) {
        this.deviceTotalMemory = deviceTotalMemory;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewNotifications(String newNotifications) {
        this.newNotifications = newNotifications;
    }

    public void setNearbyNotifications(String nearbyNotifications) {
        this.nearbyNotifications = nearbyNotifications;
    }

    public void setExpiringNotifications(String expiringNotifications) {
        this.expiringNotifications = expiringNotifications;
    }
}
