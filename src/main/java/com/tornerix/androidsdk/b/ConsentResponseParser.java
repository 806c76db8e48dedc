/*
 * Builds a ConsentResponse from a consent API reply, taking "status" from the top level and every
 * other field from a "body" object that must be present. Without "body" the result is null, and a
 * JSON or other exception also yields null rather than a partial object. Settings are copied as
 * integers, and the "dc" setting is also copied into dataCollection.
 */
package com.tornerix.androidsdk.b;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the consent repsonse from the consent api
 */
public class ConsentResponseParser {

    private static final String logTag = ConsentResponseParser.class.getSimpleName();

    public static ConsentResponse parse(JSONObject responseObject) {
        try {
            ConsentResponse response = new ConsentResponse();

            if (responseObject.has("status")) {
                response.status = responseObject.getInt("status");
            }

            // A missing "body" leaves this null, which sends control to the malformed-response
            // branch even when "status" was read.
            JSONObject body = responseObject.has("body") ? responseObject.getJSONObject("body") : null;

            if (body != null) {
                if (body.has("code")) {
                    response.code = body.getString("code");
                }

                if (body.has("timestamp")) {
                    // Because timestamp is a primitive long, it stays 0 when the key is absent.
                    response.timestamp = body.getLong("timestamp");
                }

                if (body.has("request_id")) {
                    response.requestId = body.getString("request_id");
                }
                if (body.has("pr")) {
                    response.processingRequest = body.getString("pr");
                }

                if (body.has("source")) {
                    response.source = body.getString("source");
                }

                if (body.has("settings")) {
                    JSONObject settings = body.getJSONObject("settings");
                    // org.json's keys() returns a raw Iterator, which is why each key is cast to
                    // String below.
                    Iterator iterator = settings.keys();
                    Map<String, Integer> settingsMap = new HashMap<>();
                    String key;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        // A setting that cannot be read as an int throws JSONException, which
                        // abandons the whole parse and returns null.
                        settingsMap.put(key, settings.getInt(key));
                    }
                    // This replaces the default empty map; a "settings" object with no keys leaves
                    // the map empty and dataCollection null.
                    response.settings = settingsMap;

                    if (!settingsMap.isEmpty() && settingsMap.containsKey("dc")) {
                        try{
                            // For example, settings {"dc":1,"ac":0} give a map of two entries and
                            // dataCollection 1.
                            response.dataCollection = settingsMap.get("dc");
                        } catch (NumberFormatException ne){
                            Log.e(ConsentResponse.logTag, "could not set value for data collection: "+ ne.getMessage());
                        } catch (Exception e) {
                            Log.e(ConsentResponse.logTag, "could not set value for data collection: "+ e.getMessage());
                        }

                    }
                }

                if (body.has("errors")) {
                    JSONObject errors = body.getJSONObject("errors");
                    Iterator iterator = errors.keys();
                    Map<String, String> errorsMap = new HashMap<>();
                    String key;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        // getString turns non-string values into text, so an error value of 5 is
                        // stored as "5".
                        errorsMap.put(key, errors.getString(key));
                    }
                    response.errors = errorsMap;
                }

                if (body.has("dt")) {
                    response.dataType = body.getString("dt");
                }

                if (body.has("idt")) {
                    response.identityType = body.getString("idt");
                }
                if (body.has("idv")) {
                    response.identityValue = body.getString("idv");
                }
                if (body.has("bk")) {
                    response.bucket = body.getString("bk");
                }

            } else {
                // A reply carrying only "status" and no "body" is treated as malformed here.
                Log.w(logTag, "Malformed consent response");
                return null;
            }
            return response;
        } catch (JSONException e) {
            Log.e(logTag, "Consent parse error" + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception in parsing consent response: " + e);
        }
        return null;
    }
}
