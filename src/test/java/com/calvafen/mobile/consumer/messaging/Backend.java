/*
 * Sends a GET to the configured backend URL with a path appended and parses the reply as a JSON
 * object. When the app holds a session token, the request carries it in the session header, so
 * tests see the same server data as the signed-in app.
 */
package com.calvafen.mobile.consumer.messaging;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads what the backend stand-in holds, as a second client signed in with the app's session. */
final class Backend {
    private Backend() {
    }

    static JsonObject get(String path) throws Exception {
        // The path is appended with no separator, so the caller's path must match the form of the
        // configured URL.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND) + path).openConnection();
        if (SessionCache.getToken().isPresent()) c.setRequestProperty("CalvaFen-SessionId", SessionCache.getToken().get());
        // An error status makes getInputStream throw and fails the calling test;
        // try-with-resources closes the reader.
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
