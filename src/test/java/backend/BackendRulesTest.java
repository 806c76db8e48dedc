/*
 * Starts the test server once for the class and checks its JSON answers through Client: cart line
 * prices, discount, per-method shipping and tax, and the grand total; search paging, price sorting
 * and filters; refused logins; and the ErrorCode values for unknown products, paths and sessions.
 * method and money pull fields out of cart JSON for the assertions.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the app relies on: cart totals, search paging, refused logins and the error envelope. */
public class BackendRulesTest {
    private static String base;
    private final Client app = new Client(base);

    @BeforeClass
    public static void start() throws Exception {
        base = StandInServer.start(0);
    }

    @AfterClass
    public static void stop() {
        StandInServer.stop();
    }

    private static JsonObject method(JsonObject cart, String id) {
        for (JsonElement e : cart.getAsJsonArray("shippingMethodList")) {
            if (id.equals(J.str(e.getAsJsonObject(), "shippingMethodId"))) return e.getAsJsonObject();
        }
        // A missing method fails the test with its id instead of a null pointer later.
        throw new AssertionError("no method " + id);
    }

    private static String money(JsonObject o, String key) {
        // setScale(2) with no rounding mode throws ArithmeticException if the server sends more
        // than two decimals, so such a value fails the test; 14.9 becomes "14.90".
        return o.get(key).getAsBigDecimal().setScale(2).toPlainString();
    }

    @Test
    public void cartTotalsSubtotalTaxAndShipping() throws Exception {
        // Two shirts at 49.00 and one accessory at 189.00, with SAVE10 and express shipping; each
        // expected figure below follows from the ones before it.
        JsonObject cart = app.post("v1/guest/cart", J.obj("cartItemList", J.arr(J.obj("productId", "WT100-NAV-M", "quantity", 2),
                J.obj("productId", "AB500-TAN-OS", "quantity", 1)), "promotionCodes", J.arr("SAVE10"), "shippingMethodId", "EXPRESS"));
        JsonArray lines = cart.getAsJsonArray("cartItemList");
        assertEquals("98.00", money(lines.get(0).getAsJsonObject(), "adjustedPrice"));      // 2 x 49.00
        assertEquals("151.20", money(lines.get(1).getAsJsonObject(), "adjustedPrice"));     // 189.00 less 20% on accessories
        assertEquals("249.20", money(cart, "subTotal"));
        assertEquals("24.92", money(cart, "discount"));                                     // SAVE10 on the subtotal
        assertEquals("0.00", money(method(cart, "STANDARD"), "price"));                     // free over 75.00
        // 224.28 is the subtotal less the 24.92 discount, and 8.25% of it is 18.5031, rounded to
        // 18.50.
        assertEquals("18.50", money(method(cart, "STANDARD"), "tax"));                      // 8.25% of 224.28
        assertEquals("14.95", money(method(cart, "EXPRESS"), "price"));
        // The 1.23 is 8.25% of the 14.95 express price (1.233), rounded.
        assertEquals("19.73", money(method(cart, "EXPRESS"), "tax"));                       // items 18.50 + shipping 1.23
        // The cart's tax is that of the chosen EXPRESS method, and 224.28 + 14.95 + 19.73 gives
        // the 258.96 grand total.
        assertEquals("19.73", money(cart, "tax"));
        assertEquals("258.96", money(cart, "grandTotal"));

        JsonObject small = app.post("v1/guest/cart", J.obj("cartItemList", J.arr(J.obj("productId", "WT110-BLA-S", "quantity", 1)),
                "shippingMethodId", "STANDARD", "giftCardList", J.arr(J.obj("cardNum", "6006491000000001", "cardPin", "0000"))));
        // One item stays under the free-shipping line; 37.83 less 5.95 shipping and 2.88 tax
        // leaves 29.00 for the item, and 8.25% of 29.00 and of 5.95 gives the 2.39 and 0.49.
        assertEquals("5.95", money(method(small, "STANDARD"), "price"));
        assertEquals("2.88", money(method(small, "STANDARD"), "tax"));                      // 2.39 + 0.49
        assertEquals("37.83", money(small, "grandTotal"));
        // The refused card adds one error and applies nothing, while the totals are still
        // returned.
        assertEquals(1, small.getAsJsonArray("errors").size());                             // wrong gift card pin
        assertEquals("0.00", money(small, "giftCardAppliedTotal"));

        // Asking for 5 of this product leaves 2 in the cart plus an error naming it, so the server
        // caps the quantity instead of refusing the update.
        JsonObject capped = app.post("v1/guest/cart/product/update", J.obj("productId", "AB500-BLA-OS", "newQuantity", 5));
        assertEquals(2, capped.getAsJsonArray("cartItemList").get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals("AB500-BLA-OS", J.str(capped.getAsJsonArray("errors").get(0).getAsJsonObject(), "productId"));
    }

    @Test
    public void searchPagesSortsAndFilters() throws Exception {
        Set<String> seen = new HashSet<>();
        int total = -1;
        // Pages of 4 starting at 0 through 20 cover 24 slots for 21 products, so the last page
        // holds 1; min(4, total - start) floored at 0 covers partial and empty pages.
        for (int start = 0; start < 24; start += 4) {
            JsonObject res = app.get("productsearch?merchantID=CALVAFEN&productQuery=&start=" + start + "&limit=4").getAsJsonObject("response");
            total = res.get("numFound").getAsInt();
            assertEquals(start, res.get("start").getAsInt());
            assertEquals(Math.max(0, Math.min(4, total - start)), res.getAsJsonArray("docs").size());
            // Set.add returns false on a repeat, so a variant group seen on two pages fails the
            // test; 21 distinct groups show paging neither skips nor repeats.
            for (JsonElement d : res.getAsJsonArray("docs")) assertTrue(seen.add(J.str(d.getAsJsonObject(), "VariantGroupID")));
        }
        assertEquals(21, total);
        assertEquals(21, seen.size());

        for (String sort : new String[]{"SALES_PRICE_ASC", "SALES_PRICE_DESC"}) {
            JsonArray docs = app.get("productsearch?productQuery=&start=0&limit=20&sort=" + sort).getAsJsonObject("response").getAsJsonArray("docs");
            // Each neighbouring pair is compared: ascending allows equal or rising prices,
            // descending equal or falling.
            for (int i = 1; i < docs.size(); i++) {
                int cmp = docs.get(i - 1).getAsJsonObject().get("SalesPrice").getAsBigDecimal()
                        .compareTo(docs.get(i).getAsJsonObject().get("SalesPrice").getAsBigDecimal());
                assertTrue(sort, sort.endsWith("ASC") ? cmp <= 0 : cmp >= 0);
            }
        }
        // Text and a colour filter together leave a single product.
        JsonObject navyDress = app.get("productsearch?productQuery=dress&filter=Color:Navy&start=0&limit=20").getAsJsonObject("response");
        assertEquals(1, navyDress.get("numFound").getAsInt());
        assertEquals("WD200-NAV-S", J.str(navyDress.getAsJsonArray("docs").get(0).getAsJsonObject(), "ProductID"));
        JsonArray pricey = app.get("productsearch?productQuery=&priceLow=100&priceHigh=99999").getAsJsonObject("response").getAsJsonArray("docs");
        assertEquals(3, pricey.size());
        // The check allows a price of exactly 100, so the lower bound counts as inclusive.
        for (JsonElement d : pricey) assertTrue(d.getAsJsonObject().get("SalesPrice").getAsBigDecimal().compareTo(new BigDecimal(100)) >= 0);
        // the app double-encodes the category filter it builds from a master category
        assertEquals(3, app.get("productsearch?productQuery=&filter=MerchantCategoryComponents%253AMen%2B%253E%2BShirts")
                .getAsJsonObject("response").get("numFound").getAsInt());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheErrorEnvelope() throws Exception {
        // A known email with the wrong password and an unknown email give the same ErrorCode; the
        // right password then returns a sessionId.
        JsonObject r = app.login("ava@shop.test", "not-it");
        assertEquals("INVALID_LOGIN", J.str(r, "ErrorCode"));
        assertNotNull(J.str(r, "ErrorMessage"));
        assertEquals("INVALID_LOGIN", J.str(app.post("v2/customer/login", J.obj("email", "nobody@shop.test", "password", "x")), "ErrorCode"));
        assertNotNull(J.str(app.login("ava@shop.test", "Passw0rd!"), "sessionId"));
    }

    @Test
    public void unknownProductsAndSessionsAnswerTheErrorEnvelope() throws Exception {
        assertEquals("PRODUCT_NOT_FOUND", J.str(app.get("productdetails?merchantID=CALVAFEN&productID=ZZ999"), "ErrorCode"));
        assertEquals("PRODUCT_NOT_FOUND", J.str(app.get("v1/variantgroup/ZZ999?variantGroupID=ZZ999"), "ErrorCode"));
        assertEquals("PRODUCT_NOT_FOUND", J.str(app.get("v1/review/ZZ999?includeRatingSummary=true"), "ErrorCode"));
        assertEquals("NOT_FOUND", J.str(app.get("v9/nothing/here"), "ErrorCode"));
        // A second Client on the same base with a made-up session; both a read and a write for
        // another customer answer SESSION_EXPIRED.
        Client stranger = new Client(app.base);
        stranger.session = "expired-or-forged";
        assertEquals("SESSION_EXPIRED", J.str(stranger.get("v1/customer/C1001/order"), "ErrorCode"));
        assertEquals("SESSION_EXPIRED", J.str(stranger.post("v1/customer/C1001/cart", J.obj()), "ErrorCode"));
    }
}
