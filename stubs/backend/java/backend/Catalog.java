// Local stand-in for the app's backend server: catalogue endpoints (categories, product details,
// variant groups, products by id, search with paging/sort/filters, bundles, reviews,
// recommendations, promotions, one-time codes, events, instagram media).
package backend;

import backend.StandInServer.ApiError;
import backend.StandInServer.Raw;
import backend.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Catalog {
    private Catalog() {
    }

    static void register(StandInServer s, Data d) {
        s.on("POST|GET", "v2/merchant/category", r -> {
            String root = J.str(r.body(), "rootCategory");
            boolean counts = !r.body().has("includeCounts") || J.b(r.body(), "includeCounts");
            JsonArray out = new JsonArray();
            for (JsonElement e : J.a(d.seed, "categories")) out.add(category(d, e.getAsJsonObject(), null, counts));
            if (root != null) out = subtree(out, root);
            if (J.b(r.body(), "sortByCount")) {
                List<JsonElement> list = new ArrayList<>();
                out.forEach(list::add);
                list.sort(Comparator.comparingInt((JsonElement e) -> -e.getAsJsonObject().get("item-count").getAsInt()));
                out = new JsonArray();
                for (JsonElement e : list) out.add(e);
            }
            return J.obj("categories", out);
        });
        s.on("GET", "productdetails", r -> {
            String group = r.q("variantGroupID");
            if (group != null) {
                String style = d.styleOf(group);
                if (style == null) throw notFound(group);
                return d.styleDoc(style, d.variants.containsKey(group) ? group : null);
            }
            String id = r.q("productID");
            if (id == null) throw new ApiError("INVALID_REQUEST", "productID or variantGroupID is required");
            String vid = d.resolve(id);
            if (vid == null) throw notFound(id);
            return d.styleDoc(J.str(d.variants.get(vid), "VariantGroupID"), vid);
        });
        s.on("GET", "v1/variantgroup/{id}", r -> {
            String style = d.styleOf(r.q("variantGroupID") != null ? r.q("variantGroupID") : r.var("id"));
            if (style == null) throw notFound(r.var("id"));
            JsonObject doc = d.styleDoc(style, null);
            List<JsonObject> products = new ArrayList<>();
            for (String v : d.styleVariants.get(style)) {
                if (r.q("storeId") == null || stocked(d, r.q("storeId"), v)) products.add(d.product(v));
            }
            return J.obj("Products", products, "Variants", doc.get("Variants"), "VariantGroupID", style);
        });
        s.on("GET", "v1/productsbyid", r -> {
            List<JsonObject> out = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            String ids = r.q("productIDs");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (id.trim().isEmpty()) continue;
                String vid = d.resolve(id);
                if (vid == null) {
                    missing.add(id.trim());
                    continue;
                }
                JsonObject doc = d.styleDoc(J.str(d.variants.get(vid), "VariantGroupID"), vid);
                // the app matches each answer to the id it asked for: a style id names the style
                if (!vid.equals(id.trim())) doc.addProperty("ProductID", id.trim());
                out.add(doc);
            }
            return J.obj("products", out, "missingProductIDs", missing);
        });
        s.on("GET", "productsearch", r -> search(d, r));
        s.on("GET", "v1/productbundle", r -> {
            List<JsonObject> docs = new ArrayList<>();
            for (JsonObject b : d.bundles.values()) docs.add(bundleSummary(d, b));
            int start = Math.max(0, r.qi("pbStart", r.qi("start", 0)));
            int limit = Math.max(1, Math.min(100, r.qi("limit", 20)));
            return J.obj("response", J.obj("numFound", docs.size(), "start", start,
                    "docs", docs.subList(Math.min(start, docs.size()), Math.min(start + limit, docs.size()))));
        });
        s.on("GET", "v1/productbundledetails", r -> bundleDetails(d, r));
        s.on("GET", "v2/productbundledetails", r -> bundleDetails(d, r));
        // Reviews (submit path chosen here: POST v1/review/{productOrStyleId})
        s.on("GET", "v1/review/{id}", r -> {
            String style = d.styleOf(r.var("id"));
            if (style == null) throw notFound(r.var("id"));
            List<JsonObject> rs = d.reviews.getOrDefault(style, new ArrayList<JsonObject>());
            int[] stars = new int[6];
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : rs) {
                stars[Math.max(1, Math.min(5, J.i(x, "rating", 0)))]++;
                out.add(J.obj("userId", J.str(x, "user"), "reviewDate", J.str(x, "date"), "reviewHeadline", J.str(x, "headline"),
                        "reviewText", J.str(x, "text"), "rating", J.i(x, "rating", 0)));
            }
            JsonObject res = J.obj("numReviews", rs.size(), "reviews", out);
            if (!"false".equals(r.q("includeRatingSummary"))) {
                res.add("ratings", J.obj("oneStarRating", stars[1], "twoStarRating", stars[2], "threeStarRating", stars[3],
                        "fourStarRating", stars[4], "fiveStarRating", stars[5]));
                res.addProperty("avgRating", d.averageRating(style));
            }
            return res;
        });
        s.on("POST", "v1/review/{id}", r -> {
            JsonObject b = r.body();
            String style = d.styleOf(J.str(b, "productId") != null ? J.str(b, "productId") : r.var("id"));
            if (style == null) throw notFound(r.var("id"));
            int rating = J.i(b, "rating", 0);
            String text = J.str(b, "reviewText", "reviewtext", "text");
            if (rating < 1 || rating > 5) throw new ApiError("INVALID_RATING", "Please choose between 1 and 5 stars");
            if (text == null) throw new ApiError("INVALID_REVIEW", "Please write a few words");
            Data.Account a = d.session(r);
            String user = J.str(b, "nickName", "usernickname", "userId");
            d.reviews.computeIfAbsent(style, k -> new ArrayList<>()).add(J.obj("user", user != null ? user
                    : a != null ? J.str(a.profile, "firstName") : "guest", "date", Data.date(System.currentTimeMillis(), "yyyy-MM-dd"),
                    "headline", J.str(b, "reviewTitle", "title"), "text", text, "rating", rating));
            return J.obj("reviewSubmitted", true);
        });
        s.on("POST|GET", "v1/recommendations", r -> {
            JsonObject b = r.body();
            String own = d.styleOf(J.str(b, "productId") != null ? J.str(b, "productId") : J.str(b, "variantGroupId"));
            List<String> cats = new ArrayList<>();
            for (JsonElement e : J.a(b, "categories")) cats.add(e.getAsString());
            if (own != null) cats.add(J.str(d.styles.get(own), "category"));
            List<String> picks = new ArrayList<>(d.styles.keySet());
            picks.remove(own);
            picks.sort(Comparator.comparingInt((String st) -> {
                String path = J.str(d.styles.get(st), "category");
                int rank = 2;
                for (String c : cats) {
                    if (path.equalsIgnoreCase(c)) rank = 0;
                    else if (rank > 1 && c.contains(" > ") && d.inCategory(path, c.substring(0, c.indexOf(" > ")))) rank = 1;
                }
                return rank * 10000 - d.likes(st);
            }));
            List<JsonObject> out = new ArrayList<>();
            for (String st : picks.subList(0, Math.min(6, picks.size()))) {
                String v = firstStocked(d, st, J.str(b, "storeId"));
                if (v != null) out.add(d.styleDoc(st, v));
            }
            return J.obj("products", out);
        });
        s.on("GET", "promotion", r -> {
            JsonObject p = d.promotions.get(r.q("promotionID"));
            if (p == null) throw new ApiError("PROMOTION_NOT_FOUND", "No promotion " + r.q("promotionID"));
            return p;
        });
        // Promotion code: the path carries the promotion id; each requester gets one code of its own
        s.on("GET", "v1/promotion/{id}/code", r -> {
            JsonObject p = d.promotions.get(r.var("id"));
            if (p == null) p = d.promotionForCode(r.var("id"));
            if (p == null) throw new ApiError("PROMOTION_NOT_FOUND", "No promotion " + r.var("id"));
            String id = J.str(p, "PromotionID");
            if (J.i(p, "HasOneTimeCodes", 0) == 0) {
                return J.obj("promotionCode", J.str(p, "OnlineCode"), "codeType", J.str(p, "InStoreCodeType"),
                        "storePromotionCode", J.str(p, "InStoreCode"));
            }
            Data.Account a = d.session(r);
            String owner = a != null ? a.id : r.header("CalvaFen-InstallationID");
            if (owner == null) throw new ApiError("INSTALLATION_REQUIRED", "Register the device first");
            String code = d.issuedCodes.get(owner + "|" + id);
            if (code == null) {
                String prefix = "PC";
                for (JsonElement e : J.a(d.seed, "promotions")) {
                    if (id.equals(J.str(e.getAsJsonObject(), "id")) && J.str(e.getAsJsonObject(), "codePrefix") != null) {
                        prefix = J.str(e.getAsJsonObject(), "codePrefix");
                    }
                }
                code = prefix + "-" + d.next("") + Integer.toString(owner.hashCode() & 0xfff, 36).toUpperCase(Locale.US);
                d.issuedCodes.put(owner + "|" + id, code);
                d.oneTimeCodes.put(code.toUpperCase(Locale.US), id);
            }
            return J.obj("promotionCode", code, "codeType", "Code 128", "storePromotionCode", code);
        });
        s.on("GET", "event", r -> {
            JsonObject e = d.events.get(r.q("eventID"));
            if (e == null) throw new ApiError("EVENT_NOT_FOUND", "No event " + r.q("eventID"));
            return eventDoc(d, e);
        });
        s.on("GET", "v2/socialmedia/instagram/media", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : J.a(d.seed, "instagram")) {
                JsonObject m = e.getAsJsonObject();
                List<String> links = new ArrayList<>();
                for (JsonElement p : J.a(m, "products")) links.add("calvafen://product/" + p.getAsString());
                String hex = J.str(m, "color");
                all.add(J.obj("mediaId", J.str(m, "id"), "deepLinks", links, "link", d.base + "web/media/" + J.str(m, "id"),
                        "thumbnailImageLink", d.img(hex, 150, 150), "imageLink", d.img(hex, 640, 640), "captionText", J.str(m, "caption"),
                        "createUserName", J.str(m, "user"), "createUserFullName", J.str(m, "fullName"),
                        "createUserImageLink", d.img("1f2f5a", 64, 64), "commentCount", J.i(m, "comments", 0),
                        "likeCount", J.i(m, "likes", 0), "createdDate", d.started - J.i(m, "daysAgo", 0) * Data.DAY));
            }
            int start = Math.max(0, r.qi("start", 0));
            int limit = Math.max(1, Math.min(100, r.qi("limit", 20)));
            return J.obj("socialMedia", all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
        });
        // the ProductURL web page
        s.on("GET", "web/product/{id}", r -> {
            String v = d.resolve(r.var("id"));
            if (v == null) return Raw.html("<html><body><h1>Not found</h1></body></html>");
            JsonObject p = d.product(v);
            return Raw.html("<html><body><h1>" + J.str(p, "Title") + "</h1><img src='" + J.str(p, "ImageURL") + "'/><p>"
                    + J.str(p, "Description") + "</p><p>" + d.currency + " " + J.str(p, "SalesPrice") + "</p></body></html>");
        });
    }

    static ApiError notFound(String id) {
        return new ApiError("PRODUCT_NOT_FOUND", "No product with id " + id);
    }

    private static JsonObject category(Data d, JsonObject c, String parent, boolean counts) {
        String path = parent == null ? J.str(c, "name") : parent + " > " + J.str(c, "name");
        int n = 0;
        for (JsonObject st : d.styles.values()) if (d.inCategory(J.str(st, "category"), path)) n++;
        JsonArray subs = new JsonArray();
        for (JsonElement e : J.a(c, "children")) subs.add(category(d, e.getAsJsonObject(), path, counts));
        return J.obj("display-name", J.str(c, "name"), "category-id", J.str(c, "id"), "sub-categories", subs,
                "category-path", path, "item-count", counts ? n : 0);
    }

    private static JsonArray subtree(JsonArray cats, String root) {
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            if (root.equals(J.str(c, "category-id")) || root.equalsIgnoreCase(J.str(c, "category-path"))) {
                return c.getAsJsonArray("sub-categories");
            }
            JsonArray found = subtree(c.getAsJsonArray("sub-categories"), root);
            if (found.size() > 0) return found;
        }
        return new JsonArray();
    }

    static boolean stocked(Data d, String storeId, String variantId) {
        JsonObject store = d.stores.get(storeId);
        if (store == null) return true; // an unknown store does not narrow the catalogue
        String path = d.variants.get(variantId).getAsJsonArray("MerchantCategory").get(0).getAsString();
        for (JsonElement e : J.a(store, "carries")) if (d.inCategory(path, e.getAsString())) return true;
        return false;
    }

    private static String firstStocked(Data d, String style, String storeId) {
        for (String v : d.styleVariants.get(style)) if (storeId == null || storeId.isEmpty() || stocked(d, storeId, v)) return v;
        return null;
    }

    /**
     * Product search: text match on title/description/category/colours, filters, price range,
     * store, sort and paging.
     */
    static JsonObject search(Data d, Req r) {
        List<String> tokens = new ArrayList<>();
        String query = r.q("productQuery");
        if (query != null) {
            for (String t : query.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) if (!t.isEmpty()) tokens.add(t);
        }
        Map<String, List<String>> filters = new LinkedHashMap<>();
        for (String f : r.qs("filter")) {
            String v = f.contains(":") || !f.contains("%") ? f : Req.decode(f);
            int i = v.indexOf(':');
            if (i <= 0) continue;
            String name = v.substring(0, i);
            if (name.startsWith("MerchantCategory") || name.equalsIgnoreCase("Category")) name = "MerchantCategory";
            filters.computeIfAbsent(name, k -> new ArrayList<>()).add(v.substring(i + 1).trim());
        }
        for (String k : new String[]{"category", "masterCategory"}) {
            if (r.q(k) != null && !r.q(k).isEmpty()) filters.computeIfAbsent("MerchantCategory", x -> new ArrayList<>()).add(r.q(k));
        }
        BigDecimal low = r.q("priceLow") == null ? null : J.bd(r.q("priceLow"));
        BigDecimal high = r.q("priceHigh") == null ? null : J.bd(r.q("priceHigh"));
        String storeId = r.q("storeId");
        List<Object[]> hits = new ArrayList<>();
        Map<String, Map<String, Integer>> facets = new TreeMap<>();
        for (Map.Entry<String, JsonObject> st : d.styles.entrySet()) {
            JsonObject p = st.getValue();
            String path = J.str(p, "category");
            String title = J.str(p, "title").toLowerCase(Locale.US);
            String text = (title + " " + J.str(p, "description") + " " + path + " " + p.get("colors")).toLowerCase(Locale.US);
            int score = 0;
            boolean ok = true;
            for (String t : tokens) {
                String stem = t.length() > 3 && t.endsWith("s") ? t.substring(0, t.length() - 1) : t;
                if (!text.contains(stem)) ok = false;
                score += title.contains(stem) ? 3 : 1;
            }
            if (!ok) continue;
            if (filters.containsKey("MerchantCategory")) {
                boolean any = false;
                for (String c : filters.get("MerchantCategory")) any |= d.inCategory(path, c);
                if (!any) continue;
            }
            String first = null;
            for (String vid : d.styleVariants.get(st.getKey())) {
                JsonObject v = d.variants.get(vid);
                if (!matches(v, filters, low, high) || storeId != null && !stocked(d, storeId, vid)) continue;
                if (first == null) first = vid;
            }
            if (first == null) continue;
            hits.add(new Object[]{st.getKey(), first, score, d.salePrice(first)});
            for (String vid : d.styleVariants.get(st.getKey())) {
                JsonObject v = d.variants.get(vid);
                if (!matches(v, filters, low, high)) continue;
                for (String f : new String[]{"Color", "Size"}) facets.computeIfAbsent(f, k -> new TreeMap<>()).merge(J.str(v, f), 1, Integer::sum);
            }
            facets.computeIfAbsent("MerchantCategory", k -> new TreeMap<>()).merge(path, 1, Integer::sum);
        }
        String sort = r.q("sort");
        if ("SALES_PRICE_ASC".equals(sort)) hits.sort(Comparator.comparing((Object[] h) -> (BigDecimal) h[3]));
        else if ("SALES_PRICE_DESC".equals(sort)) hits.sort(Comparator.comparing((Object[] h) -> (BigDecimal) h[3]).reversed());
        else hits.sort(Comparator.comparingInt((Object[] h) -> -((Integer) h[2] * 1000 + d.likes((String) h[0]))));
        int start = Math.max(0, r.qi("start", 0));
        int limit = Math.max(1, Math.min(100, r.qi("limit", 20)));
        List<JsonObject> docs = new ArrayList<>();
        for (Object[] h : hits.subList(Math.min(start, hits.size()), Math.min(start + limit, hits.size()))) {
            docs.add(d.styleDoc((String) h[0], (String) h[1]));
        }
        List<JsonObject> facetList = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> f : facets.entrySet()) {
            List<JsonObject> values = new ArrayList<>();
            for (Map.Entry<String, Integer> v : f.getValue().entrySet()) values.add(J.obj("Value", v.getKey(), "Count", v.getValue()));
            facetList.add(J.obj("Name", f.getKey(), "Values", values));
        }
        return J.obj("response", J.obj("numFound", hits.size(), "start", start, "docs", docs), "facets", facetList,
                "SearchFieldMetadata", J.arr(J.obj("Name", "MerchantCategory", "FieldType", "HIERARCHY", "Alias", "Category"),
                        J.obj("Name", "Color", "FieldType", "STRING", "Alias", "Color"),
                        J.obj("Name", "Size", "FieldType", "STRING", "Alias", "Size")));
    }

    private static boolean matches(JsonObject v, Map<String, List<String>> filters, BigDecimal low, BigDecimal high) {
        BigDecimal price = v.get("SalesPrice").getAsBigDecimal();
        if (low != null && price.compareTo(low) < 0 || high != null && price.compareTo(high) > 0) return false;
        for (Map.Entry<String, List<String>> f : filters.entrySet()) {
            if (f.getKey().equals("MerchantCategory")) continue;
            String value = J.str(v, f.getKey());
            boolean any = false;
            for (String want : f.getValue()) any |= want.equalsIgnoreCase(value);
            if (!any) return false;
        }
        return true;
    }

    private static JsonObject bundleSummary(Data d, JsonObject b) {
        BigDecimal min = null, max = null;
        for (JsonElement e : J.a(b, "products")) {
            BigDecimal p = d.salePrice(d.resolve(e.getAsString()));
            min = min == null || p.compareTo(min) < 0 ? p : min;
            max = max == null || p.compareTo(max) > 0 ? p : max;
        }
        return J.obj("BundleId", J.str(b, "id"), "ProductID", J.str(b, "id"), "Title", J.str(b, "title"),
                "Description", J.str(b, "description"), "ImageUrl", d.img(J.str(b, "color"), 600, 800),
                "ImageURL", d.img(J.str(b, "color"), 600, 800), "NumVariantGroups", J.a(b, "products").size(),
                "VariantMinPrice", min, "VariantMaxPrice", max, "ListPrice", min, "CurrencyCode", d.currency);
    }

    private static JsonObject bundleDetails(Data d, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String ids = r.q("bundleIds");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject b = d.bundles.get(id.trim());
            if (b == null) continue;
            JsonObject sum = bundleSummary(d, b);
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement e : J.a(b, "products")) {
                String v = firstStocked(d, e.getAsString(), r.q("storeId"));
                if (v != null) products.add(d.styleDoc(e.getAsString(), v));
            }
            out.add(J.obj("bundleId", J.str(b, "id"), "imageUrl", J.str(sum, "ImageUrl"), "title", J.str(b, "title"),
                    "description", J.str(b, "description"), "ListPrice", sum.get("ListPrice"), "variantMinPrice", sum.get("VariantMinPrice"),
                    "variantMaxPrice", sum.get("VariantMaxPrice"), "type", r.q("type"), "products", products));
        }
        if (out.isEmpty()) throw new ApiError("BUNDLE_NOT_FOUND", "No bundle " + ids);
        return J.obj("productBundles", out);
    }

    static JsonObject eventDoc(Data d, JsonObject e) {
        JsonObject store = d.stores.get(J.str(e, "store"));
        return J.obj("EventID", J.str(e, "id"), "EventName", J.str(e, "name"), "EventDescription", J.str(e, "description"),
                "EventStartTime", String.valueOf(startMillis(e)), "TimeZone", J.str(e, "timeZone"),
                "ImageURL", "img/" + J.str(e, "color") + ".png?w=800&h=400",
                "StreetAddress", store == null ? null : J.str(store, "addressLine1") + ", ",
                "City", store == null ? null : J.str(store, "city"), "StoreID", J.str(e, "store"));
    }

    /** The event's "start" (local "yyyy-MM-dd HH:mm" in its "timeZone") as epoch milliseconds, as the app reads it. */
    private static long startMillis(JsonObject e) {
        return LocalDateTime.parse(J.str(e, "start"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .atZone(ZoneId.of(J.str(e, "timeZone"), ZoneId.SHORT_IDS)).toInstant().toEpochMilli();
    }
}
