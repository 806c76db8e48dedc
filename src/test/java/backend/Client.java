/*
 * A minimal HTTP client for the tests. It sends each request to the base URL plus a path, adds
 * session and installation headers when they are set, and parses the reply as JSON. get, post, put
 * and delete all go through call, which goes through raw. raw opens the connection, writes the
 * body, asserts a 200 status and reads every byte. The session and installation fields are mutable
 * state that tests set directly or that login fills, and contentType keeps the type of the last
 * reply.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** A tiny HTTP client for the backend stand-in tests; sends the app's session and installation headers. */
final class Client {
    final String base;
    /**
     * Sent as the session header only when non-null. login replaces it, and tests set it to null
     * to make anonymous requests.
     */
    String session;
    String installation;
    /**
     * Overwritten by every raw call, so read it straight after the request whose content type
     * matters.
     */
    String contentType;

    Client(String base) {
        this.base = base;
    }

    JsonObject get(String path) throws IOException {
        // Casting to an object fails for array or null replies, so callers expecting those use
        // call instead.
        return call("GET", path, null).getAsJsonObject();
    }

    JsonObject post(String path, Object body) throws IOException {
        return call("POST", path, body).getAsJsonObject();
    }

    JsonObject put(String path, Object body) throws IOException {
        return call("PUT", path, body).getAsJsonObject();
    }

    JsonObject delete(String path) throws IOException {
        return call("DELETE", path, null).getAsJsonObject();
    }

    /** Path is appended to the base URL as the app does (no separator), so "/v1/.." gives "api//v1/..". */
    JsonElement call(String method, String path, Object body) throws IOException {
        return JsonParser.parseString(new String(raw(method, path, body), StandardCharsets.UTF_8));
    }

    byte[] raw(String method, String path, Object body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) c.setRequestProperty("CalvaFen-SessionId", session);
        if (installation != null) c.setRequestProperty("CalvaFen-InstallationID", installation);
        c.setRequestProperty("Authorization", "Basic bG9jYWw=");
        if (body != null) {
            // A String body is sent as ready-made form data. Any other object is written as JSON
            // through J.GSON.toJson.
            boolean form = body instanceof String;
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", form ? "application/x-www-form-urlencoded" : "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write((form ? (String) body : J.GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, so refusals are checked through error fields
        // carried in 200 replies.
        assertEquals("HTTP status of " + method + " " + path, 200, c.getResponseCode());
        contentType = c.getContentType();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports end of stream, then answers the whole body
            // as bytes.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Signs in with v1 login and keeps the session token; answers the login response. */
    JsonObject login(String email, String password) throws IOException {
        JsonObject r = post("v1/customer/login", J.obj("credentials", J.obj("userId", email, "userIdType", "EMAIL",
                "password", password), "includeProfile", true, "includeCart", true, "psDevice", J.obj("deviceOS", "ANDROID")));
        // Replaces the session on every login, including a refused one, so later requests carry
        // whatever the latest reply held.
        session = J.str(r, "sessionId");
        return r;
    }
}
