/*
 * Turns a configuration JSON object into a ConfigData by reading optional "params", "publisher",
 * "site" and "services" sections, so any key that is absent leaves that ConfigData field at its
 * default. The request queue size is not stored in ConfigData but pushed straight into the
 * RequestQueueManager singleton. Every service URL passes through withHttpsScheme, which adds
 * "https:" to values that lack an http or https scheme. An exception outside the queue-size block
 * makes parse return null instead of a partly filled object.
 */
package com.tornerix.androidsdk.a;

import android.util.Log;
import android.webkit.URLUtil;

import com.tornerix.androidsdk.aggregator.RequestQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    private static final String logTag = ConfigParser.class.getSimpleName();

    public static ConfigData parse(JSONObject config) {
        ConfigData configData = new ConfigData();
        try {
            if (config.has("params")) {
                if (config.getJSONObject("params").has("android_request_queue_size_kb")) {
                    try {
                        // The inner try means a value that cannot be read as an int only logs and
                        // keeps the current queue size, and parsing goes on with the remaining
                        // keys.
                        RequestQueueManager.getInstance().setRequestQueueSizeKb(config.getJSONObject("params").getInt("android_request_queue_size_kb"));
                    } catch (Exception e) {
                        Log.i(logTag, "Did not receive android_request_queue_size_kb. Using size(KB): " + RequestQueueManager.getInstance().getRequestQueueSizeKb());
                    }
                }
                if (config.getJSONObject("params").has("enable_config_polling")) {
                    // Boolean.valueOf on the value's text gives true only for "true" in any letter
                    // case, so 1 or "yes" both give false.
                    configData.pollingEnabled = Boolean.valueOf(config.getJSONObject("params").get("enable_config_polling").toString());
                }

                if (config.getJSONObject("params").has("consent_active")) {
                    configData.consentActive = Boolean.valueOf(config.getJSONObject("params").get("consent_active").toString());
                }
            }
            // Checking "publisher" before reading "uuid" avoids an exception when the section is
            // missing; if "publisher" is present but not an object, getJSONObject throws and parse
            // returns null.
            if (config.has("publisher") && config.getJSONObject("publisher").has("uuid")) {
                configData.publisherUuid = config.getJSONObject("publisher").getString("uuid");
            }
            if (config.has("site") && config.getJSONObject("site").has("name")) {
                configData.siteName = config.getJSONObject("site").getString("name");
            }
            if (config.has("services")) {
                JSONObject servicesObj = config.getJSONObject("services");
                if (servicesObj.has("event")) {
                    configData.eventUrl = withHttpsScheme(servicesObj.getString("event"));
                }
                if (servicesObj.has("pixel")) {
                    configData.pixelUrl = withHttpsScheme(servicesObj.getString("pixel"));
                }
                if (servicesObj.has("userdata")) {
                    configData.userDataUrl = withHttpsScheme(servicesObj.getString("userdata"));
                }
                if (servicesObj.has("optout")) {
                    configData.optOutUrl = withHttpsScheme(servicesObj.getString("optout"));
                }
                if (servicesObj.has("transaction")){
                    configData.transactionUrl = withHttpsScheme(servicesObj.getString("transaction"));
                }
                if (servicesObj.has("consent_set")){
                    configData.consentSetUrl =  withHttpsScheme(servicesObj.getString("consent_set"));
                }
                if (servicesObj.has("consent_get")){
                    configData.consentGetUrl =  withHttpsScheme(servicesObj.getString("consent_get"));
                }
                if (servicesObj.has("remove")){
                    configData.removeUrl =  withHttpsScheme(servicesObj.getString("remove"));
                }
                if (servicesObj.has("portability")){
                    configData.portabilityUrl =  withHttpsScheme(servicesObj.getString("portability"));
                }

            }
            // The object is returned only after every section has been read, so callers never get
            // a partly parsed config from the catch paths below.
            return configData;
        } catch (JSONException e) {
            Log.e(logTag, "Krux Config parse error" + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e);
        }
        return null;
    }

    private static String withHttpsScheme(String url) {
        if(url != null && !URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)){
            url = "https:" + url;
        }
        return url;
    }

}
