// Local stand-in for the app's backend server: mobile config, layouts, device registration, app
// settings, update checks, stores, locales, geofences, notification acks, feedback, message inbox,
// subscriptions, conversations, quiz responses, style profile, live chat and the braintree page.
package backend;

import backend.Data.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Raw;
import backend.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Registers HTTP routes on the server that answer the app's engagement calls. The handlers read
 * seed data from Data and change either Data's own maps and accounts or a State object created
 * once per register call, which holds per-installation inboxes, per-owner subscriptions, geofence
 * alert times and live chats. An inbox is created on first use and filled with the seeded
 * messages, while conversations live on the Account, and each customer message there gets an
 * automatic stylist reply. Chat records carry a strictly increasing ServerTime, and person wakes
 * waiting threads with d.notifyAll, which Java allows only while the caller holds d's monitor. The
 * stream handler, registered with onUnlocked, locks d itself and waits on it until newer records
 * arrive, the chat closes or its wait of at most 30 seconds ends.
 */
final class Engagement {
    private Engagement() {
    }

    // state that only these endpoints use, one per server instance
    private static final class State {
        final Map<String, LinkedHashMap<String, JsonObject>> inbox = new HashMap<>();   // installation -> messages
        final Map<String, Set<String>> subscriptions = new HashMap<>();                 // owner -> campaign ids
        final Map<String, Long> fenceAlerts = new HashMap<>();                          // installation|fence -> time
        final Map<String, JsonObject> chats = new HashMap<>();                          // chat id -> chat
    }

    static void register(StandInServer s, Data d) {
        State st = new State();
        s.on("GET", "activemobileconfig", r -> config(d, r));
        // GET v1/layout/{layoutId} -> {LayoutID, LayoutName, LayoutJSON, LayoutOptions, LastUpdateDate, LayoutExpanded}
        s.on("GET", "v1/layout/{id}", r -> layoutOrError(d, r.var("id")));
        s.on("GET", "layout", r -> layoutOrError(d, r.q("layoutID") != null ? r.q("layoutID") : r.q("id")));
        s.on("POST", "device", r -> {
            JsonObject b = r.body();
            String id = J.str(b, "InstallationID");
            if (id == null || !d.devices.containsKey(id)) id = "INST-" + UUID.randomUUID();
            JsonObject device = b.deepCopy();
            device.addProperty("InstallationID", id);
            device.addProperty("RegisteredAt", System.currentTimeMillis());
            d.devices.put(id, device);
            return J.obj("InstallationID", id);
        });
        s.on("POST", "appsettings", r -> {
            JsonObject b = r.body();
            JsonObject device = d.devices.get(J.str(b, "InstallationID"));
            if (device == null) throw new ApiError("INSTALLATION_NOT_FOUND", "Register the device first");
            for (String k : new String[]{"NewNotifications", "NearbyNotifications", "ExpiringNotifications"}) {
                if (b.has(k)) device.add(k, b.get(k));
            }
            return J.obj("InstallationID", J.str(device, "InstallationID"), "NewNotifications", device.get("NewNotifications"),
                    "NearbyNotifications", device.get("NearbyNotifications"), "ExpiringNotifications", device.get("ExpiringNotifications"));
        });
        s.on("POST", "checkupdates", r -> {
            JsonObject b = r.body();
            List<JsonObject> changed = new ArrayList<>();
            for (JsonElement e : J.a(b, "Layouts")) {
                JsonObject l = layout(d, J.str(e.getAsJsonObject(), "LayoutID"));
                if (l != null && l.get("LastUpdateDate").getAsLong() > J.d(e.getAsJsonObject(), "LastUpdateDate")) changed.add(l);
            }
            JsonObject v = d.seed.getAsJsonObject("merchant").getAsJsonObject("appVersion");
            String mine = J.str(J.o(b, "AppInfo"), "Version");
            JsonObject info = J.obj("Version", J.str(v, "latest"), "Platform", "ANDROID");
            if (mine != null && compareVersions(mine, J.str(v, "minimum")) < 0) info.addProperty("UpdateType", "FORCED");
            else if (mine != null && compareVersions(mine, J.str(v, "latest")) < 0) info.addProperty("UpdateType", "MAJOR");
            return J.obj("Layouts", changed, "AppInfo", info);
        });

        s.on("GET", "cityautocomplete", r -> {
            String prefix = r.q("prefix") == null ? "" : r.q("prefix").trim().toLowerCase(Locale.US);
            Set<String> out = new LinkedHashSet<>();
            for (JsonObject c : places(d)) {
                if (J.str(c, "name").toLowerCase(Locale.US).startsWith(prefix)) out.add(J.str(c, "name") + ", " + J.str(c, "state"));
            }
            List<String> list = new ArrayList<>(out);
            return J.obj("Cities", list.subList(0, Math.min(list.size(), Math.max(1, r.qi("limit", 10)))));
        });
        s.on("GET", "storesearch", r -> stores(d, r, false));
        s.on("GET", "v1/store", r -> stores(d, r, true));
        s.on("GET", "v1/merchant/locales", r -> {
            List<JsonObject> regions = new ArrayList<>();
            for (JsonElement e : J.a(d.seed, "locales")) {
                JsonObject x = e.getAsJsonObject();
                List<JsonObject> locales = new ArrayList<>();
                for (JsonElement l : J.a(x, "locales")) {
                    JsonArray t = l.getAsJsonArray();
                    locales.add(J.obj("localeKey", t.get(0).getAsString(), "locale", t.get(1).getAsString(), "localeText", t.get(2).getAsString()));
                }
                regions.add(J.obj("region", J.str(x, "region"), "imageUrl", d.img(J.str(x, "color"), 96, 64),
                        "regionText", J.str(x, "regionText"), "localesSupported", locales));
            }
            return J.obj("regions", regions);
        });

        // Store geofences: every store is a geofence "GF-<storeId>"
        s.on("GET", "v1/geofence", r -> {
            double lat = parse(r.q("latitude")), lng = parse(r.q("longitude"));
            List<JsonObject> fences = new ArrayList<>();
            for (JsonObject store : d.stores.values()) {
                double km = km(lat, lng, J.d(store, "latitude"), J.d(store, "longitude"));
                fences.add(J.obj("id", "GF-" + J.str(store, "id"), "storeId", J.str(store, "id"), "name", J.str(store, "name"),
                        "latitude", J.d(store, "latitude"), "longitude", J.d(store, "longitude"), "radius", 250, "radiusInMeters", 250,
                        "distance", round1(km), "distanceInKilometers", round1(km)));
            }
            fences.sort(Comparator.comparingDouble(f -> J.d(f, "distance")));
            return J.obj("geofences", fences.subList(0, Math.min(fences.size(), Math.max(1, r.qi("count", 20)))));
        });
        s.on("GET", "v1/geofence/{id}/action", r -> {
            String storeId = r.var("id").replaceFirst("^GF-", "");
            JsonObject store = d.stores.get(storeId);
            if (store == null) throw new ApiError("GEOFENCE_NOT_FOUND", "No geofence " + r.var("id"));
            String inst = r.q("installationId");
            String key = inst + "|" + storeId;
            Long last = st.fenceAlerts.get(key);
            long now = System.currentTimeMillis();
            if (J.str(store, "geofenceMessage") == null || last != null && now - last < 20 * 60_000L) return J.obj("actionType", "NONE");
            st.fenceAlerts.put(key, now);
            JsonObject n = J.obj("id", d.next("GEO"), "campaignId", "GEO-" + storeId, "title", J.str(store, "name"),
                    "message", J.str(store, "geofenceMessage"), "deepLink", "calvafen://storesearch?location=" + J.str(store, "postalCode"),
                    "smallImageIcon", d.img("2f4f3a", 64, 64), "status", "UNREAD");
            n.addProperty("notificationId", J.str(n, "id"));
            if (inst != null) inbox(d, st, inst).put(J.str(n, "notificationId"), n);
            return J.obj("actionType", "NOTIFICATION", "notification", n);
        });
        s.on("POST", "v1/campaign/{campaign}/notification/{id}/open", r -> {
            String inst = J.str(r.body(), "installationId");
            d.notificationOpens.add(J.obj("campaignId", r.var("campaign"), "notificationId", r.var("id"), "installationId", inst,
                    "at", System.currentTimeMillis()));
            // {id} is the pushed message's "id"
            for (JsonObject m : inst == null ? new ArrayList<JsonObject>() : inbox(d, st, inst).values()) {
                if (r.var("id").equals(J.str(m, "id")) || r.var("id").equals(J.str(m, "notificationId"))) m.addProperty("status", "READ");
            }
            return J.obj("status", "success");
        });
        s.on("POST", "opennotification", r -> {
            d.notificationOpens.add(r.body().deepCopy());
            return J.obj("status", "success");
        });
        s.on("POST", "v1/feedback", r -> {
            JsonObject b = r.body();
            if (J.str(b, "feedback", "message", "text") == null) throw new ApiError("INVALID_FEEDBACK", "Please write some feedback");
            JsonObject f = b.deepCopy();
            f.addProperty("receivedAt", System.currentTimeMillis());
            d.feedback.add(f);
            return J.obj("email", J.str(b, "email"), "feedbackStored", true);
        });

        s.on("GET", "v1/messages", r -> {
            String inst = installation(r);
            List<JsonObject> list = new ArrayList<>(inbox(d, st, inst).values());
            java.util.Collections.reverse(list);
            int unread = 0;
            for (JsonObject m : list) if (!"READ".equals(J.str(m, "status"))) unread++;
            return J.obj("unreadCount", unread, "messageList", list);
        });
        s.on("POST", "v1/message/status", r -> {
            JsonObject b = r.body();
            String status = J.str(b, "status");
            if (status == null || !status.matches("SENT|UNREAD|READ")) throw new ApiError("INVALID_STATUS", "Unknown status " + status);
            JsonObject m = inbox(d, st, installation(r)).get(J.str(b, "notificationId"));
            if (m == null) throw new ApiError("MESSAGE_NOT_FOUND", "No message " + J.str(b, "notificationId"));
            m.addProperty("status", status);
            return J.obj("status", "success");
        });
        s.on("DELETE", "v1/message", r -> {
            Map<String, JsonObject> box = inbox(d, st, installation(r));
            int n = 0;
            for (String id : (r.q("notificationId") == null ? "" : r.q("notificationId")).split(",")) {
                if (!id.trim().isEmpty() && box.remove(id.trim()) != null) n++;
            }
            if (n == 0) throw new ApiError("MESSAGE_NOT_FOUND", "No such messages");
            return J.obj("status", "success", "deleted", n);
        });
        s.on("POST", "v2/notification/subscription/register", r -> {
            String campaign = J.str(r.body(), "campaignId");
            if (campaign == null) throw new ApiError("INVALID_REQUEST", "campaignId is required");
            st.subscriptions.computeIfAbsent(owner(d, r), k -> new LinkedHashSet<>()).add(campaign);
            String v = d.resolve(campaign);
            String what = v != null ? J.str(d.variants.get(v), "Title") : d.promotions.containsKey(campaign)
                    ? J.str(d.promotions.get(campaign), "Title") : "this";
            return J.obj("displayMessage", "We'll let you know about " + what + ".");
        });
        s.on("GET", "v2/notification/subscription", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String c : st.subscriptions.getOrDefault(owner(d, r), new LinkedHashSet<String>())) out.add(J.obj("campaignId", c));
            return J.obj("subscriptions", out);
        });

        s.on("GET", "v1/personalization/conversations", r -> {
            Account a = convOwner(d, r);
            List<JsonObject> list = new ArrayList<>();
            int unread = 0;
            for (int i = a.conversations.size() - 1; i >= 0; i--) {
                JsonObject c = conversationJson(a.conversations.get(i));
                unread += J.i(c, "unreadCount", 0);
                list.add(c);
            }
            return J.obj("conversations", list, "unreadCount", unread);
        });
        s.on("GET", "v1/personalization/conversations/{id}/getMessages", r -> {
            // newest first, as the app's chat list adds them (index 0 is the bottom row)
            JsonArray newestFirst = new JsonArray();
            for (JsonElement m : conversation(convOwner(d, r), r.var("id")).getAsJsonArray("messages")) newestFirst.add(m);
            for (int i = 0, j = newestFirst.size() - 1; i < j; i++, j--) {
                JsonElement t = newestFirst.get(i);
                newestFirst.set(i, newestFirst.get(j));
                newestFirst.set(j, t);
            }
            return J.obj("messages", newestFirst);
        });
        s.on("PUT|POST", "v1/personalization/conversations/read", r -> {
            JsonObject c = conversation(convOwner(d, r), r.param("conversationId"));
            c.addProperty("readCount", c.getAsJsonArray("messages").size());
            return JsonNull.INSTANCE;
        });
        s.on("POST", "v1/personalization/conversations/addMessage", r -> {
            Account a = convOwner(d, r);
            JsonObject c = conversation(a, J.str(r.body(), "conversationId"));
            String text = J.str(r.body(), "text");
            if (text == null) throw new ApiError("INVALID_MESSAGE", "The message is empty");
            if (J.d(c, "expirationDate") < System.currentTimeMillis()) throw new ApiError("CONVERSATION_EXPIRED", "This conversation has ended");
            JsonObject mine = addMessage(d, a, c, false, text, null, System.currentTimeMillis());
            stylistReply(d, a, c, text);
            return mine;
        });
        s.on("POST", "v1/personalization/conversations/styleRequest", r -> {
            Account a = convOwner(d, r);
            JsonObject b = r.body();
            String text = J.str(b, "text");
            if (text == null) throw new ApiError("INVALID_MESSAGE", "Tell us what you are looking for");
            JsonObject c = newConversation(d, a, text, J.a(b, "outfits"), System.currentTimeMillis());
            addMessage(d, a, c, false, text, null, System.currentTimeMillis());
            StringBuilder wanted = new StringBuilder(text);
            for (JsonElement e : J.a(b, "outfits")) wanted.append(' ').append(e.getAsString());
            stylistReply(d, a, c, wanted.toString());
            return conversationJson(c);
        });
        s.on("GET", "v1/personalization/quizResponse", r -> {
            // the app sends no session here: the customer id names the account
            Account a = d.session(r) != null ? d.session(r) : d.accounts.get(r.q("customerId"));
            if (a == null) throw new ApiError("CUSTOMER_NOT_FOUND", "No customer " + r.q("customerId"));
            checkSelf(a, r.q("customerId"));
            JsonObject saved = a.quiz.get(r.q("quizId"));
            return saved != null ? saved : J.obj("customerId", a.id, "quizId", r.q("quizId"), "response", new JsonArray());
        });
        s.on("POST|PUT", "v1/personalization/quizResponse", r -> {
            Account a = d.requireSession(r);
            JsonObject b = r.body();
            checkSelf(a, J.str(b, "customerId"));
            // kept under the quiz id sent; the startquiz and styleprofile links send an empty one
            String quizId = J.str(b, "quizId") == null ? "" : J.str(b, "quizId");
            for (JsonElement e : J.a(b, "response")) {
                // free-text answers (form fields) come as questions of their own, with no options,
                // and are kept as sent
                if (J.a(e.getAsJsonObject(), "answerMetadata").size() == 0) {
                    continue;
                }
                JsonObject q = question(d, J.str(e.getAsJsonObject(), "questionId"));
                for (JsonElement ans : J.a(e.getAsJsonObject(), "answerMetadata")) {
                    String id = J.str(ans.getAsJsonObject(), "answerId");
                    if (answerText(q, id) == null) throw new ApiError("INVALID_ANSWER", "Unknown answer " + id);
                }
            }
            JsonObject saved = J.obj("customerId", a.id, "quizId", quizId, "response", J.a(b, "response"));
            a.quiz.put(quizId, saved);
            return saved;
        });
        // Style profile (Retrofit, relative to the same base URL)
        s.on("GET", "consumers/me/styleprofile", r -> styleProfile(d, d.requireSession(r)));
        s.on("PUT|POST", "consumers/me/styleprofile", r -> {
            Account a = d.requireSession(r);
            JsonObject b = r.body();
            JsonObject profile = J.o(b, "style_profile");
            if (profile == null) throw new ApiError("INVALID_REQUEST", "style_profile is required");
            for (Map.Entry<String, JsonElement> e : profile.entrySet()) {
                if (e.getValue().isJsonObject() && !e.getValue().getAsJsonObject().has("selection")) {
                    throw new ApiError("INVALID_REQUEST", "Answer " + e.getKey() + " needs a selection");
                }
            }
            a.styleProfile = J.obj("style_profile", profile, "metadata", J.o(b, "metadata"));
            return styleProfile(d, a);
        });

        // Live chat. Paths (under the chat server URL = base + "chat/"):
        //   POST chat/{account}/visitor/start            form Name, Email, Question -> {Status, ChatID}
        //   POST chat/{account}/visitor/{chatId}/send    form Text                  -> {Status, MessageID}
        //   POST chat/{account}/visitor/{chatId}/end                                -> {Status}
        //   GET  chat/{account}/visitor/{chatId}/stream[?since=T][&wait=S]          -> JSON array of records newer than T
        // records: {Type:"visitor"|"operator"|"messages"|"closed", ServerTime, ChatID, PersonID, Name[, Created, Text, PersonType]};
        // "messages" records are chat lines, Created in UTC (yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
        s.on("POST", "chat/{account}/visitor/start", r -> {
            if (r.header("Authorization") == null) return J.obj("Status", "error", "Code", 401, "Message", "Missing authorization");
            JsonObject b = r.body();
            String id = d.next("CHAT");
            JsonObject chat = J.obj("ChatID", id, "Name", J.str(b, "Name", "name") == null ? "Guest" : J.str(b, "Name", "name"),
                    "Email", J.str(b, "Email", "email"), "records", new JsonArray(), "open", true);
            st.chats.put(id, chat);
            JsonObject chatSeed = d.seed.getAsJsonObject("chat");
            person(d, chat, "visitor", J.str(chat, "Name"));
            person(d, chat, "operator", J.str(chatSeed, "operator"));
            record(d, chat, "operator", J.str(chatSeed, "operator"), J.str(chatSeed, "greeting"));
            if (J.str(b, "Question") != null) visitorSays(d, chat, J.str(b, "Question"));
            return J.obj("Status", "success", "ChatID", id);
        });
        s.on("POST", "chat/{account}/visitor/{chat}/send", r -> {
            JsonObject chat = openChat(st, r);
            if (chat.has("Code")) return chat;
            String text = J.str(r.body(), "Text", "text", "Message");
            if (text == null) return J.obj("Status", "error", "Code", 400, "Message", "Text is required");
            return J.obj("Status", "success", "MessageID", visitorSays(d, chat, text));
        });
        s.on("POST", "chat/{account}/visitor/{chat}/end", r -> {
            JsonObject chat = openChat(st, r);
            if (chat.has("Code")) return chat;
            chat.addProperty("open", false);
            record(d, chat, "system", "System", "Chat ended");
            person(d, chat, "closed", "System");
            return J.obj("Status", "success");
        });
        s.onUnlocked("GET", "chat/{account}/visitor/{chat}/stream", r -> {
            long until = System.currentTimeMillis() + Math.max(0, Math.min(30, r.qi("wait", 20))) * 1000L;
            long since = r.q("since") == null ? 0 : Long.parseLong(r.q("since"));
            synchronized (d) {
                JsonObject chat = st.chats.get(r.var("chat"));
                if (chat == null) return J.obj("Status", "error", "Code", 404, "Message", "No chat " + r.var("chat"));
                JsonArray out = new JsonArray();
                while (true) {
                    for (JsonElement rec : chat.getAsJsonArray("records")) {
                        if (rec.getAsJsonObject().get("ServerTime").getAsLong() > since) out.add(rec);
                    }
                    if (out.size() > 0 || !J.b(chat, "open") || System.currentTimeMillis() >= until) return out;
                    d.wait(Math.max(1, until - System.currentTimeMillis()));
                }
            }
        });
        s.on("GET", "v1/webview/braintree/encrypt", r -> Raw.html("<html><head><script>\n"
                + "function braintreeEncrypt(key, value) {\n"
                + "  if (!key || !value) { return ''; }\n"
                + "  var out = '';\n"
                + "  for (var i = 0; i < value.length; i++) {\n"
                + "    out += String.fromCharCode(value.charCodeAt(i) ^ key.charCodeAt(i % key.length));\n"
                + "  }\n"
                + "  return '$bt4|local$' + btoa(out);\n"
                + "}\n</script></head><body></body></html>"));
    }

    // ---------------------------------------------------------------- config and layouts

    private static JsonObject config(Data d, Req r) {
        JsonObject mc = d.seed.getAsJsonObject("mobileConfig");
        String token = r.q("mobileConfigToken");
        if (token != null && !token.isEmpty() && !token.equals(J.str(mc, "id"))) {
            throw new ApiError("INVALID_MOBILE_CONFIG_TOKEN", "No mobile config for token " + token);
        }
        JsonObject settings = mc.getAsJsonObject("settings").deepCopy();
        settings.addProperty("HomeScreenLogoURL", d.url(J.str(settings, "HomeScreenLogoURL")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : J.a(mc, "tabs")) {
            JsonObject t = e.getAsJsonObject();
            rows.add(J.obj("LayoutID", J.str(t, "LayoutID"), "LayoutLabel", J.str(t, "LayoutLabel"), "Position", J.i(t, "Position", 0),
                    "DeepLink", J.str(t, "DeepLink"), "Visibility", "ALWAYS", "LayoutIconURL", J.str(t, "icon") == null ? null : d.img(J.str(t, "icon"), 64, 64),
                    "LayoutDetails", layout(d, J.str(t, "LayoutID"))));
        }
        JsonObject special = new JsonObject();
        for (Map.Entry<String, JsonElement> e : mc.getAsJsonObject("specialActions").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject().deepCopy();
            if (a.has("LayoutJSON") && !a.get("LayoutJSON").isJsonPrimitive()) a.addProperty("LayoutJSON", J.GSON.toJson(a.get("LayoutJSON")));
            special.add(e.getKey(), a);
        }
        return J.obj("MobileConfigID", J.str(mc, "id"), "MerchantID", d.merchantId,
                "DeviceOS", r.q("deviceOS") == null ? "ANDROID" : r.q("deviceOS"), "Currency", d.currency,
                "MobileConfigJSON", J.GSON.toJson(settings), "MobileConfigLayout", rows, "SpecialActions", special,
                "PdpLayoutJSON", mc.get("pdpLayout"), "LastUpdateDate", d.started);
    }

    private static JsonObject layoutOrError(Data d, String id) {
        JsonObject l = layout(d, id);
        if (l == null) throw new ApiError("LAYOUT_NOT_FOUND", "No layout " + id);
        return l;
    }

    /** A layout with its cells resolved: image refs made absolute, promotion tiles filled in. */
    static JsonObject layout(Data d, String id) {
        JsonObject l = id == null ? null : J.o(d.seed.getAsJsonObject("layouts"), id);
        if (l == null) return null;
        JsonArray cells = l.getAsJsonArray("cells").deepCopy();
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : cells) {
            if (J.o(e.getAsJsonObject(), "child") != null) children.add(J.o(e.getAsJsonObject(), "child"));
            for (JsonElement c : J.a(e.getAsJsonObject(), "children")) children.add(c.getAsJsonObject());
        }
        for (JsonObject child : children) {
            String promo = J.str(child, "promotionId");
            if (promo != null && d.promotions.containsKey(promo)) {
                child.add("promotion", d.promotions.get(promo));
                if (!child.has("imageURL")) child.addProperty("imageURL", J.str(d.promotions.get(promo), "ImageURL1"));
            }
            if (child.has("imageURL")) child.addProperty("fullImageUrl", d.url(J.str(child, "imageURL")));
        }
        // "updated" (epoch ms) marks a layout the merchant edited after the server started
        return J.obj("LayoutID", id, "LayoutName", J.str(l, "name"), "LayoutJSON", J.GSON.toJson(cells),
                "LayoutOptions", J.GSON.toJson(l.get("options")), "LastUpdateDate", l.has("updated") ? l.get("updated").getAsLong() : d.started,
                "LayoutExpanded", false);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------- stores

    private static List<JsonObject> places(Data d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.a(d.seed, "cities")) out.add(e.getAsJsonObject());
        for (JsonObject s : d.stores.values()) {
            out.add(J.obj("name", J.str(s, "city"), "state", J.str(s, "state"), "postalCode", J.str(s, "postalCode"),
                    "latitude", J.d(s, "latitude"), "longitude", J.d(s, "longitude")));
        }
        return out;
    }

    /** Store search: stores ordered by distance (km) from a geocoded place or from lat/long. */
    private static JsonObject stores(Data d, Req r, boolean withProduct) {
        double lat, lng;
        String label;
        if (r.q("lat") != null && r.q("long") != null) {
            lat = parse(r.q("lat"));
            lng = parse(r.q("long"));
            label = r.q("lat") + "," + r.q("long");
        } else {
            String where = r.q("location") == null ? "" : r.q("location").trim().toLowerCase(Locale.US);
            if (where.isEmpty()) throw new ApiError("INVALID_REQUEST", "location or lat/long is required");
            JsonObject hit = null;
            for (JsonObject p : places(d)) {
                String name = J.str(p, "name").toLowerCase(Locale.US), zip = J.str(p, "postalCode");
                if (where.equals(zip) || where.startsWith(name) || name.startsWith(where)) {
                    hit = p;
                    break;
                }
            }
            if (hit == null && where.matches("\\d{5}")) {
                for (JsonObject p : places(d)) if (J.str(p, "postalCode").startsWith(where.substring(0, 3))) hit = hit == null ? p : hit;
            }
            if (hit == null) throw new ApiError("LOCATION_NOT_FOUND", "We could not find " + r.q("location"));
            lat = J.d(hit, "latitude");
            lng = J.d(hit, "longitude");
            label = J.str(hit, "name") + ", " + J.str(hit, "state");
        }
        String product = withProduct ? d.resolve(r.q("productId")) : null;
        if (withProduct && product == null) throw Catalog.notFound(r.q("productId"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : d.stores.values()) {
            double km = km(lat, lng, J.d(s, "latitude"), J.d(s, "longitude"));
            if (km <= 250) found.add(storeJson(d, s, round1(km / 1.609344))); // the app shows miles
        }
        found.sort(Comparator.comparingDouble(x -> J.d(x, "distance")));
        JsonObject where = J.obj("latitude", lat, "longitude", lng, "name", label);
        if (!withProduct) return J.obj("QueryLocation", where, "Stores", found);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject s : found) {
            boolean in = Catalog.stocked(d, J.str(s, "storeId"), product);
            if (!in && "true".equals(r.q("shiptostoreonly"))) continue;
            entries.add(J.obj("store", s, "inventoryCode", in ? "IN_STOCK" : "OUT_OF_STOCK", "inventoryText", in ? "In stock" : "Not in this store"));
        }
        return J.obj("queryLocation", where, "stores", entries, "productId", product);
    }

    private static JsonObject storeJson(Data d, JsonObject s, double distance) {
        List<JsonObject> hours = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            hours.add(J.obj("day", String.valueOf(day), "open", J.str(s, "open"),
                    "close", day == Calendar.SUNDAY ? J.str(s, "sundayClose") : J.str(s, "close")));
        }
        StringBuilder events = new StringBuilder();
        for (JsonObject e : d.events.values()) if (J.str(s, "id").equals(J.str(e, "store"))) events.append(J.str(e, "name"));
        return J.obj("storeId", J.str(s, "id"), "name", J.str(s, "name"), "addressLine1", J.str(s, "addressLine1"),
                "city", J.str(s, "city"), "state", J.str(s, "state"), "postalCode", J.str(s, "postalCode"),
                "countryCode", J.str(s, "countryCode"), "phone", J.str(s, "phone"), "mainPhone", J.str(s, "phone"),
                "homePage", d.base + "web/store/" + J.str(s, "id"), "latitude", J.d(s, "latitude"), "longitude", J.d(s, "longitude"),
                "distance", distance, "hours", hours, "StoreEvents", events.length() == 0 ? null : events.toString());
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            throw new ApiError("INVALID_REQUEST", "Invalid coordinate " + v);
        }
    }

    // ---------------------------------------------------------------- inbox, subscriptions

    private static String installation(Req r) {
        String inst = r.param("installationId");
        if (inst == null || inst.equals("null")) inst = r.header("CalvaFen-InstallationID");
        if (inst == null) throw new ApiError("INSTALLATION_REQUIRED", "installationId is required");
        return inst;
    }

    /** The inbox of an installation; a new one starts with the seeded campaign messages. */
    private static LinkedHashMap<String, JsonObject> inbox(Data d, State st, String inst) {
        return st.inbox.computeIfAbsent(inst, k -> {
            LinkedHashMap<String, JsonObject> box = new LinkedHashMap<>();
            for (JsonElement e : J.a(d.seed, "inbox")) {
                JsonObject m = e.getAsJsonObject();
                String id = d.next("N");
                box.put(id, J.obj("id", J.str(m, "id"), "notificationId", id, "campaignId", J.str(m, "campaignId"),
                        "title", J.str(m, "title"), "subTitle", J.str(m, "subTitle"), "message", J.str(m, "message"),
                        "deepLink", J.str(m, "deepLink"), "deepLinkLabel", "Open", "smallImageIcon", d.img(J.str(m, "color"), 64, 64),
                        "largeImageUrl", d.img(J.str(m, "color"), 800, 400), "attachmentUrl", d.img(J.str(m, "color"), 800, 400), "status", "UNREAD",
                        "actions", J.arr(J.obj("text", "Open", "deepLink", J.str(m, "deepLink")))));
            }
            return box;
        });
    }

    private static String owner(Data d, Req r) {
        Account a = d.session(r);
        if (a != null) return a.id;
        String inst = r.header("CalvaFen-InstallationID");
        if (inst == null) throw new ApiError("INSTALLATION_REQUIRED", "Sign in or register the device first");
        return inst;
    }

    // ---------------------------------------------------------------- conversations

    private static Account convOwner(Data d, Req r) {
        Account a = d.requireSession(r);
        checkSelf(a, r.param("customerEmailId"));
        return a;
    }

    private static void checkSelf(Account a, String id) {
        if (id != null && !id.isEmpty() && !id.equals(a.id) && !id.equalsIgnoreCase(a.email) && !id.equals(a.loyaltyId)) {
            throw new ApiError("ACCESS_DENIED", "This session belongs to another customer");
        }
    }

    static void seedConversations(Data d, Account a, JsonArray seeds) {
        long now = System.currentTimeMillis();
        for (JsonElement e : seeds) {
            JsonObject s = e.getAsJsonObject();
            JsonArray msgs = J.a(s, "messages");
            long first = now - J.i(msgs.get(0).getAsJsonObject(), "minutesAgo", 0) * 60_000L;
            JsonObject c = newConversation(d, a, J.str(s, "request"), new JsonArray(), first);
            for (JsonElement m : msgs) {
                JsonObject x = m.getAsJsonObject();
                List<String> items = new ArrayList<>();
                for (JsonElement p : J.a(x, "products")) items.add(p.getAsString());
                addMessage(d, a, c, J.b(x, "stylist"), J.str(x, "text"), items, now - J.i(x, "minutesAgo", 0) * 60_000L);
            }
        }
    }

    private static JsonObject newConversation(Data d, Account a, String text, JsonArray outfits, long when) {
        JsonObject stylist = d.seed.getAsJsonObject("stylist");
        JsonObject c = J.obj("conversationId", d.next("CV"), "text", text, "userProfileImage", d.img(J.str(stylist, "color"), 96, 96),
                "userProfileLink", d.base + "web/stylist/" + J.str(stylist, "id"), "expirationDate", when + 14 * Data.DAY,
                "modifiedOn", when, "outfits", outfits, "image", d.img(J.str(stylist, "color"), 96, 96),
                "messages", new JsonArray(), "readCount", 0);
        a.conversations.add(c);
        return c;
    }

    private static JsonObject addMessage(Data d, Account a, JsonObject c, boolean fromStylist, String text, List<String> items, long when) {
        JsonObject stylist = d.seed.getAsJsonObject("stylist");
        List<JsonObject> attachments = new ArrayList<>();
        if (items != null) {
            for (String id : items) {
                JsonObject p = d.product(id);
                attachments.add(J.obj("sku", id, "title", J.str(p, "Title"), "image", J.str(p, "ImageURL"), "price", p.get("SalesPrice"),
                        "description", J.str(p, "Description"), "color", J.str(p, "Color")));
            }
        }
        JsonObject m = J.obj("conversationId", J.str(c, "conversationId"), "messageId", d.next("MSG"), "text", text,
                "createdOn", when, "isSender", !fromStylist, "senderId", fromStylist ? J.str(stylist, "id") : a.id,
                "senderProfileImage", fromStylist ? d.img(J.str(stylist, "color"), 96, 96) : d.img("3c3f44", 96, 96),
                "userProfileLink", J.str(c, "userProfileLink"));
        if (!attachments.isEmpty()) {
            m.addProperty("attachmentImage", J.str(attachments.get(0), "image"));
            m.addProperty("attachmentCaption", attachments.size() + " picks from " + J.str(stylist, "name"));
            m.add("attachmentItems", J.el(attachments));
        }
        c.getAsJsonArray("messages").add(m);
        c.addProperty("modifiedOn", when);
        if (!fromStylist) c.addProperty("readCount", c.getAsJsonArray("messages").size());
        return m;
    }

    /** The stand-in stylist answers with up to three catalogue picks matching the customer's words. */
    private static void stylistReply(Data d, Account a, JsonObject c, String text) {
        List<String> picks = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}]+")) if (w.length() > 3) words.add(w.endsWith("s") ? w.substring(0, w.length() - 1) : w);
        List<String> ranked = new ArrayList<>(d.styles.keySet());
        ranked.sort(Comparator.comparingInt(st -> -d.likes(st)));
        for (String st : ranked) {
            JsonObject p = d.styles.get(st);
            String hay = (J.str(p, "title") + " " + J.str(p, "description") + " " + J.str(p, "category")).toLowerCase(Locale.US);
            for (String w : words) {
                if (hay.contains(w) && picks.size() < 3 && !picks.contains(d.resolve(st))) picks.add(d.resolve(st));
            }
        }
        String name = J.str(d.seed.getAsJsonObject("stylist"), "name");
        String reply = picks.isEmpty() ? "Thanks! " + name + " will put some ideas together for you."
                : "Here are " + picks.size() + " ideas from " + name + ".";
        addMessage(d, a, c, true, reply, picks, System.currentTimeMillis() + 1);
    }

    private static JsonObject conversation(Account a, String id) {
        for (JsonObject c : a.conversations) if (J.str(c, "conversationId").equals(id)) return c;
        throw new ApiError("CONVERSATION_NOT_FOUND", "No conversation " + id);
    }

    private static JsonObject conversationJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("readCount");
        o.addProperty("unreadCount", c.getAsJsonArray("messages").size() - J.i(c, "readCount", 0));
        return o;
    }

    // ---------------------------------------------------------------- quiz and style profile

    private static JsonObject question(Data d, String id) {
        for (JsonElement e : J.a(d.seed.getAsJsonObject("quiz"), "questions")) {
            if (J.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new ApiError("INVALID_ANSWER", "Unknown question " + id);
    }

    private static String answerText(JsonObject q, String answerId) {
        for (JsonElement a : J.a(q, "answers")) if (a.getAsJsonArray().get(0).getAsString().equals(answerId)) return a.getAsJsonArray().get(1).getAsString();
        return null;
    }

    private static JsonObject styleProfile(Data d, Account a) {
        JsonObject metadata = new JsonObject();
        for (JsonElement e : J.a(d.seed.getAsJsonObject("quiz"), "questions")) {
            JsonArray answers = new JsonArray();
            for (JsonElement x : J.a(e.getAsJsonObject(), "answers")) {
                answers.add(J.obj("aId", x.getAsJsonArray().get(0).getAsString(), "aText", x.getAsJsonArray().get(1).getAsString(), "aImage", ""));
            }
            metadata.add(J.str(e.getAsJsonObject(), "id"), answers);
        }
        JsonObject sent = a.styleProfile == null ? null : J.o(a.styleProfile, "metadata");
        if (sent != null) for (Map.Entry<String, JsonElement> e : sent.entrySet()) metadata.add(e.getKey(), e.getValue());
        JsonObject profile = a.styleProfile == null ? new JsonObject() : J.o(a.styleProfile, "style_profile");
        return J.obj("results", J.obj("style_profile", profile, "metadata", metadata));
    }

    // ---------------------------------------------------------------- live chat

    private static JsonObject openChat(State st, Req r) {
        if (r.header("Authorization") == null) return J.obj("Status", "error", "Code", 401, "Message", "Missing authorization");
        JsonObject chat = st.chats.get(r.var("chat"));
        if (chat == null) return J.obj("Status", "error", "Code", 404, "Message", "No chat " + r.var("chat"));
        if (!J.b(chat, "open")) return J.obj("Status", "error", "Code", 410, "Message", "The chat has ended");
        return chat;
    }

    /** A chat line ("messages" record) said by a visitor, the operator or the system. */
    private static JsonObject record(Data d, JsonObject chat, String type, String name, String text) {
        JsonObject rec = person(d, chat, "messages", name);
        rec.addProperty("PersonID", "visitor".equals(type) ? 2 : 1);
        rec.addProperty("PersonType", type);
        rec.addProperty("Text", text);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        rec.addProperty("Created", utc.format(new Date()));
        return rec;
    }

    /** Appends a record of the given type, stamped with a ServerTime later than every earlier one. */
    private static JsonObject person(Data d, JsonObject chat, String type, String name) {
        JsonArray recs = chat.getAsJsonArray("records");
        long last = recs.size() == 0 ? 0 : recs.get(recs.size() - 1).getAsJsonObject().get("ServerTime").getAsLong();
        JsonObject rec = J.obj("Type", type, "ServerTime", Math.max(System.currentTimeMillis(), last + 1), "ChatID", J.str(chat, "ChatID"),
                "PersonID", "visitor".equals(type) ? 2 : 1, "Name", name);
        recs.add(rec);
        d.notifyAll();
        return rec;
    }

    /** Records a visitor line and the operator's answer: store hours, the latest order, catalogue matches or a hand-off. */
    private static long visitorSays(Data d, JsonObject chat, String text) {
        JsonObject mine = record(d, chat, "visitor", J.str(chat, "Name"), text);
        JsonObject seed = d.seed.getAsJsonObject("chat");
        String t = text.toLowerCase(Locale.US);
        String answer = null;
        if (t.contains("hour") || t.contains("open")) {
            StringBuilder b = new StringBuilder("Today's hours: ");
            boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            for (JsonObject s : d.stores.values()) {
                b.append(J.str(s, "name")).append(' ').append(J.str(s, "open")).append('-')
                        .append(sunday ? J.str(s, "sundayClose") : J.str(s, "close")).append("; ");
            }
            answer = b.toString().trim();
        } else if (t.contains("order")) {
            Account a = d.accountByEmail(J.str(chat, "Email"));
            if (a != null && !a.orders.isEmpty()) {
                JsonObject o = d.orders.get(a.orders.get(a.orders.size() - 1));
                answer = "Your order " + J.str(o, "orderId") + " from " + J.str(o, "creationDate") + " is: " + J.str(o, "orderStatusText") + ".";
            } else {
                answer = "I could not find an order for this chat's email address.";
            }
        } else {
            for (JsonObject p : d.styles.values()) {
                String[] words = J.str(p, "title").toLowerCase(Locale.US).split(" ");
                if (answer == null && t.contains(words[words.length - 1])) {
                    List<String> colors = new ArrayList<>();
                    for (JsonElement c : J.a(p, "colors")) colors.add(c.getAsString());
                    answer = "We carry the " + J.str(p, "title") + " in " + String.join(", ", colors) + ".";
                }
            }
        }
        if (answer == null) answer = J.str(seed, "fallback");
        record(d, chat, "operator", J.str(seed, "operator"), answer);
        return mine.get("ServerTime").getAsLong();
    }
}
