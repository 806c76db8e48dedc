// Local stand-in for the app's backend server: login v1/v2, sign-up v1/v2, profile, passwords,
// profile image, addresses and their verification, cards, and the loyalty endpoints.
package backend;

import backend.Data.Account;
import backend.StandInServer.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void register(StandInServer s, Data d) {
        s.on("POST", "v1/customer/login", r -> {
            JsonObject c = J.o(r.body(), "credentials");
            Account a = authenticate(d, J.str(c, "userId", "email"), J.str(c, "password"));
            return loginResponse(d, a, !r.body().has("includeCart") || J.b(r.body(), "includeCart"));
        });
        // Form login (also used for COMPLETEPROFILE: extra form fields update the profile)
        s.on("POST", "v2/customer/login", r -> {
            JsonObject b = r.body();
            Account a = authenticate(d, formValue(b, "ps_username", "email", "userId", "username", "login"),
                    formValue(b, "ps_password", "password"));
            d.updateProfile(a, b);
            return loginResponse(d, a, true);
        });
        // Form sign-up (register, body carries psDevice) and profile save (update profile of the
        // signed-in customer)
        s.on("POST", "v2/customer", r -> {
            JsonObject b = r.body();
            if (b.has("psDevice")) {
                Account a = d.createAccount(formValue(b, "ps_username", "email", "userId", "username"), formValue(b, "ps_password", "password"), b);
                return loginResponse(d, a, false);
            }
            Account a = d.requireSession(r);
            changeEmail(d, a, J.str(b, "email"));
            d.updateProfile(a, b);
            return J.obj("profile", d.profileJson(a), "loginMessage", "Your profile was updated");
        });
        s.on("POST", "v2/customer/completeprofile", r -> {
            JsonObject b = r.body();
            Account a = d.session(r);
            if (a == null) a = authenticate(d, formValue(b, "ps_username", "email", "userId"), formValue(b, "ps_password", "password"));
            d.updateProfile(a, b);
            return loginResponse(d, a, true);
        });
        // Native sign-up: the sign-up tree; without a password it only tells whether the
        // account exists
        s.on("POST", "v1/customer", r -> {
            JsonObject b = r.body();
            JsonObject cred = J.o(b, "credentials"), profile = J.o(b, "profile");
            String email = "EMAIL".equalsIgnoreCase(J.str(cred, "userIdType")) ? J.str(cred, "userId") : null;
            if (email == null) email = J.str(profile, "email");
            if (email == null) email = J.str(b, "email");
            if (email == null) email = J.str(cred, "userId");
            String password = J.str(cred, "password") != null ? J.str(cred, "password") : J.str(b, "password");
            if (password == null) return J.obj("accountFound", d.accountByEmail(email) != null);
            JsonObject fields = profile == null ? new JsonObject() : profile.deepCopy();
            JsonObject consents = J.o(b, "consents");
            if (consents != null) for (Map.Entry<String, JsonElement> e : consents.entrySet()) fields.add(e.getKey(), e.getValue());
            return loginResponse(d, d.createAccount(email, password, fields), false);
        });
        s.on("POST", "v2/customer/forgot", r -> forgot(d, formValue(r.body(), "ps_username", "email", "Email", "userId")));
        s.on("POST", "v1/customer/forgot", r -> forgot(d, J.str(r.body(), "Email", "email")));
        // Change password: success answers JSON null (the app parses the answer as Void)
        s.on("POST|PUT", "v1/customer/{cid}/changePassword", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject b = r.body();
            String current = J.str(b, "currentPassword", "oldPassword", "password");
            String next = J.str(b, "newPassword", "password1");
            if (current == null || !current.equals(a.password)) throw new ApiError("INVALID_PASSWORD", "The current password is not correct");
            if (next == null || next.length() < 6) throw new ApiError("INVALID_PASSWORD", "Passwords need at least 6 characters");
            String confirm = J.str(b, "confirmPassword");
            if (confirm != null && !confirm.equals(next)) throw new ApiError("INVALID_PASSWORD", "The passwords do not match");
            a.password = next;
            return JsonNull.INSTANCE;
        });
        s.on("POST|PUT", "v1/customer/{cid}/profileImage", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            String data = J.str(r.body(), "imageString");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(data == null ? "" : data);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) throw new ApiError("INVALID_IMAGE", "The image could not be read");
            d.profileImages.put(a.id, bytes);
            return J.obj("imagePresignedUrl", d.base + "img/profile/" + a.id, "status", "success");
        });

        s.on("GET", "v1/customer/{cid}/address", r -> J.obj("addressList", d.requireCustomer(r, r.var("cid")).addresses));
        s.on("POST", "v1/customer/{cid}/address", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject addr = J.o(r.body(), "address");
            if (addr == null || J.str(addr, "addressLine1") == null) throw new ApiError("INVALID_ADDRESS", "The address needs a street line");
            d.addAddress(a, addr.deepCopy());
            return J.obj("addressList", a.addresses);
        });
        s.on("DELETE", "v1/customer/{cid}/address/{id}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject gone = find(a.addresses, "addressId", r.var("id"));
            if (gone == null) throw new ApiError("ADDRESS_NOT_FOUND", "No address " + r.var("id"));
            a.addresses.remove(gone);
            if (J.b(gone, "preferred") && !a.addresses.isEmpty()) a.addresses.get(0).addProperty("preferred", true);
            return J.obj("addressList", a.addresses);
        });
        s.on("PUT|POST", "v1/customer/{cid}/address/{id}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject target = find(a.addresses, "addressId", r.var("id"));
            if (target == null) throw new ApiError("ADDRESS_NOT_FOUND", "No address " + r.var("id"));
            JsonObject sent = J.o(r.body(), "address");
            if (sent != null) {
                for (Map.Entry<String, JsonElement> e : sent.entrySet()) if (!e.getKey().equals("addressId")) target.add(e.getKey(), e.getValue());
            }
            if (sent == null || !sent.has("preferred") || J.b(sent, "preferred")) {
                for (JsonObject x : a.addresses) x.addProperty("preferred", x == target);
            }
            return J.obj("addressList", a.addresses);
        });
        s.on("POST", "v1/address/verify", r -> verify(J.o(r.body(), "address")));

        s.on("POST", "v1/customer/{cid}/card", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject card = J.o(r.body(), "card");
            if (card == null) throw new ApiError("INVALID_CARD", "card is required");
            card = card.deepCopy();
            JsonObject billing = J.o(r.body(), "billingAddress");
            if (billing != null) {
                JsonObject known = find(a.addresses, "addressId", J.str(billing, "addressId"));
                card.addProperty("billingAddressId", J.str(known != null ? known : d.addAddress(a, billing.deepCopy()), "addressId"));
            }
            d.addCard(a, card);
            return J.obj("cardList", a.cards, "addressList", a.addresses);
        });
        s.on("DELETE", "v1/customer/{cid}/card/{id}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject gone = find(a.cards, "paymentId", r.var("id"));
            if (gone == null) throw new ApiError("CARD_NOT_FOUND", "No card " + r.var("id"));
            a.cards.remove(gone);
            if (J.b(gone, "preferred") && !a.cards.isEmpty()) a.cards.get(0).addProperty("preferred", true);
            return J.obj("cardList", a.cards);
        });
        // Preferred card: the card id is in the path and in the body
        s.on("PUT|POST", "v1/customer/{cid}/card/{rest*}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            String id = J.str(J.o(r.body(), "card"), "paymentId");
            JsonObject target = find(a.cards, "paymentId", id != null ? id : r.var("rest"));
            if (target == null) throw new ApiError("CARD_NOT_FOUND", "No card " + id);
            for (JsonObject x : a.cards) x.addProperty("preferred", x == target);
            return J.obj("cardList", a.cards);
        });

        s.on("GET", "v1/loyalty/customer", r -> J.obj("loyaltyProfile", d.loyaltyJson(d.requireSession(r), 0)));
        s.on("GET", "v1/loyalty/customer/{id}", r -> J.obj("loyaltyProfile", d.loyaltyJson(member(d, r.var("id")), 0)));
        s.on("GET", "v1/loyalty/customer/{id}/txnactivity", r ->
                J.obj("transactions", d.activityPage(member(d, r.var("id")), Math.max(0, r.qi("startMonth", 0)))));
        s.on("GET|POST", "v1/loyalty/customer/{cid}/redeem", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            JsonObject rules = d.seed.getAsJsonObject("loyalty");
            int step = J.i(rules, "rewardPoints", 500);
            String asked = r.param("points") != null ? r.param("points") : r.param("pointsToRedeem");
            int points = asked == null ? step : (int) J.bd(asked).doubleValue();
            if (points < step) throw new ApiError("INVALID_POINTS", "Rewards start at " + step + " points");
            if (points > a.points) throw new ApiError("INSUFFICIENT_POINTS", "You have " + a.points + " points");
            int count = points / step;
            long now = System.currentTimeMillis();
            for (int i = 0; i < count; i++) a.rewards.add(d.reward(d.next("RW10-"), now));
            d.addPoints(a, -count * step, "Redeemed for " + count + " reward" + (count > 1 ? "s" : ""), now);
            return J.obj("loyaltyProfile", d.loyaltyJson(a, 0));
        });
        s.on("POST", "v1/loyaltyLookup", r -> {
            JsonObject b = r.body();
            Account found = null;
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (found != null || !e.getValue().isJsonPrimitive()) continue;
                String v = e.getValue().getAsString().trim();
                for (Account a : d.accounts.values()) {
                    String phone = J.str(a.profile, "phoneMobile");
                    if (v.equalsIgnoreCase(a.loyaltyId) || v.equalsIgnoreCase(a.email)
                            || phone != null && v.replaceAll("\\D", "").equals(phone)) found = a;
                }
            }
            if (found == null) throw new ApiError("LOYALTY_NOT_FOUND", "No membership matches these details");
            return d.loyaltyJson(found, 0);
        });
        s.on("POST|PUT", "v1/loyalty/customer/{id}/preferences", r -> {
            Account a = member(d, r.var("id"));
            Account signedIn = d.session(r);
            if (signedIn != null && signedIn != a) throw new ApiError("ACCESS_DENIED", "This session belongs to another member");
            for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
                if (e.getValue().isJsonPrimitive() && !e.getKey().startsWith("ps")) a.loyaltyPrefs.add(e.getKey(), e.getValue());
            }
            return J.obj("loyaltyProfile", d.loyaltyJson(a, 0));
        });
    }

    static Account authenticate(Data d, String user, String password) {
        if (user == null || password == null) throw new ApiError("INVALID_LOGIN", "Please enter your email and password");
        Account a = d.accountById(user.trim());
        if (a == null || !a.password.equals(password)) throw new ApiError("INVALID_LOGIN", "The email or password is not correct");
        return a;
    }

    /** A form value, honouring the ps_username/ps_password markers that name the field holding it. */
    private static String formValue(JsonObject b, String marker, String... keys) {
        String field = J.str(b, marker);
        if (field != null && J.str(b, field) != null) return J.str(b, field);
        return J.str(b, keys);
    }

    static JsonObject loginResponse(Data d, Account a, boolean includeCart) {
        JsonObject loyalty = d.loyaltyJson(a, 0);
        JsonObject res = J.obj("sessionId", d.newSession(a), "sessionLifetime", d.sessionSeconds, "profile", d.profileJson(a),
                "incompleteProfile", J.str(a.profile, "firstName") == null || J.str(a.profile, "lastName") == null,
                "customerGroups", J.arr("MEMBER", J.str(loyalty, "tierLevelValue").toUpperCase(Locale.US)),
                "wishlistProductList", J.a(wishlistOf(d, a), "products"), "loyaltyProfile", loyalty,
                "addressList", a.addresses, "cardList", a.cards, "profileUpdateDisabled", false);
        Data.Cart cart = a.cartId == null ? null : d.carts.get(a.cartId);
        if (includeCart && cart != null && !cart.lines.isEmpty()) res.add("cartProductList", d.price(cart).get("cartItemList"));
        return res;
    }

    private static JsonObject wishlistOf(Data d, Account a) {
        List<String> ids = new ArrayList<>(a.wishlist);
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            String v = d.resolve(id);
            if (v != null) out.add(d.styleDoc(d.styleOf(v), v));
        }
        return J.obj("products", out);
    }

    private static void changeEmail(Data d, Account a, String email) {
        if (email == null || email.equalsIgnoreCase(a.email)) return;
        if (d.accountByEmail(email) != null) throw new ApiError("ACCOUNT_EXISTS", "Another account uses " + email);
        a.email = email.toLowerCase(Locale.US);
    }

    private static JsonObject forgot(Data d, String email) {
        Account a = d.accountByEmail(email);
        if (a == null) throw new ApiError("ACCOUNT_NOT_FOUND", "We could not find an account for " + email);
        String token = java.util.UUID.randomUUID().toString();
        d.outbox.add(J.obj("to", a.email, "subject", "Reset your password", "resetToken", token, "sentAt", System.currentTimeMillis()));
        return J.obj("Message", "We sent a reset link to " + a.email);
    }

    private static Account member(Data d, String id) {
        Account a = d.accountById(id);
        if (a == null) throw new ApiError("LOYALTY_NOT_FOUND", "No member " + id);
        return a;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject x : list) if (value.equals(J.str(x, key))) return x;
        return null;
    }

    /**
     * Address verification: VERIFIED, CORRECTED (normalised spelling; correctedAddressList) or
     * INVALID.
     */
    static JsonObject verify(JsonObject addr) {
        if (addr == null) throw new ApiError("INVALID_REQUEST", "address is required");
        JsonObject c = addr.deepCopy();
        String country = J.str(addr, "countryCode") == null ? "US" : J.str(addr, "countryCode").toUpperCase(Locale.US);
        String postal = J.str(addr, "postalCode") == null ? "" : J.str(addr, "postalCode").toUpperCase(Locale.US).replaceAll("\\s+", "");
        String state = J.str(addr, "state") == null ? "" : J.str(addr, "state").trim().toUpperCase(Locale.US);
        boolean valid = J.str(addr, "addressLine1") != null && J.str(addr, "city") != null;
        if (country.equals("US")) {
            if (postal.matches("\\d{9}")) postal = postal.substring(0, 5) + "-" + postal.substring(5);
            valid &= postal.matches("\\d{5}(-\\d{4})?") && state.matches("[A-Z]{2}");
        } else if (country.equals("CA")) {
            if (postal.matches("[A-Z]\\d[A-Z]\\d[A-Z]\\d")) postal = postal.substring(0, 3) + " " + postal.substring(3);
            valid &= postal.matches("[A-Z]\\d[A-Z] \\d[A-Z]\\d");
        }
        if (!valid) return J.obj("status", "INVALID", "correctedAddressList", new com.google.gson.JsonArray());
        c.addProperty("countryCode", country);
        c.addProperty("postalCode", postal);
        c.addProperty("state", state);
        for (String k : new String[]{"addressLine1", "addressLine2", "city"}) {
            String v = J.str(addr, k);
            if (v == null) continue;
            StringBuilder t = new StringBuilder();
            for (String w : v.trim().split("\\s+")) {
                t.append(t.length() > 0 ? " " : "").append(k.equals("city") ? w.substring(0, 1).toUpperCase(Locale.US) + w.substring(1).toLowerCase(Locale.US) : w);
            }
            c.addProperty(k, t.toString());
        }
        boolean same = true;
        for (String k : new String[]{"addressLine1", "addressLine2", "city", "state", "postalCode", "countryCode"}) {
            String before = J.str(addr, k), after = J.str(c, k);
            same &= before == null ? after == null || k.equals("countryCode") : before.equals(after);
        }
        return J.obj("status", same ? "VERIFIED" : "CORRECTED", "correctedAddressList", J.arr(c));
    }
}
