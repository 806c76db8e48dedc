// Local stand-in for the app's backend server: the in-memory state, seeded from seed.json, and the
// rules the endpoints share (catalogue documents, sessions, accounts, loyalty, cart pricing, orders).
package backend;

import backend.StandInServer.ApiError;
import backend.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Data {
    static final long DAY = 86_400_000L;
    static final int MAX_QUANTITY = 10;

    final JsonObject seed;
    final String base;
    final String merchantId;
    final String currency;
    final BigDecimal taxRate;
    final BigDecimal freeShipOver;
    final long sessionSeconds;
    final long started = System.currentTimeMillis();
    private int counter = 1000;

    // catalogue
    final Map<String, JsonObject> styles = new LinkedHashMap<>();          // style (variant group) id -> seed entry
    final Map<String, List<String>> styleVariants = new LinkedHashMap<>();
    final Map<String, JsonObject> variants = new LinkedHashMap<>();        // product id -> product document
    final Map<String, String> categoryPaths = new LinkedHashMap<>();       // category id -> "Women > Tops"
    final Map<String, JsonObject> promotions = new LinkedHashMap<>();
    final Map<String, JsonObject> bundles = new LinkedHashMap<>();
    final Map<String, JsonObject> stores = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> reviews = new HashMap<>();
    final Map<String, BigDecimal> giftCardBalances = new HashMap<>();
    final Map<String, String> giftCardPins = new HashMap<>();
    final Map<String, JsonObject> shippingMethods = new LinkedHashMap<>();

    // people and their things
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Cart> carts = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final Map<String, String> oneTimeCodes = new HashMap<>();              // code -> promotion id
    final Map<String, String> issuedCodes = new HashMap<>();               // owner|promotion -> code
    final Set<String> usedCodes = new HashSet<>();
    final Map<String, byte[]> profileImages = new HashMap<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> notificationOpens = new ArrayList<>();

    static final class Session {
        final String token;
        final String customerId;
        final long expires;

        Session(String token, String customerId, long expires) {
            this.token = token;
            this.customerId = customerId;
            this.expires = expires;
        }
    }

    static final class Account {
        String id;
        String email;
        String password;
        String loyaltyId;
        final JsonObject profile = new JsonObject();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
        final List<String> wishlist = new ArrayList<>();
        final List<String> orders = new ArrayList<>();
        int points;
        int lifetime;
        long memberSince;
        final List<JsonObject> activity = new ArrayList<>();
        final List<JsonObject> rewards = new ArrayList<>();
        final JsonObject loyaltyPrefs = new JsonObject();
        JsonObject styleProfile;
        final Map<String, JsonObject> quiz = new HashMap<>();
        final List<JsonObject> conversations = new ArrayList<>();
        String cartId;
    }

    static final class Cart {
        String id;
        String session;
        String customerId;
        String orderNo;
        String orderId;
        String shippingMethodId;
        String giftMessage;
        String email;
        String status = "OPEN";
        final LinkedHashMap<String, Integer> lines = new LinkedHashMap<>();
        final List<String> codes = new ArrayList<>();
        final List<String> oneTimeCodes = new ArrayList<>();
        final List<JsonObject> giftCards = new ArrayList<>();
        final List<String> rewardIds = new ArrayList<>();
        final List<JsonObject> errors = new ArrayList<>();
        JsonObject shippingAddress;
        JsonObject billingAddress;
        JsonObject payment;
    }

    // ------------------------------------------------------------------ seed

    static JsonObject loadSeed() {
        try {
            InputStream in = Data.class.getClassLoader().getResourceAsStream("seed.json");
            if (in == null) {
                for (String p : new String[]{"stubs/backend/seed.json", "seed.json", "../stubs/backend/seed.json"}) {
                    if (new File(p).isFile()) {
                        in = new FileInputStream(p);
                        break;
                    }
                }
            }
            if (in == null) throw new IllegalStateException("seed.json not found on the class path or in stubs/backend");
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Data(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        JsonObject m = seed.getAsJsonObject("merchant");
        merchantId = J.str(m, "id");
        currency = J.str(m, "currency");
        taxRate = J.bd(J.str(m, "taxRate"));
        freeShipOver = J.bd(J.str(m, "freeShippingOver"));
        sessionSeconds = J.i(m, "sessionLifetimeSeconds", 86400);
        for (JsonElement e : J.a(seed, "shippingMethods")) shippingMethods.put(J.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : J.a(seed, "categories")) indexCategory(e.getAsJsonObject(), null);
        for (JsonElement e : J.a(seed, "promotions")) promotions.put(J.str(e.getAsJsonObject(), "id"), promotionDoc(e.getAsJsonObject()));
        for (JsonElement e : J.a(seed, "products")) addStyle(e.getAsJsonObject());
        for (JsonElement e : J.a(seed, "bundles")) bundles.put(J.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : J.a(seed, "stores")) stores.put(J.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : J.a(seed, "events")) events.put(J.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("reviews").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) list.add(r.getAsJsonObject());
            reviews.put(e.getKey(), list);
        }
        for (JsonElement e : J.a(seed, "giftCards")) {
            JsonObject g = e.getAsJsonObject();
            giftCardBalances.put(J.str(g, "cardNum"), J.bd(J.str(g, "balance")));
            giftCardPins.put(J.str(g, "cardNum"), J.str(g, "pin"));
        }
        for (JsonElement e : J.a(seed, "accounts")) seedAccount(e.getAsJsonObject());
    }

    synchronized String next(String prefix) {
        return prefix + (++counter);
    }

    String img(String hex, int w, int h) {
        return base + "img/" + hex + ".png?w=" + w + "&h=" + h;
    }

    /** Resolves a seed image ref ("img/..") against the base URL. */
    String url(String ref) {
        return ref == null || ref.startsWith("http") ? ref : base + ref;
    }

    static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    // ------------------------------------------------------------------ catalogue

    private void indexCategory(JsonObject c, String parent) {
        String path = parent == null ? J.str(c, "name") : parent + " > " + J.str(c, "name");
        categoryPaths.put(J.str(c, "id"), path);
        for (JsonElement e : J.a(c, "children")) indexCategory(e.getAsJsonObject(), path);
    }

    private void addStyle(JsonObject p) {
        String id = J.str(p, "id");
        styles.put(id, p);
        List<String> ids = new ArrayList<>();
        BigDecimal list = J.bd(J.str(p, "list"));
        BigDecimal sale = p.has("sale") ? J.bd(J.str(p, "sale")) : list;
        JsonArray sizes = p.has("sizes") ? J.a(p, "sizes") : J.arr("S", "M", "L");
        JsonObject promo = categoryPromotion(J.str(p, "category"));
        for (JsonElement ce : J.a(p, "colors")) {
            String color = ce.getAsString();
            String hex = J.str(seed.getAsJsonObject("colors"), color);
            for (JsonElement se : sizes) {
                String size = se.getAsString();
                String vid = id + "-" + color.substring(0, 3).toUpperCase(Locale.US) + "-" + size;
                JsonObject v = J.obj("ProductID", vid, "VariantGroupID", id, "Title", J.str(p, "title"),
                        "Description", J.str(p, "description"), "Brand", J.str(seed.getAsJsonObject("merchant"), "name"),
                        "ImageURL", img(hex, 600, 800),
                        "AdditionalImageURL", J.arr(img(shade(hex, 0.8), 600, 800), img(shade(hex, 1.2), 600, 800)),
                        "ProductURL", base + "web/product/" + vid, "ListPrice", list, "SalesPrice", sale,
                        "CurrencyCode", currency, "Color", color, "Size", size,
                        "MerchantCategory", J.arr(J.str(p, "category")), "GTIN", gtin(variants.size() + 1), "MPN", id,
                        "MaxQuantity", J.i(p, "maxQuantity", MAX_QUANTITY), "IsOnSale", sale.compareTo(list) < 0);
                if (promo != null) {
                    v.addProperty("PromotionID", J.str(promo, "PromotionID"));
                    v.addProperty("PromotionTitle", J.str(promo, "Title"));
                    v.addProperty("PromotionStart", Long.parseLong(J.str(promo, "DistributionStartDate")));
                    v.addProperty("PromotionEnd", Long.parseLong(J.str(promo, "DistributionEndDate")));
                }
                variants.put(vid, v);
                ids.add(vid);
            }
        }
        styleVariants.put(id, ids);
    }

    private static String gtin(int n) {
        String digits = String.format(Locale.US, "08%09d", n);
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        return digits + ((10 - sum % 10) % 10);
    }

    static String shade(String hex, double f) {
        int rgb = Integer.parseInt(hex, 16);
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * f));
        int g = Math.min(255, (int) (((rgb >> 8) & 255) * f));
        int b = Math.min(255, (int) ((rgb & 255) * f));
        return String.format("%02x%02x%02x", r, g, b);
    }

    private JsonObject promotionDoc(JsonObject p) {
        long start = started - 30 * DAY;
        long end = started + 365 * DAY;
        JsonObject d = J.obj("PromotionID", J.str(p, "id"), "Title", J.str(p, "title"),
                "DistributionStartDate", String.valueOf(start), "DistributionEndDate", String.valueOf(end),
                "HasOneTimeCodes", J.b(p, "oneTimeCodes") ? 1 : 0, "OnlineCode", J.str(p, "onlineCode"),
                "InStoreCode", J.str(p, "inStoreCode"), "InStoreCodeType", J.str(p, "inStoreCodeType"),
                "ImageURL1", "img/" + J.str(p, "color") + ".png?w=800&h=400", "TermsConditions", J.str(p, "terms"),
                "OfferApplicability", p.has("category") ? J.str(p, "category") : "ALL",
                "PromotionType", J.str(p, "type"), "Percent", J.str(p, "percent"));
        return d;
    }

    private JsonObject categoryPromotion(String categoryPath) {
        for (JsonObject p : promotions.values()) {
            String cat = J.str(p, "OfferApplicability");
            if ("CATEGORY_PERCENT".equals(J.str(p, "PromotionType")) && inCategory(categoryPath, cat)) return p;
        }
        return null;
    }

    /** True when the path equals the category or lies below it; the category may be a path, a name or an id. */
    boolean inCategory(String path, String category) {
        if (path == null || category == null) return false;
        String c = categoryPaths.containsKey(category) ? categoryPaths.get(category) : category.trim();
        if (path.equalsIgnoreCase(c) || path.toLowerCase(Locale.US).startsWith(c.toLowerCase(Locale.US) + " > ")) return true;
        for (String part : path.split(" > ")) if (part.equalsIgnoreCase(c)) return true;
        return false;
    }

    /** A variant id for any product id or style id, or null. */
    String resolve(String id) {
        if (id == null) return null;
        id = id.trim();
        if (variants.containsKey(id)) return id;
        List<String> v = styleVariants.get(id);
        return v == null ? null : v.get(0);
    }

    JsonObject product(String variantId) {
        JsonObject v = variants.get(variantId).deepCopy();
        String style = J.str(v, "VariantGroupID");
        v.addProperty("LikeCount", likes(style));
        return v;
    }

    int likes(String style) {
        int n = J.i(styles.get(style), "likes", 0);
        for (Account a : accounts.values()) {
            for (String w : a.wishlist) if (style.equals(w) || w.startsWith(style + "-")) n++;
        }
        return n;
    }

    BigDecimal salePrice(String variantId) {
        return variants.get(variantId).get("SalesPrice").getAsBigDecimal();
    }

    /** The style document: a representative variant plus the variant group's options and prices. */
    JsonObject styleDoc(String style, String variantId) {
        List<String> ids = styleVariants.get(style);
        JsonObject doc = product(variantId != null ? variantId : ids.get(0));
        BigDecimal min = null, max = null;
        Map<String, String> firstByColor = new LinkedHashMap<>();
        List<String> sizes = new ArrayList<>();
        for (String id : ids) {
            JsonObject v = variants.get(id);
            BigDecimal p = v.get("SalesPrice").getAsBigDecimal();
            min = min == null || p.compareTo(min) < 0 ? p : min;
            max = max == null || p.compareTo(max) > 0 ? p : max;
            firstByColor.putIfAbsent(J.str(v, "Color"), id);
            if (!sizes.contains(J.str(v, "Size"))) sizes.add(J.str(v, "Size"));
        }
        JsonArray swatches = new JsonArray();
        JsonArray swatchUrls = new JsonArray();
        JsonArray images = new JsonArray();
        for (Map.Entry<String, String> e : firstByColor.entrySet()) {
            String hex = J.str(seed.getAsJsonObject("colors"), e.getKey());
            swatches.add(J.obj("Url", img(hex, 40, 40), "Name", e.getKey()));
            swatchUrls.add(img(hex, 40, 40));
            images.add(img(hex, 600, 800));
        }
        doc.add("VariantMinPrice", J.el(min));
        doc.add("VariantMaxPrice", J.el(max));
        doc.add("VariantProductIDs", J.el(firstByColor.values()));
        doc.add("VariantColors", J.el(firstByColor.keySet()));
        doc.add("VariantSwatchURLs", swatchUrls);
        doc.add("VariantImageURLs", images);
        doc.add("Variants", J.arr(
                J.obj("Name", "Color", "DisplayName", "Colour", "Options", firstByColor.keySet(), "ColorSwatches", swatches),
                J.obj("Name", "Size", "DisplayName", "Size", "Options", sizes)));
        List<JsonObject> rs = reviews.get(style);
        doc.addProperty("NumReviews", rs == null ? 0 : rs.size());
        doc.addProperty("AverageRating", averageRating(style));
        return doc;
    }

    double averageRating(String style) {
        List<JsonObject> rs = reviews.get(style);
        if (rs == null || rs.isEmpty()) return 0;
        double sum = 0;
        for (JsonObject r : rs) sum += J.i(r, "rating", 0);
        return Math.round(sum / rs.size() * 10) / 10.0;
    }

    String styleOf(String anyId) {
        String v = resolve(anyId);
        return v == null ? null : J.str(variants.get(v), "VariantGroupID");
    }

    // ------------------------------------------------------------------ accounts and sessions

    private void seedAccount(JsonObject s) {
        Account a = new Account();
        a.id = J.str(s, "customerId");
        a.email = J.str(s, "email").toLowerCase(Locale.US);
        a.password = J.str(s, "password");
        a.loyaltyId = J.str(s, "loyaltyId");
        for (String k : new String[]{"firstName", "lastName", "phoneMobile", "gender", "birthday", "sourceCodes"}) {
            if (J.str(s, k) != null) a.profile.addProperty(k, J.str(s, k));
        }
        a.points = J.i(s, "points", 0);
        a.lifetime = J.i(s, "lifetimePoints", a.points);
        try {
            a.memberSince = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(J.str(s, "memberSince")).getTime();
        } catch (Exception e) {
            a.memberSince = started;
        }
        accounts.put(a.id, a);
        for (JsonElement e : J.a(s, "addresses")) addAddress(a, e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "cards")) addCard(a, e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "wishlist")) a.wishlist.add(e.getAsString());
        for (JsonElement e : J.a(s, "activity")) {
            JsonObject x = e.getAsJsonObject();
            a.activity.add(J.obj("date", started - J.i(x, "daysAgo", 0) * DAY, "description", J.str(x, "description"), "points", J.i(x, "points", 0)));
        }
        for (JsonElement e : J.a(s, "rewards")) {
            JsonObject x = e.getAsJsonObject();
            a.rewards.add(reward(J.str(x, "code"), started - J.i(x, "daysAgo", 0) * DAY));
        }
        for (JsonElement e : J.a(s, "orders")) {
            JsonObject x = e.getAsJsonObject();
            Cart c = newCart(a);
            for (JsonElement l : J.a(x, "lines")) c.lines.put(l.getAsJsonArray().get(0).getAsString(), l.getAsJsonArray().get(1).getAsInt());
            c.shippingMethodId = J.str(x, "shipping");
            c.shippingAddress = a.addresses.isEmpty() ? null : a.addresses.get(0);
            c.payment = J.obj("paymentType", "StoredCard", "paymentCard", a.cards.isEmpty() ? null : a.cards.get(0));
            JsonObject order = placeOrder(c, a, started - J.i(x, "daysAgo", 0) * DAY, false);
            order.addProperty("orderStatus", J.str(x, "status"));
            order.addProperty("orderStatusText", statusText(J.str(x, "status")));
        }
        Engagement.seedConversations(this, a, J.a(s, "conversations"));
    }

    static String statusText(String status) {
        switch (status) {
            case "DELIVERED": return "Delivered";
            case "SHIPPED": return "Shipped";
            default: return "Order placed";
        }
    }

    Account accountByEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    /** Finds an account by customer id, loyalty id or email. */
    Account accountById(String id) {
        if (id == null) return null;
        Account a = accounts.get(id);
        if (a != null) return a;
        for (Account x : accounts.values()) if (id.equals(x.loyaltyId)) return x;
        return accountByEmail(id);
    }

    Account createAccount(String email, String password, JsonObject fields) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("INVALID_EMAIL", "Please enter a valid email address");
        if (password == null || password.length() < 6) throw new ApiError("INVALID_PASSWORD", "Passwords need at least 6 characters");
        if (accountByEmail(email) != null) throw new ApiError("ACCOUNT_EXISTS", "An account already exists for " + email);
        Account a = new Account();
        a.id = next("C");
        a.email = email.toLowerCase(Locale.US);
        a.password = password;
        a.loyaltyId = next("LY");
        a.memberSince = System.currentTimeMillis();
        updateProfile(a, fields);
        a.points = J.i(seed.getAsJsonObject("loyalty"), "rewardPoints", 500) / 5;
        a.lifetime = a.points;
        a.activity.add(J.obj("date", a.memberSince, "description", "Welcome bonus", "points", a.points));
        accounts.put(a.id, a);
        return a;
    }

    private static final Set<String> NOT_PROFILE = new HashSet<>(java.util.Arrays.asList(
            "password", "currentPassword", "oldPassword", "newPassword", "confirmPassword", "psDevice", "email",
            "credentials", "consents", "customerId", "loyaltyId"));

    /** Copies plain profile fields (names, phone, birthday, ...) from a form map. */
    void updateProfile(Account a, JsonObject fields) {
        if (fields == null) return;
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String k = e.getKey();
            if (NOT_PROFILE.contains(k) || k.startsWith("ps_") || !e.getValue().isJsonPrimitive()) continue;
            if (k.equals("phone")) k = "phoneMobile";
            a.profile.add(k, e.getValue());
        }
    }

    JsonObject profileJson(Account a) {
        JsonObject p = a.profile.deepCopy();
        p.addProperty("customerId", a.id);
        p.addProperty("email", a.email);
        p.addProperty("loyaltyId", a.loyaltyId);
        if (profileImages.containsKey(a.id)) p.addProperty("profileImage", base + "img/profile/" + a.id);
        return p;
    }

    String newSession(Account a) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(token, a.id, System.currentTimeMillis() + sessionSeconds * 1000));
        return token;
    }

    /** The signed-in account of the request, or null. */
    Account session(Req r) {
        String token = r.header("CalvaFen-SessionId");
        Session s = token == null ? null : sessions.get(token.trim());
        if (s == null) return null;
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(s.token);
            return null;
        }
        return accounts.get(s.customerId);
    }

    Account requireSession(Req r) {
        Account a = session(r);
        if (a == null) throw new ApiError("SESSION_EXPIRED", "Your session has expired. Please sign in again.");
        return a;
    }

    /** A signed-in account whose customer id, loyalty id or email is the id in the path. */
    Account requireCustomer(Req r, String id) {
        Account a = requireSession(r);
        if (!(a.id.equals(id) || id.equals(a.loyaltyId) || id.equalsIgnoreCase(a.email))) {
            throw new ApiError("ACCESS_DENIED", "This session belongs to another customer");
        }
        return a;
    }

    // ------------------------------------------------------------------ addresses, cards

    JsonObject addAddress(Account a, JsonObject addr) {
        addr.addProperty("addressId", next("A"));
        boolean preferred = a.addresses.isEmpty() || J.b(addr, "preferred");
        if (preferred) for (JsonObject x : a.addresses) x.addProperty("preferred", false);
        addr.addProperty("preferred", preferred);
        a.addresses.add(addr);
        return addr;
    }

    JsonObject addCard(Account a, JsonObject card) {
        String number = J.str(card, "cardNumber");
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (!digits.isEmpty() && !number.contains("*")) {
            if (!luhn(digits)) throw new ApiError("INVALID_CARD", "The card number is not valid");
            card.addProperty("cardNumber", "************" + digits.substring(Math.max(0, digits.length() - 4)));
            if (J.str(card, "cardType") == null) card.addProperty("cardType", cardType(digits));
        } else if (digits.isEmpty() && J.str(card, "encryptedCardNumber") == null && J.str(card, "cardToken") == null) {
            throw new ApiError("INVALID_CARD", "A card number is required");
        }
        int month = J.i(card, "cardExpirationMonth", 0), year = J.i(card, "cardExpirationYear", 0);
        if (month < 1 || month > 12 || year * 12 + month < Integer.parseInt(date(System.currentTimeMillis(), "yyyy")) * 12
                + Integer.parseInt(date(System.currentTimeMillis(), "M"))) {
            throw new ApiError("CARD_EXPIRED", "The card has expired or its expiry date is invalid");
        }
        card.remove("cardCvc");
        card.remove("encryptedCvv");
        card.addProperty("paymentId", next("PM"));
        boolean preferred = a.cards.isEmpty() || J.b(card, "preferred");
        if (preferred) for (JsonObject x : a.cards) x.addProperty("preferred", false);
        card.addProperty("preferred", preferred);
        a.cards.add(card);
        return card;
    }

    static boolean luhn(String digits) {
        if (digits.length() < 12) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String cardType(String digits) {
        if (digits.startsWith("4")) return "VISA";
        if (digits.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (digits.matches("^3[47].*")) return "AMEX";
        if (digits.startsWith("6")) return "DISCOVER";
        return "CARD";
    }

    // ------------------------------------------------------------------ loyalty

    JsonObject reward(String code, long issued) {
        JsonObject l = seed.getAsJsonObject("loyalty");
        BigDecimal amount = J.bd(J.str(l, "rewardAmount"));
        return J.obj("issueDate", issued, "expiryDate", issued + J.i(l, "rewardDays", 90) * DAY, "amount", amount,
                "description", "$" + amount.stripTrailingZeros().toPlainString() + " off your next purchase", "code", code,
                "codeType", J.str(l, "barcodeType"), "pin", code.substring(code.length() - 4),
                "labelText", "$" + amount.stripTrailingZeros().toPlainString() + " Reward",
                "disclaimerText", "Valid online and in store. Not redeemable for cash.", "isImageOnly", false,
                "rewardImageURL", img("b08257", 600, 300));
    }

    JsonObject tier(int index, long since) {
        JsonArray tiers = seed.getAsJsonObject("loyalty").getAsJsonArray("tiers");
        JsonObject t = tiers.get(index).getAsJsonObject();
        return J.obj("name", J.str(t, "name"), "display", J.str(t, "name") + " member", "points", J.i(t, "points", 0),
                "memberSince", since, "title", J.str(t, "name"), "subTitle", J.i(t, "points", 0) + " lifetime points");
    }

    JsonObject loyaltyJson(Account a, int startMonth) {
        JsonObject l = seed.getAsJsonObject("loyalty");
        JsonArray tiers = l.getAsJsonArray("tiers");
        int tierIndex = 0;
        for (int i = 0; i < tiers.size(); i++) if (a.lifetime >= J.i(tiers.get(i).getAsJsonObject(), "points", 0)) tierIndex = i;
        int step = J.i(l, "rewardPoints", 500);
        JsonObject p = J.obj("firstName", J.str(a.profile, "firstName"), "lastName", J.str(a.profile, "lastName"),
                "accountNumber", a.loyaltyId, "loyaltyId", a.loyaltyId, "currentPoints", a.points, "lifetimePoints", a.lifetime,
                "nextRewardPoints", a.points >= step ? 0 : step - a.points, "rewards", a.rewards,
                "transactions", activityPreview(a), "LoyaltyIdBarCodeType", J.str(l, "barcodeType"),
                "tierLevelLabel", "Tier", "tierLevelValue", J.str(tiers.get(tierIndex).getAsJsonObject(), "name"),
                "currentTier", tier(tierIndex, a.memberSince), "customAttributes", a.loyaltyPrefs, "redemptionType", "DOLLAR_VALUE");
        if (tierIndex + 1 < tiers.size()) p.add("nextTier", tier(tierIndex + 1, a.memberSince));
        return p;
    }

    /**
     * The profile's activity: the two latest entries; nextStartMonth 0 (the first page of
     * txnactivity, which the app shows in their place) when there are more.
     */
    JsonObject activityPreview(Account a) {
        List<JsonObject> latest = new ArrayList<>();
        for (int i = a.activity.size() - 1; i >= 0 && latest.size() < 2; i--) latest.add(a.activity.get(i));
        return J.obj("nextStartMonth", a.activity.size() > latest.size() ? 0 : -1, "activity", latest);
    }

    /** Activity in the three-month window starting startMonth months back; nextStartMonth -1 when no older entries. */
    JsonObject activityPage(Account a, int startMonth) {
        long now = System.currentTimeMillis();
        long newest = now - startMonth * 30L * DAY;
        long oldest = newest - 90L * DAY;
        List<JsonObject> page = new ArrayList<>();
        boolean older = false;
        for (int i = a.activity.size() - 1; i >= 0; i--) {
            JsonObject x = a.activity.get(i);
            long d = x.get("date").getAsLong();
            if (d <= newest && d > oldest) page.add(x);
            if (d <= oldest) older = true;
        }
        return J.obj("nextStartMonth", older ? startMonth + 3 : -1, "activity", page);
    }

    void addPoints(Account a, int points, String description, long when) {
        a.points += points;
        if (points > 0) a.lifetime += points;
        a.activity.add(J.obj("date", when, "description", description, "points", points));
    }

    // ------------------------------------------------------------------ carts

    Cart newCart(Account a) {
        Cart c = new Cart();
        c.id = next("CART");
        c.orderNo = next("ORD");
        c.session = a == null ? "GS-" + UUID.randomUUID() : null;
        if (a != null) {
            c.customerId = a.id;
            c.email = a.email;
            a.cartId = c.id;
        }
        carts.put(c.id, c);
        return c;
    }

    /** The open cart named in the body, else the customer's open cart, else a new one. */
    Cart cartFor(Account a, String cartId) {
        Cart c = cartId == null ? null : carts.get(cartId);
        if (c != null && a != null && c.customerId != null && !c.customerId.equals(a.id)) {
            throw new ApiError("ACCESS_DENIED", "This cart belongs to another customer");
        }
        if (c == null && a != null && a.cartId != null) c = carts.get(a.cartId);
        if (c != null && !"OPEN".equals(c.status)) c = null;
        if (c == null) c = newCart(a);
        if (a != null && c.customerId == null) {
            c.customerId = a.id;
            c.email = a.email;
            a.cartId = c.id;
        }
        return c;
    }

    /** Replaces the cart's lines with product lines of a request (productId/ProductID + quantity). */
    void setLines(Cart c, JsonArray items) {
        c.lines.clear();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) continue;
            JsonObject it = e.getAsJsonObject();
            String id = J.str(it, "productId", "ProductID", "sku");
            int qty = J.i(it, "quantity", 1);
            if (id != null && qty > 0) setQuantity(c, id, c.lines.getOrDefault(id, 0) + qty);
        }
    }

    void setQuantity(Cart c, String productId, int qty) {
        String id = variants.containsKey(productId) ? productId : resolve(productId);
        if (id == null) {
            c.errors.add(J.obj("productId", productId, "errorMessage", "Product " + productId + " is no longer available"));
            return;
        }
        if (qty <= 0) {
            c.lines.remove(id);
            return;
        }
        int max = J.i(variants.get(id), "MaxQuantity", MAX_QUANTITY);
        if (qty > max) {
            c.errors.add(J.obj("productId", id, "errorMessage", "At most " + max + " of " + J.str(variants.get(id), "Title") + " per order"));
            qty = max;
        }
        c.lines.put(id, qty);
    }

    /** Applies the order fields a prepare/update/preview/submit request may carry. */
    void applyRequest(Cart c, Account a, JsonObject b) {
        JsonArray items = J.a(b, "cartItemList").size() > 0 ? J.a(b, "cartItemList") : J.a(b, "productList");
        if (items.size() > 0) setLines(c, items);
        if (b.has("promotionCodes")) {
            c.codes.clear();
            for (JsonElement e : J.a(b, "promotionCodes")) if (!e.isJsonNull()) c.codes.add(e.getAsString().trim());
        }
        if (b.has("oneTimePromotionCodes")) {
            c.oneTimeCodes.clear();
            for (JsonElement e : J.a(b, "oneTimePromotionCodes")) if (!e.isJsonNull()) c.oneTimeCodes.add(e.getAsString().trim());
        }
        if (b.has("giftCardList")) {
            c.giftCards.clear();
            for (JsonElement e : J.a(b, "giftCardList")) if (e.isJsonObject()) c.giftCards.add(e.getAsJsonObject());
        }
        if (b.has("rewardList")) {
            c.rewardIds.clear();
            for (JsonElement e : J.a(b, "rewardList")) {
                String id = e.isJsonObject() ? J.str(e.getAsJsonObject(), "rewardId", "code", "id") : null;
                if (id != null) c.rewardIds.add(id);
            }
        }
        String method = J.str(b, "shippingMethodId");
        if (method == null && J.o(b, "shippingMethod") != null) method = J.str(J.o(b, "shippingMethod"), "shippingMethodId");
        if (method != null) {
            if (!shippingMethods.containsKey(method)) throw new ApiError("INVALID_SHIPPING_METHOD", "Unknown shipping method " + method);
            c.shippingMethodId = method;
        }
        if (J.o(b, "shippingAddress") != null) c.shippingAddress = J.o(b, "shippingAddress");
        if (J.o(b, "billingAddress") != null) c.billingAddress = J.o(b, "billingAddress");
        if (J.o(b, "paymentData") != null) c.payment = J.o(b, "paymentData");
        if (J.str(b, "giftMessage") != null) c.giftMessage = J.str(b, "giftMessage");
        if (J.str(b, "customerEmail") != null) c.email = J.str(b, "customerEmail");
        if (a != null && c.email == null) c.email = a.email;
    }

    /** Prices a cart: line totals, promotions, tax, shipping, rewards and gift cards. */
    JsonObject price(Cart c) {
        Account owner = c.customerId == null ? null : accounts.get(c.customerId);
        List<JsonObject> lines = new ArrayList<>();
        List<JsonObject> adjustments = new ArrayList<>();
        BigDecimal sub = BigDecimal.ZERO;
        int n = 0;
        for (Map.Entry<String, Integer> e : c.lines.entrySet()) {
            JsonObject p = product(e.getKey());
            BigDecimal unit = p.get("SalesPrice").getAsBigDecimal();
            JsonObject promo = p.has("PromotionID") ? promotions.get(J.str(p, "PromotionID")) : null;
            if (promo != null) unit = J.money(unit.multiply(BigDecimal.ONE.subtract(percent(promo))));
            BigDecimal total = J.money(unit.multiply(BigDecimal.valueOf(e.getValue())));
            sub = sub.add(total);
            p.addProperty("productId", e.getKey());
            p.addProperty("quantity", e.getValue());
            p.add("adjustedPrice", J.el(total));
            p.addProperty("adjustedQuantity", e.getValue());
            p.addProperty("orderItemId", c.id + "-" + (++n));
            p.addProperty("sku", e.getKey());
            lines.add(p);
            adjustments.add(J.obj("productId", e.getKey(), "adjustedPrice", total, "quantity", e.getValue()));
        }
        // order-level codes: the best percentage applies; FREESHIP lifts standard shipping
        List<JsonObject> promos = new ArrayList<>();
        BigDecimal pct = BigDecimal.ZERO;
        boolean freeShip = false;
        List<String> all = new ArrayList<>(c.codes);
        all.addAll(c.oneTimeCodes);
        for (String code : all) {
            JsonObject promo = promotionForCode(code);
            String err = null;
            if (promo == null) err = "Code " + code + " is not valid";
            else if (usedCodes.contains(code.toUpperCase(Locale.US))) err = "Code " + code + " has already been used";
            else if ("FREE_SHIPPING".equals(J.str(promo, "PromotionType"))) freeShip = true;
            else if (percent(promo).compareTo(pct) > 0) pct = percent(promo);
            promos.add(J.obj("code", code, "errorMessage", err, "visible", true));
        }
        BigDecimal discount = J.money(sub.multiply(pct));
        BigDecimal merch = sub.subtract(discount);
        BigDecimal rewardTotal = BigDecimal.ZERO;
        List<JsonObject> rewardList = new ArrayList<>();
        for (String id : c.rewardIds) {
            JsonObject r = null;
            if (owner != null) for (JsonObject x : owner.rewards) if (id.equals(J.str(x, "code"))) r = x;
            if (r == null) {
                c.errors.add(J.obj("errorMessage", "Reward " + id + " is not available"));
                continue;
            }
            BigDecimal amount = r.get("amount").getAsBigDecimal().min(merch.add(rewardTotal));
            rewardTotal = rewardTotal.subtract(amount);
            rewardList.add(J.obj("rewardId", id, "value", amount, "name", J.str(r, "labelText"), "rewardType", "DOLLAR"));
        }
        BigDecimal taxable = merch.add(rewardTotal);
        BigDecimal itemTax = J.money(taxable.multiply(taxRate));
        List<JsonObject> methods = new ArrayList<>();
        BigDecimal shipping = null, shippingTax = BigDecimal.ZERO;
        List<JsonObject> cards = new ArrayList<>();
        BigDecimal grand = taxable.add(itemTax);
        // the cart's gift card cover is what the cards pay of the order before shipping; a method's
        // cover is what they pay of its shipping on top (the app adds the two)
        BigDecimal applied = giftCards(c, grand, null);
        for (JsonObject m : shippingMethods.values()) {
            String id = J.str(m, "id");
            BigDecimal price = J.bd(J.str(m, "price"));
            if ("STANDARD".equals(id) && (freeShip || merch.compareTo(freeShipOver) >= 0)) price = BigDecimal.ZERO;
            BigDecimal tax = J.money(price.multiply(taxRate));
            BigDecimal total = taxable.add(itemTax).add(price).add(tax);
            methods.add(J.obj("shippingMethodId", id, "name", J.str(m, "name"), "price", price, "tax", itemTax.add(tax),
                    "taxCalculationDone", true, "giftCardAppliedTotal", giftCards(c, total, null).subtract(applied), "currencyCode", currency));
            if (id.equals(c.shippingMethodId)) {
                shipping = price;
                shippingTax = tax;
                grand = total;
            }
        }
        BigDecimal cover = giftCards(c, grand, cards);
        JsonObject out = J.obj("cartId", c.id, "session", c.session, "orderNo", c.orderNo, "orderId", c.orderId,
                "paymentMerchantId", merchantId, "paymentOrganizationId", J.str(seed.getAsJsonObject("merchant"), "paymentOrganizationId"),
                "cartItemList", lines, "taxCalculationDone", true,
                "shippingMethodList", methods, "shippingMethodId", c.shippingMethodId, "discount", discount, "subTotal", sub,
                "tax", itemTax.add(shippingTax), "shippingTotal", shipping, "productPriceAdjustments", adjustments,
                "promotions", promos, "giftCardList", cards, "giftCardAppliedTotal", applied,
                "giftCardRemainingTotal", grand.subtract(cover), "errors", c.errors, "rewardList", rewardList,
                "rewardTotal", rewardTotal, "giftMessage", c.giftMessage, "giftWrapTotal", BigDecimal.ZERO,
                "grandTotal", grand, "currencyCode", currency, "cartState", c.status);
        return out;
    }

    /** Gift card cover of an amount; fills the card list (with balances) when given. */
    private BigDecimal giftCards(Cart c, BigDecimal amount, List<JsonObject> out) {
        BigDecimal left = amount;
        for (JsonObject g : c.giftCards) {
            String num = J.str(g, "cardNum");
            BigDecimal balance = num == null ? null : giftCardBalances.get(num);
            boolean ok = balance != null && (J.str(g, "cardPin") == null || J.str(g, "cardPin").equals(giftCardPins.get(num)));
            if (!ok) {
                if (out != null) c.errors.add(J.obj("errorMessage", "Gift card " + num + " is not valid"));
                continue;
            }
            BigDecimal use = balance.min(left);
            left = left.subtract(use);
            if (out != null) out.add(J.obj("cardNum", num, "cardPin", J.str(g, "cardPin"), "balance", balance, "appliedAmount", use));
        }
        return amount.subtract(left);
    }

    static BigDecimal percent(JsonObject promo) {
        return J.bd(J.str(promo, "Percent")).movePointLeft(2);
    }

    JsonObject promotionForCode(String code) {
        if (code == null) return null;
        for (JsonObject p : promotions.values()) if (code.equalsIgnoreCase(J.str(p, "OnlineCode"))) return p;
        String id = oneTimeCodes.get(code.toUpperCase(Locale.US));
        return id == null ? null : promotions.get(id);
    }

    // ------------------------------------------------------------------ orders

    /** Turns a priced cart into an order; with commit, card balances, codes and rewards are used up. */
    JsonObject placeOrder(Cart c, Account a, long when, boolean commit) {
        if (c.lines.isEmpty()) throw new ApiError("EMPTY_CART", "Your bag is empty");
        if (c.shippingMethodId == null) c.shippingMethodId = "STANDARD";
        if (c.shippingAddress == null && a != null) {
            for (JsonObject x : a.addresses) if (c.shippingAddress == null || J.b(x, "preferred")) c.shippingAddress = x;
        }
        if (c.shippingAddress == null && !"PICKUP".equals(c.shippingMethodId)) {
            throw new ApiError("ADDRESS_REQUIRED", "Please add a shipping address");
        }
        JsonObject priced = price(c);
        if (!c.errors.isEmpty()) {
            throw new ApiError("GO_TO_CART", J.str(c.errors.get(c.errors.size() - 1), "errorMessage"),
                    J.obj("cartItemList", priced.get("cartItemList")));
        }
        // an order the gift cards and rewards pay in full needs no card
        JsonObject card = priced.get("giftCardRemainingTotal").getAsBigDecimal().signum() == 0 ? null : paymentCard(c, a);
        c.orderId = c.orderNo;
        c.status = "SUBMITTED";
        if (a != null && c.id.equals(a.cartId)) a.cartId = null;
        BigDecimal total = priced.get("grandTotal").getAsBigDecimal();
        BigDecimal shipping = priced.has("shippingTotal") ? priced.get("shippingTotal").getAsBigDecimal() : BigDecimal.ZERO;
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : priced.getAsJsonArray("cartItemList")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("orderStatus", "PLACED");
            p.addProperty("orderStatusText", "Order placed");
            p.addProperty("name", J.str(p, "Title"));
            products.add(p);
        }
        JsonObject order = J.obj("orderId", c.orderId, "orderStatus", "PLACED", "orderStatusText", "Order placed",
                "creationDate", date(when, "MMM d, yyyy"), "createdAt", when, "totalAmount", total,
                "productSubTotal", priced.get("subTotal"), "taxSubTotal", priced.get("tax"), "shippingSubTotal", shipping,
                "discount", priced.get("discount"), "giftWrapTotal", BigDecimal.ZERO, "currencyCode", currency,
                "paymentCard", card, "paymentType", c.payment == null ? null : J.str(c.payment, "paymentType"),
                "productList", products, "shippingAddress", c.shippingAddress,
                "shippingMethod", J.str(shippingMethods.get(c.shippingMethodId), "name"),
                "billingAddress", c.billingAddress != null ? c.billingAddress : c.shippingAddress, "email", c.email,
                "customerId", a == null ? null : a.id, "giftMessage", c.giftMessage);
        orders.put(c.orderId, order);
        if (a != null) a.orders.add(c.orderId);
        if (commit) {
            for (JsonElement e : priced.getAsJsonArray("giftCardList")) {
                JsonObject g = e.getAsJsonObject();
                giftCardBalances.put(J.str(g, "cardNum"), g.get("balance").getAsBigDecimal().subtract(g.get("appliedAmount").getAsBigDecimal()));
            }
            for (String code : c.oneTimeCodes) if (oneTimeCodes.containsKey(code.toUpperCase(Locale.US))) usedCodes.add(code.toUpperCase(Locale.US));
            if (a != null) {
                for (String id : c.rewardIds) a.rewards.removeIf(r -> id.equals(J.str(r, "code")));
                int ppd = J.i(seed.getAsJsonObject("loyalty"), "pointsPerDollar", 1);
                BigDecimal earned = priced.get("subTotal").getAsBigDecimal().subtract(priced.get("discount").getAsBigDecimal());
                addPoints(a, earned.setScale(0, RoundingMode.DOWN).intValue() * ppd, "Purchase " + c.orderId, when);
            }
        }
        return order;
    }

    /** Validates the payment of a cart; answers the masked card used, or null for pay on delivery. */
    private JsonObject paymentCard(Cart c, Account a) {
        String type = c.payment == null ? null : J.str(c.payment, "paymentType");
        if (type == null) throw new ApiError("PAYMENT_REQUIRED", "Please choose a payment method");
        switch (type) {
            case "PayOnDelivery":
                return null;
            case "StoredCard":
            case "CreditCard": {
                JsonObject card = J.o(c.payment, "paymentCard");
                String id = J.str(card, "paymentId");
                if (a != null && id != null) {
                    for (JsonObject x : a.cards) if (id.equals(J.str(x, "paymentId"))) return x;
                }
                String digits = card == null || J.str(card, "cardNumber") == null ? "" : J.str(card, "cardNumber").replaceAll("\\D", "");
                if (luhn(digits)) {
                    return J.obj("cardNumber", "************" + digits.substring(digits.length() - 4), "cardType", cardType(digits),
                            "cardOwner", J.str(card, "cardOwner"));
                }
                throw new ApiError("PAYMENT_DECLINED", "The card could not be charged");
            }
            default:
                throw new ApiError("PAYMENT_UNAVAILABLE", type + " is not available here");
        }
    }

    static JsonObject orderSummary(JsonObject o) {
        JsonObject s = new JsonObject();
        for (String k : new String[]{"orderId", "creationDate", "totalAmount", "productSubTotal", "taxSubTotal",
                "shippingSubTotal", "currencyCode", "orderStatus", "orderStatusText"}) {
            if (o.has(k)) s.add(k, o.get(k));
        }
        return s;
    }
}
