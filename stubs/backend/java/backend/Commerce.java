// Local stand-in for the app's backend server: carts (prepare, update, add/remove product, shipping
// method, preview, submit), hybrid and web carts, wishlists, orders and my closet.
package backend;

import backend.Data.Account;
import backend.Data.Cart;
import backend.StandInServer.ApiError;
import backend.StandInServer.Raw;
import backend.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Commerce {
    private Commerce() {
    }

    static void register(StandInServer s, Data d) {
        // Cart prepare and cart update (prepare and update share path and verb)
        s.on("POST", "v1/customer/{cid}/cart", r -> prepare(d, r, d.requireCustomer(r, r.var("cid"))));
        s.on("POST", "v1/guest/cart", r -> prepare(d, r, d.session(r)));
        // The cart prepare for WEB checkout, and the hybrid checkout
        s.on("POST", "v1/hybridcart", r -> {
            JsonObject b = r.body();
            Account a = d.session(r);
            String sid = J.str(b, "sessionId");
            if (a == null && sid != null && d.sessions.containsKey(sid)) a = d.accounts.get(d.sessions.get(sid).customerId);
            String cartId = J.str(b, "cartId") != null ? J.str(b, "cartId") : cookie(b, "cartId");
            Cart c = d.cartFor(a, cartId);
            c.errors.clear();
            d.applyRequest(c, a, b);
            JsonObject out = d.price(c);
            out.addProperty("hybridCheckoutUrl", d.base + "web/checkout/" + c.id);
            out.add("cookieList", J.arr(J.obj("key", "cartId", "value", c.id, "domain", "127.0.0.1", "path", "/")));
            return out;
        });
        s.on("POST", "v1/customer/{cid}/cart/{cartId}/preview", r -> preview(d, r, d.requireCustomer(r, r.var("cid"))));
        s.on("POST", "v1/guest/cart/{cartId}/preview", r -> preview(d, r, d.session(r)));
        s.on("POST", "v1/customer/{cid}/cart/{cartId}/submit", r -> submit(d, r, d.requireCustomer(r, r.var("cid"))));
        s.on("POST", "v1/guest/cart/{cartId}/submit", r -> submit(d, r, d.session(r)));
        // Cart product update: newQuantity 0 removes the line
        s.on("POST", "v1/customer/{cid}/cart/product/update", r -> addProduct(d, r, d.requireCustomer(r, r.var("cid"))));
        s.on("POST", "v1/guest/cart/product/update", r -> addProduct(d, r, d.session(r)));
        // Shipping method: the app puts the cart id in both positions
        s.on("PUT|POST", "v1/customer/{x}/cart/{cartId}/shippingmethod", r -> {
            Account a = d.requireSession(r);
            Cart c = d.carts.get(r.var("cartId"));
            if (c == null && a.cartId != null) c = d.carts.get(a.cartId);
            if (c == null || c.customerId != null && !c.customerId.equals(a.id)) throw new ApiError("CART_NOT_FOUND", "No open cart " + r.var("cartId"));
            c.errors.clear();
            JsonObject b = r.body();
            if (J.str(b, "shippingMethodId") == null) throw new ApiError("INVALID_SHIPPING_METHOD", "shippingMethodId is required");
            d.applyRequest(c, a, b);
            return d.price(c);
        });
        s.on("POST", "v1/cart", r -> {
            JsonObject b = r.body();
            String cartId = cookie(b, "cartId");
            Cart c = cartId == null ? null : d.carts.get(cartId);
            Account a = d.session(r);
            if (c == null && a != null && a.cartId != null) c = d.carts.get(a.cartId);
            if (c == null) return J.obj("productList", new JsonArray(), "subTotal", java.math.BigDecimal.ZERO,
                    "discount", java.math.BigDecimal.ZERO, "cartState", "EMPTY");
            JsonObject p = d.price(c);
            return J.obj("productList", p.get("cartItemList"), "subTotal", p.get("subTotal"), "discount", p.get("discount"),
                    "cartState", c.status, "cartId", c.id);
        });
        // The hybrid checkout page
        s.on("GET", "web/checkout/{cartId}", r -> {
            Cart c = d.carts.get(r.var("cartId"));
            if (c == null) return Raw.html("<html><body><h1>Your bag is empty</h1></body></html>");
            JsonObject p = d.price(c);
            StringBuilder h = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
            for (JsonElement e : p.getAsJsonArray("cartItemList")) {
                JsonObject l = e.getAsJsonObject();
                h.append("<li>").append(J.str(l, "quantity")).append(" x ").append(J.str(l, "Title")).append(" (")
                        .append(J.str(l, "Color")).append(", ").append(J.str(l, "Size")).append(") ")
                        .append(J.str(l, "adjustedPrice")).append("</li>");
            }
            return Raw.html(h.append("</ul><p>Subtotal ").append(J.str(p, "subTotal")).append(" ").append(d.currency)
                    .append("</p></body></html>").toString());
        });

        s.on("GET", "v1/customer/{cid}/wishlist", r -> wishlist(d, d.requireCustomer(r, r.var("cid"))));
        s.on("POST", "v1/customer/{cid}/wishlist", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            String id = J.str(r.body(), "productId", "variantGroupId");
            if (id == null) throw new ApiError("INVALID_REQUEST", "productId is required");
            if (d.resolve(id) == null && !d.promotions.containsKey(id) && !d.events.containsKey(id)) {
                throw new ApiError("ITEM_NOT_FOUND", "Nothing to save with id " + id);
            }
            if (!a.wishlist.contains(id)) a.wishlist.add(id);
            return wishlist(d, a);
        });
        s.on("DELETE", "v1/customer/{cid}/wishlist/{id}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            String id = r.var("id");
            if (!a.wishlist.remove(id)) {
                String style = d.styleOf(id);
                if (style != null) a.wishlist.removeIf(w -> style.equals(d.styleOf(w)));
            }
            return wishlist(d, a);
        });
        s.on("GET", "v1/customer/{cid}/order", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            List<JsonObject> list = new ArrayList<>();
            for (int i = a.orders.size() - 1; i >= 0; i--) list.add(Data.orderSummary(d.orders.get(a.orders.get(i))));
            return J.obj("orderList", list);
        });
        s.on("GET", "v1/customer/{cid}/order/{orderId}", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            if (!a.orders.contains(r.var("orderId"))) throw new ApiError("ORDER_NOT_FOUND", "No order " + r.var("orderId"));
            return J.obj("order", d.orders.get(r.var("orderId")));
        });
        s.on("GET", "v1/customer/{cid}/mycloset", r -> {
            Account a = d.requireCustomer(r, r.var("cid"));
            Set<String> ids = new LinkedHashSet<>();
            for (int i = a.orders.size() - 1; i >= 0; i--) {
                for (JsonElement e : d.orders.get(a.orders.get(i)).getAsJsonArray("productList")) {
                    ids.add(J.str(e.getAsJsonObject(), "ProductID"));
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (String id : ids) out.add(J.obj("ProductID", id));
            return J.obj("response", out);
        });
    }

    private static String cookie(JsonObject b, String name) {
        for (String list : new String[]{"webViewCookieList", "cookieList"}) {
            for (JsonElement e : J.a(b, list)) {
                if (e.isJsonObject() && name.equals(J.str(e.getAsJsonObject(), "key", "name"))) return J.str(e.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    private static JsonObject prepare(Data d, Req r, Account a) {
        JsonObject b = r.body();
        Cart c = d.cartFor(a, J.str(b, "cartId"));
        c.errors.clear();
        d.applyRequest(c, a, b);
        return d.price(c);
    }

    private static Cart existing(Data d, Req r, Account a) {
        Cart c = d.carts.get(r.var("cartId"));
        if (c == null) throw new ApiError("CART_NOT_FOUND", "No cart " + r.var("cartId"));
        if (c.customerId != null && (a == null || !c.customerId.equals(a.id))) {
            throw new ApiError("ACCESS_DENIED", "This cart belongs to another customer");
        }
        if (!"OPEN".equals(c.status)) throw new ApiError("CART_CLOSED", "This cart was already submitted as order " + c.orderId);
        c.errors.clear();
        return c;
    }

    private static JsonObject preview(Data d, Req r, Account a) {
        Cart c = existing(d, r, a);
        d.applyRequest(c, a, r.body());
        return d.price(c);
    }

    private static JsonObject submit(Data d, Req r, Account a) {
        Cart c = existing(d, r, a);
        d.applyRequest(c, a, r.body());
        JsonObject order = d.placeOrder(c, a, System.currentTimeMillis(), true);
        JsonObject out = d.price(c);
        out.addProperty("orderId", J.str(order, "orderId"));
        out.add("order", J.obj("order_no", J.str(order, "orderId"), "status", J.str(order, "orderStatus"),
                "totalAmount", order.get("totalAmount")));
        return out;
    }

    private static JsonObject addProduct(Data d, Req r, Account a) {
        JsonObject b = r.body();
        String pid = J.str(b, "productId");
        if (pid == null) throw new ApiError("INVALID_REQUEST", "productId is required");
        Cart c = d.cartFor(a, J.str(b, "cartId"));
        c.errors.clear();
        b = b.deepCopy();
        // the app's add-product request always carries these lists, empty unless in full-cart mode
        for (String k : new String[]{"promotionCodes", "oneTimePromotionCodes", "giftCardList"}) {
            if (J.a(b, k).size() == 0) b.remove(k);
        }
        d.applyRequest(c, a, b);
        String vid = d.variants.containsKey(pid) ? pid : d.resolve(pid);
        int qty = J.i(b, "newQuantity", -1);
        if (qty < 0) qty = (vid == null ? 0 : c.lines.getOrDefault(vid, 0)) + 1;
        d.setQuantity(c, pid, qty);
        return d.price(c);
    }

    private static JsonObject wishlist(Data d, Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : a.wishlist) {
            // saved promotions and events are kept on the device; the list answers products only
            String v = d.resolve(id);
            if (v != null) out.add(d.styleDoc(d.styleOf(v), v));
        }
        return J.obj("products", out);
    }
}
