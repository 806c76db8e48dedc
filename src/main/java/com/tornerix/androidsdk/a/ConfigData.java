package com.tornerix.androidsdk.a;

/**
 * The settings ConfigParser reads from the remote config; absent keys keep these defaults.
 */
public class ConfigData {
    /**
     * Until set, the flags are false and the strings null.
     */
    public boolean pollingEnabled;
    public boolean consentActive;
    public String publisherUuid;
    public String siteName;
    public String eventUrl;
    public String pixelUrl;
    public String userDataUrl;
    public String optOutUrl;
    public String transactionUrl;
    public String consentSetUrl;
    public String consentGetUrl;
    public String removeUrl;
    public String portabilityUrl;
}
