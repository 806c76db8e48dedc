/*
 * Gathers facts about this app install and device into one object that Gson turns into a request
 * body: IDs, push registration, OS and app versions, screen size, memory, time zone and
 * notification settings. Callers fill it through the setters. There are no getters, so the values
 * only flow out to the server. Fields that are never set stay null or zero. Gson's configuration
 * decides whether nulls are written, but an int field is always written, even when it is 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class InstallationInformationModel {

  @SerializedName("installationId")
  private String installationId;

  @SerializedName("pushRegistrationId")
  private String pushRegistrationId;

  /**
   * Final and assigned only in the constructor, so every instance reports "Android" under the key
   * deviceOs, which differs in case from the deviceOSVersion key.
   */
  @SerializedName("deviceOs")
  private final String deviceOS;

  @SerializedName("deviceOSVersion")
  private String deviceOSVersion;

  @SerializedName("appVersion")
  private String appVersion;

  /**
   * The int fields default to 0 and are sent as 0 when no setter ran, so the JSON cannot tell an
   * unset value from a real zero.
   */
  @SerializedName("apiVersion")
  private int apiVersion;

  @SerializedName("screenWidth")
  private int screenWidth;

  @SerializedName("screenHeight")
  private int screenHeight;

  @SerializedName("deviceModel")
  private String deviceModel;

  @SerializedName("deviceManufacturer")
  private String deviceManufacturer;

  /**
   * Both memory figures are plain ints, so any value passed in must fit in 32 bits; the unit is
   * whatever the caller chooses.
   */
  @SerializedName("appAvailableMemory")
  private int appAvailableMemory;

  @SerializedName("deviceTotalMemory")
  private int deviceTotalMemory;

  @SerializedName("androidDeviceId")
  private String androidDeviceId;

  @SerializedName("androidTelephonyDeviceId")
  private String androidTelephonyDeviceId;

  @SerializedName("androidSdkVersion")
  private int androidSdkVersion;

  @SerializedName("appleAdvertisingId")
  private String appleAdvertisingId;

  /**
   * The three notification settings are strings, not booleans, so the server receives whatever
   * text the caller passes.
   */
  @SerializedName("newNotifications")
  private String newNotifications;

  @SerializedName("expiringNotifications")
  private String expiringNotifications;

  @SerializedName("nearbyNotifications")
  private String nearbyNotifications;

  @SerializedName("timeZone")
  private String timeZone;

  @SerializedName("status")
  private String status;

  @SerializedName("notes")
  private String notes;

  /**
   * Gives the final deviceOS field its only assigned value.
   */
  public InstallationInformationModel() {
    deviceOS = "Android";
  }


  public void setInstallationId(String installationId) {
    this.installationId = installationId;
  }

  public void setPushRegistrationId(String pushRegistrationId) {
    this.pushRegistrationId = pushRegistrationId;
  }

  public void setDeviceOSVersion(String deviceOSVersion) {
    this.deviceOSVersion = deviceOSVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setApiVersion(int apiVersion) {
    this.apiVersion = apiVersion;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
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

  public void setAndroidDeviceId(String androidDeviceId) {
    this.androidDeviceId = androidDeviceId;
  }

  public void setAndroidTelephonyDeviceId(String androidTelephonyDeviceId) {
    this.androidTelephonyDeviceId = androidTelephonyDeviceId;
  }

  public void setAndroidSdkVersion(int androidSdkVersion) {
    this.androidSdkVersion = androidSdkVersion;
  }

  public void setAppleAdvertisingId(String appleAdvertisingId) {
    this.appleAdvertisingId = appleAdvertisingId;
  }

  public void setNewNotifications(String newNotifications) {
    this.newNotifications = newNotifications;
  }

  public void setExpiringNotifications(String expiringNotifications) {
    this.expiringNotifications = expiringNotifications;
  }

  public void setNearbyNotifications(String nearbyNotifications) {
    this.nearbyNotifications = nearbyNotifications;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }
}
