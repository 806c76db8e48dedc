/*
 * Exercises the server's endpoint groups over real HTTP, one test method per group. Before each
 * test a new server is opened on port 0 and a fresh Client is pointed at its URL; after each test
 * the server is closed. Each test runs as a script whose step order matters, because earlier calls
 * change server state (sessions, carts, points, read flags, chat records) that later assertions
 * depend on. Most checks go through Client, while a few read server.data directly to confirm side
 * effects such as queued mail and recorded notification opens.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** One test per endpoint group of the backend stand-in, each through real HTTP calls. */
public class EndpointGroupsTest {
    /**
     * Opened fresh for every test, so its data changes only within one test method.
     */
    private StandInServer server;
    private Client app;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. url() reports the result, which the first test
        // checks is a loopback address ending in /api/.
        server = StandInServer.open(0);
        app = new Client(server.url());
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Logs in with the seeded account. Client.login stores the session, so every later call in the
     * test is authenticated, and the reply's profile gives the customer id.
     */
    private JsonObject signIn() throws Exception {
        return app.login("ava@shop.test", "Passw0rd!");
    }

    @Test
    public void configLayoutsAndDevice() throws Exception {
        assertTrue(server.url().matches("http://127\\.0\\.0\\.1:\\d+/api/"));
        JsonObject cfg = app.get("activemobileconfig?merchantID=CALVAFEN&deviceOS=ANDROID");
        // MobileConfigJSON is itself a JSON string inside the reply, so it is parsed a second
        // time.
        JsonObject settings = JsonParser.parseString(J.str(cfg, "MobileConfigJSON")).getAsJsonObject();
        assertEquals("NATIVE", J.str(settings, "CheckoutType"));
        JsonArray rows = cfg.getAsJsonArray("MobileConfigLayout");
        assertEquals(5, rows.size());
        // Every one of the five rows must carry an array-valued LayoutJSON string and a positive
        // LastUpdateDate. The positive dates are what the checkupdates request below relies on.
        for (JsonElement row : rows) {
            JsonObject details = row.getAsJsonObject().getAsJsonObject("LayoutDetails");
            assertTrue(JsonParser.parseString(J.str(details, "LayoutJSON")).isJsonArray());
            assertTrue(details.get("LastUpdateDate").getAsLong() > 0);
        }
        assertNotNull(JsonParser.parseString(J.str(cfg.getAsJsonObject("SpecialActions").getAsJsonObject("SignUpLayout"), "LayoutJSON")));
        // An unknown config token is expected to come back as an error code rather than a config.
        assertEquals("INVALID_MOBILE_CONFIG_TOKEN", J.str(app.get("activemobileconfig?merchantID=CALVAFEN&mobileConfigToken=zz"), "ErrorCode"));

        // layouts: leading-slash path (api//v1/...), promotion tile filled in, unknown id refused
        JsonObject home = app.get("/v1/layout/L-HOME");
        JsonArray cells = JsonParser.parseString(J.str(home, "LayoutJSON")).getAsJsonArray();
        boolean promoTile = false;
        // The |= accumulates across all cells, so one promotion child anywhere in the layout is
        // enough.
        for (JsonElement c : cells) promoTile |= c.getAsJsonObject().getAsJsonObject("child").has("promotion");
        assertTrue(promoTile);
        assertEquals("LAYOUT_NOT_FOUND", J.str(app.get("v1/layout/NOPE"), "ErrorCode"));

        // Registering without an id is expected to issue a new InstallationID. Registering again
        // with that id must return the same value.
        String inst = J.str(app.post("device", J.obj("MerchantID", "CALVAFEN", "DeviceOS", "ANDROID")), "InstallationID");
        assertNotNull(inst);
        assertEquals(inst, J.str(app.post("device", J.obj("InstallationID", inst)), "InstallationID"));
        // appsettings echoes back the NewNotifications value it stored for the installation.
        assertEquals(false, app.post("appsettings", J.obj("InstallationID", inst, "NewNotifications", false)).get("NewNotifications").getAsBoolean());
        assertEquals("INSTALLATION_NOT_FOUND", J.str(app.post("appsettings", J.obj("InstallationID", "x")), "ErrorCode"));

        // L-HOME sent with date 0 is older than any positive server date. L-LOGIN sent with
        // Long.MAX_VALUE cannot be older. Exactly one layout is therefore expected back, and
        // version 0.0.1 is expected to be marked FORCED.
        JsonObject upd = app.post("checkupdates", J.obj("MerchantID", "CALVAFEN", "AppInfo", J.obj("Version", "0.0.1", "Platform", "ANDROID"),
                "Layouts", J.arr(J.obj("LayoutID", "L-HOME", "LastUpdateDate", 0), J.obj("LayoutID", "L-LOGIN", "LastUpdateDate", Long.MAX_VALUE))));
        assertEquals(1, upd.getAsJsonArray("Layouts").size());
        assertEquals("FORCED", J.str(upd.getAsJsonObject("AppInfo"), "UpdateType"));
        // A request with version 1.2 and no platform is expected to get AppInfo without any
        // UpdateType.
        assertFalse(app.post("checkupdates", J.obj("AppInfo", J.obj("Version", "1.2"))).getAsJsonObject("AppInfo").has("UpdateType"));

        assertEquals(2, app.get("v1/merchant/locales").getAsJsonArray("regions").size());
        // raw is used because the reply is an image, not JSON. contentType is read right after,
        // before any other call overwrites it.
        byte[] png = app.raw("GET", "img/1f2f5a.png?w=8&h=4", null);
        assertEquals("image/png", app.contentType);
        // Index 1 of the standard PNG signature is the letter P, so this confirms real PNG bytes.
        assertEquals('P', png[1]);
    }

    @Test
    public void accountLifecycle() throws Exception {
        // v2 sign-up creates an account and a session; v2 login checks its password
        JsonObject reg = app.post("v2/customer", J.obj("firstName", "Noa", "email", "noa@shop.test", "password", "secret1",
                "ps_username", "email", "psDevice", J.obj("deviceOS", "ANDROID")));
        // The id from the profile is needed for the changePassword and profile paths below.
        String cid = J.str(reg.getAsJsonObject("profile"), "customerId");
        assertEquals("Noa", J.str(reg.getAsJsonObject("profile"), "firstName"));
        // Signing up again with the same email must be refused.
        assertEquals("ACCOUNT_EXISTS", J.str(app.post("v2/customer", J.obj("email", "noa@shop.test", "password", "secret1",
                "psDevice", J.obj())), "ErrorCode"));
        // v2 login does not go through Client.login, so the session is copied into the client by
        // hand.
        JsonObject login = app.post("v2/customer/login", J.obj("email", "noa@shop.test", "password", "secret1", "psDevice", J.obj()));
        app.session = J.str(login, "sessionId");
        assertTrue(login.get("sessionLifetime").getAsLong() > 0);

        // Posting to v2/customer while signed in updates the current account's profile instead of
        // creating a new one.
        assertEquals("Lee", J.str(app.post("v2/customer", J.obj("lastName", "Lee")).getAsJsonObject("profile"), "lastName"));
        assertEquals("INVALID_PASSWORD", J.str(app.post("v1/customer/" + cid + "/changePassword",
                J.obj("currentPassword", "wrong", "newPassword", "secret2")), "ErrorCode"));
        // A successful password change answers a JSON null, so call is used instead of post.
        assertTrue(app.call("POST", "v1/customer/" + cid + "/changePassword",
                J.obj("currentPassword", "secret1", "newPassword", "secret2")).isJsonNull());
        // The old password must now fail. This login also overwrites the session, which the next
        // login replaces again.
        assertEquals("INVALID_LOGIN", J.str(app.login("noa@shop.test", "secret1"), "ErrorCode"));
        assertEquals(cid, J.str(app.login("noa@shop.test", "secret2").getAsJsonObject("profile"), "customerId"));

        // v1 sign-up tree: without a password it only says whether the account exists
        assertFalse(app.post("v1/customer", J.obj("profile", J.obj("email", "kai@shop.test"))).get("accountFound").getAsBoolean());
        // An email that already exists reports accountFound true. A new email, checked just above,
        // reports false.
        assertTrue(app.post("v1/customer", J.obj("profile", J.obj("email", "noa@shop.test"))).get("accountFound").getAsBoolean());
        // With credentials the same endpoint creates the account and answers a session instead of
        // accountFound.
        JsonObject v1 = app.post("v1/customer", J.obj("credentials", J.obj("userId", "kai@shop.test", "userIdType", "EMAIL",
                "password", "secret3"), "profile", J.obj("firstName", "Kai"), "consents", J.obj("newsLetterSignUp", true)));
        assertFalse(v1.has("accountFound"));
        app.session = J.str(v1, "sessionId");
        assertNotNull(app.session);

        assertNotNull(J.str(app.post("v2/customer/forgot", J.obj("email", "noa@shop.test")), "Message"));
        assertNotNull(J.str(app.post("v1/customer/forgot", J.obj("MerchantID", "CALVAFEN", "Email", "kai@shop.test")), "Message"));
        // The v2 and v1 forgot requests above are expected to queue one message each, giving two
        // entries in this test's fresh server.
        assertEquals(2, server.data.outbox.size());
        assertEquals("ACCOUNT_NOT_FOUND", J.str(app.post("v2/customer/forgot", J.obj("email", "who@shop.test")), "ErrorCode"));

        // The image is stored for the account created through v1.
        JsonObject img = app.post("v1/customer/" + J.str(v1.getAsJsonObject("profile"), "customerId") + "/profileImage",
                J.obj("imageString", "/9j/4AAQSkZJRg==", "imageType", "JPEG"));
        assertEquals("success", J.str(img, "status"));
        // The presigned URL starts with the server URL, so stripping that prefix leaves the path
        // that raw appends to the base. Ten bytes are expected back.
        assertEquals(10, app.raw("GET", J.str(img, "imagePresignedUrl").substring(server.url().length()), null).length);
    }

    @Test
    public void addressesAndCards() throws Exception {
        String cid = J.str(signIn().getAsJsonObject("profile"), "customerId");
        String base = "v1/customer/" + cid;
        // The seeded customer starts with one address, so adding one gives two, with the new one
        // at index 1.
        JsonArray list = app.post(base + "/address", J.obj("address", J.obj("firstName", "Ava", "addressLine1", "9 Bay St",
                "city", "Oakland", "state", "CA", "postalCode", "94612", "countryCode", "US"))).getAsJsonArray("addressList");
        assertEquals(2, list.size());
        String added = J.str(list.get(1).getAsJsonObject(), "addressId");
        // Marking the added address preferred is expected to clear the flag on the original at
        // index 0.
        JsonArray pref = app.put(base + "/address/" + added, J.obj("address", J.obj("addressId", added, "preferred", true))).getAsJsonArray("addressList");
        assertTrue(J.b(pref.get(1).getAsJsonObject(), "preferred"));
        assertFalse(J.b(pref.get(0).getAsJsonObject(), "preferred"));
        assertEquals(1, app.delete(base + "/address/" + added).getAsJsonArray("addressList").size());
        // The GET confirms the delete took effect on the stored list, not only on the reply.
        assertEquals(1, app.get(base + "/address").getAsJsonArray("addressList").size());

        // The input has a double space, lower-case city and state, and a nine-digit postal code.
        // The reply is expected to report CORRECTED with the code rewritten as 94612-1234.
        JsonObject corrected = app.post("v1/address/verify", J.obj("address", J.obj("addressLine1", "1  Main St", "city", "oakland",
                "state", "ca", "postalCode", "946121234", "countryCode", "US")));
        assertEquals("CORRECTED", J.str(corrected, "status"));
        assertEquals("94612-1234", J.str(corrected.getAsJsonArray("correctedAddressList").get(0).getAsJsonObject(), "postalCode"));
        // A two-digit postal code is expected to be rejected outright as INVALID.
        assertEquals("INVALID", J.str(app.post("v1/address/verify", J.obj("address", J.obj("addressLine1", "x", "city", "y",
                "state", "CA", "postalCode", "12"))), "status"));

        // The number contains spaces. The reply is expected to mask all but the last four digits:
        // 12 asterisks followed by 4444.
        JsonObject card = J.obj("cardOwner", "Ava", "cardNumber", "5555 5555 5555 4444", "cardExpirationMonth", 1, "cardExpirationYear", 2040);
        // A billing address sent with the card is also added to the address list, which grows to
        // two.
        JsonObject added2 = app.post(base + "/card", J.obj("card", card, "billingAddress", J.obj("addressLine1", "2 Elm", "city", "Oakland")));
        JsonArray cards = added2.getAsJsonArray("cardList");
        JsonObject mc = cards.get(1).getAsJsonObject();
        assertEquals("************4444", J.str(mc, "cardNumber"));
        assertEquals("MASTERCARD", J.str(mc, "cardType"));
        assertEquals(2, added2.getAsJsonArray("addressList").size());
        // The same card object is reused with only the last digit changed, and this number is
        // expected to be refused.
        card.addProperty("cardNumber", "4111111111111112");
        assertEquals("INVALID_CARD", J.str(app.post(base + "/card", J.obj("card", card)), "ErrorCode"));
        // the app formats the card object itself into the path
        JsonArray after = app.put(base + "/card/" + java.net.URLEncoder.encode(mc.toString(), "UTF-8"), J.obj("card", mc)).getAsJsonArray("cardList");
        assertTrue(J.b(after.get(1).getAsJsonObject(), "preferred"));
        // Deleting uses the paymentId from the masked card and leaves only the original card.
        assertEquals(1, app.delete(base + "/card/" + J.str(mc, "paymentId")).getAsJsonArray("cardList").size());
    }

    @Test
    public void loyalty() throws Exception {
        // The loyalty profile is read before any sign-in, with no session header.
        JsonObject profile = app.get("v1/loyalty/customer/LY100001").getAsJsonObject("loyaltyProfile");
        assertEquals(740, profile.get("currentPoints").getAsInt());
        assertEquals("Gold", J.str(profile, "tierLevelValue"));
        assertEquals(1, profile.getAsJsonArray("rewards").size());
        signIn();
        // Transaction activity is read only after signing in. A page from month 0 is expected to
        // hold two entries and to point the next page at month 3.
        JsonObject page = app.get("v1/loyalty/customer/LY100001/txnactivity?startMonth=0").getAsJsonObject("transactions");
        assertEquals(2, page.getAsJsonArray("activity").size());
        assertEquals(3, page.get("nextStartMonth").getAsInt());
        // Redeeming 500 of the 740 points leaves 740 − 500 = 240 and adds a reward, taking rewards
        // from one to two.
        JsonObject redeemed = app.get("v1/loyalty/customer/C1001/redeem?points=500").getAsJsonObject("loyaltyProfile");
        assertEquals(240, redeemed.get("currentPoints").getAsInt());
        assertEquals(2, redeemed.getAsJsonArray("rewards").size());
        // A second redeem of 500 against the remaining 240 must fail.
        assertEquals("INSUFFICIENT_POINTS", J.str(app.get("v1/loyalty/customer/C1001/redeem?points=500"), "ErrorCode"));
        // A phone number written with brackets, a space and a dash is still expected to find the
        // loyalty id.
        assertEquals("LY100001", J.str(app.post("v1/loyaltyLookup", J.obj("phone", "(415) 555-0188")), "loyaltyId"));
        assertEquals("LOYALTY_NOT_FOUND", J.str(app.post("v1/loyaltyLookup", J.obj("email", "x@y.test")), "ErrorCode"));
        JsonObject prefs = app.post("v1/loyalty/customer/LY100001/preferences", J.obj("favouriteStore", "S2"));
        assertEquals("S2", J.str(prefs.getAsJsonObject("loyaltyProfile").getAsJsonObject("customAttributes"), "favouriteStore"));
    }

    @Test
    public void storesAndGeofences() throws Exception {
        // The nearest store comes first: S2, under 10 in distance, with seven entries in its
        // hours.
        JsonObject byCity = app.get("storesearch?location=Oakland&merchantID=CALVAFEN");
        JsonObject first = byCity.getAsJsonArray("Stores").get(0).getAsJsonObject();
        assertEquals("S2", J.str(first, "storeId"));
        assertTrue(J.d(first, "distance") < 10);
        assertEquals(7, first.getAsJsonArray("hours").size());
        // Searching by coordinates instead of a place name is expected to rank S3 first.
        JsonObject byPoint = app.get("storesearch?lat=37.4457&long=-122.1617&merchantID=CALVAFEN");
        assertEquals("S3", J.str(byPoint.getAsJsonArray("Stores").get(0).getAsJsonObject(), "storeId"));
        assertEquals("LOCATION_NOT_FOUND", J.str(app.get("storesearch?location=Atlantis"), "ErrorCode"));
        // a tote is carried by stores with accessories only
        JsonObject inv = app.get("v1/store?location=94108&shiptostoreonly=true&productId=AB500-TAN-OS");
        for (JsonElement e : inv.getAsJsonArray("stores")) assertEquals("IN_STOCK", J.str(e.getAsJsonObject(), "inventoryCode"));
        assertEquals(3, inv.getAsJsonArray("stores").size());
        // The prefix is sent URL-encoded, with %20 standing for the space.
        assertEquals("San Francisco, CA", app.get("cityautocomplete?prefix=san%20f&limit=5").getAsJsonArray("Cities").get(0).getAsString());

        // count=2 limits the reply to two geofences, with GF-S1 nearest the given point.
        JsonObject fences = app.get("v1/geofence?latitude=37.788000&longitude=-122.407500&count=2");
        assertEquals(2, fences.getAsJsonArray("geofences").size());
        String fence = J.str(fences.getAsJsonArray("geofences").get(0).getAsJsonObject(), "id");
        assertEquals("GF-S1", fence);
        // The first action request for this fence and installation yields a notification.
        // Repeating the same request is expected to yield NONE.
        JsonObject action = app.get("v1/geofence/" + fence + "/action?installationId=I1");
        assertEquals("NOTIFICATION", J.str(action, "actionType"));
        assertEquals("NONE", J.str(app.get("v1/geofence/" + fence + "/action?installationId=I1"), "actionType"));
        assertEquals(3, app.get("/v1/messages?installationId=I1").getAsJsonArray("messageList").size());
    }

    @Test
    public void catalogue() throws Exception {
        // Three top-level categories are expected, the first with an item count of 7 and a first
        // sub-category path of Women > Tops.
        JsonArray cats = app.post("v2/merchant/category", J.obj("categoryColumn", "MerchantCategory", "includeCounts", true,
                "sortByCount", false, "rootCategory", "")).getAsJsonArray("categories");
        assertEquals(3, cats.size());
        assertEquals(7, cats.get(0).getAsJsonObject().get("item-count").getAsInt());
        assertEquals("Women > Tops", J.str(cats.get(0).getAsJsonObject().getAsJsonArray("sub-categories").get(0).getAsJsonObject(), "category-path"));

        // Looking up a single variant answers its size and the two variants listed for it.
        JsonObject byId = app.get("productdetails?merchantID=CALVAFEN&productID=WD200-OLI-M");
        assertEquals("M", J.str(byId, "Size"));
        assertEquals(2, byId.getAsJsonArray("Variants").size());
        // Asking by variant group answers the product id of the S variant.
        assertEquals("WD200-OLI-S", J.str(app.get("productdetails?merchantID=CALVAFEN&variantGroupID=WD200"), "ProductID"));
        JsonObject group = app.get("v1/variantgroup/MS300?merchantID=CALVAFEN&variantGroupID=MS300");
        assertEquals(8, group.getAsJsonArray("Products").size());
        // The list holds an encoded space after a comma and an unknown id. Only the two known
        // products are expected back.
        JsonArray byIds = app.get("v1/productsbyid?productIDs=WT100,%20AB500-TAN-OS,GONE").getAsJsonArray("products");
        assertEquals(2, byIds.size());

        JsonObject bundle = app.get("v1/productbundledetails?bundleIds=B100").getAsJsonArray("productBundles").get(0).getAsJsonObject();
        assertEquals(3, bundle.getAsJsonArray("products").size());
        assertEquals(2, app.get("v1/productbundle").getAsJsonObject("response").get("numFound").getAsInt());

        // Ratings are compared as doubles with a 0.01 tolerance.
        JsonObject reviews = app.get("v1/review/WT100?includeRatingSummary=true");
        assertEquals(4.0, reviews.get("avgRating").getAsDouble(), 0.01);
        assertEquals(1, reviews.getAsJsonObject("ratings").get("threeStarRating").getAsInt());
        assertTrue(app.post("v1/review/WT100", J.obj("productId", "WT100-NAV-M", "rating", 5, "reviewText", "Great")).get("reviewSubmitted").getAsBoolean());
        // After the submission above, a read by this variant id is expected to report three
        // reviews.
        assertEquals(3, app.get("v1/review/WT100-WHI-S").get("numReviews").getAsInt());

        JsonArray recs = app.post("v1/recommendations?", J.obj("productId", "WT100-NAV-M", "categories", J.arr())).getAsJsonArray("products");
        assertEquals("Women > Tops", recs.get(0).getAsJsonObject().getAsJsonArray("MerchantCategory").get(0).getAsString());

        assertEquals("SAVE10", J.str(app.get("promotion?merchantID=CALVAFEN&promotionID=PR200"), "OnlineCode"));
        // Sets the installation header so the promotion code below is issued for installation I9.
        app.installation = "I9";
        String code = J.str(app.get("v1/promotion/PR400/code"), "promotionCode");
        // Asking twice for the same installation must return the same code.
        assertEquals(code, J.str(app.get("v1/promotion/PR400/code"), "promotionCode"));
        // The one-time code is applied to a guest cart, which is expected to show a discount of
        // 4.35.
        JsonObject cart = app.post("v1/guest/cart", J.obj("cartItemList", J.arr(J.obj("productId", "WT110-BLA-S", "quantity", 1)),
                "oneTimePromotionCodes", J.arr(code)));
        assertEquals("4.35", cart.get("discount").getAsString());

        assertEquals("Spring styling night", J.str(app.get("event?merchantID=CALVAFEN&eventID=EV100"), "EventName"));
        assertEquals(3, app.get("v2/socialmedia/instagram/media?start=1&limit=20").getAsJsonArray("socialMedia").size());
    }

    @Test
    public void cartCheckoutAndOrders() throws Exception {
        String cid = J.str(signIn().getAsJsonObject("profile"), "customerId");
        // The first update creates the cart and answers its id, which every later cart call
        // reuses.
        JsonObject add = app.post("v1/customer/" + cid + "/cart/product/update", J.obj("productId", "MT400-SAN-32", "newQuantity", 2));
        String cartId = J.str(add, "cartId");
        // The guest update endpoint given the same cartId adds to that cart, so it now holds two
        // lines.
        add = app.post("v1/guest/cart/product/update", J.obj("productId", "AS600-RUS-OS", "newQuantity", 1, "cartId", cartId));
        assertEquals(2, add.getAsJsonArray("cartItemList").size());
        // A new quantity of 0 removes the line, leaving one.
        add = app.post("v1/guest/cart/product/update", J.obj("productId", "AS600-RUS-OS", "newQuantity", 0, "cartId", cartId));
        assertEquals(1, add.getAsJsonArray("cartItemList").size());

        // The prepared cart must keep its id and report the payment merchant and organization ids.
        JsonObject prepared = app.post("v1/customer/" + cid + "/cart", J.obj("cartId", cartId, "promotionCodes", J.arr("FREESHIP")));
        assertEquals(cartId, J.str(prepared, "cartId"));
        assertEquals("CALVAFEN/CALVAFEN-ORG", J.str(prepared, "paymentMerchantId") + "/" + J.str(prepared, "paymentOrganizationId"));
        // With FREESHIP applied, the STANDARD method is expected to cost 0.00.
        JsonObject ship = app.put("/v1/customer/" + cartId + "/cart/" + cartId + "/shippingmethod", J.obj("shippingMethodId", "STANDARD"));
        assertEquals("0.00", ship.getAsJsonArray("shippingMethodList").get(0).getAsJsonObject().get("price").getAsString());
        JsonObject preview = app.post("v1/customer/" + cid + "/cart/" + cartId + "/preview",
                J.obj("paymentData", J.obj("paymentType", "PayOnDelivery", "method", "Cash"), "shippingMethodId", "STANDARD"));
        assertEquals("171.04", preview.get("grandTotal").getAsString());
        // An unsupported payment type is refused before the valid submit below.
        assertEquals("PAYMENT_UNAVAILABLE", J.str(app.post("v1/customer/" + cid + "/cart/" + cartId + "/submit",
                J.obj("paymentData", J.obj("paymentType", "GooglePay"))), "ErrorCode"));
        JsonObject submitted = app.post("v1/customer/" + cid + "/cart/" + cartId + "/submit",
                J.obj("paymentData", J.obj("paymentType", "PayOnDelivery", "method", "Cash")));
        String orderId = J.str(submitted, "orderId");
        assertEquals(orderId, J.str(submitted.getAsJsonObject("order"), "order_no"));
        // Submitting the same cart again must fail because the order already closed it.
        assertEquals("CART_CLOSED", J.str(app.post("v1/customer/" + cid + "/cart/" + cartId + "/submit", J.obj()), "ErrorCode"));

        // The new order is expected first in a list of two.
        JsonArray orders = app.get("v1/customer/" + cid + "/order").getAsJsonArray("orderList");
        assertEquals(orderId, J.str(orders.get(0).getAsJsonObject(), "orderId"));
        assertEquals(2, orders.size());
        JsonObject order = app.get("v1/customer/" + cid + "/order/" + orderId).getAsJsonObject("order");
        // The stored order total must match the grand total from the preview.
        assertEquals("171.04", order.get("totalAmount").getAsString());
        assertEquals("MT400-SAN-32", J.str(order.getAsJsonArray("productList").get(0).getAsJsonObject(), "ProductID"));
        assertEquals("ORDER_NOT_FOUND", J.str(app.get("v1/customer/" + cid + "/order/ORD1"), "ErrorCode"));
        assertEquals(3, app.get("v1/customer/LY100001/mycloset").getAsJsonArray("response").size());

        // guest checkout, hybrid cart and web cart
        app.session = null;
        JsonObject guest = app.post("v1/guest/cart", J.obj("cartItemList", J.arr(J.obj("productId", "WT110", "quantity", 1))));
        JsonObject hybrid = app.post("v1/hybridcart", J.obj("cartItemList", J.arr(J.obj("productId", "WT110-SAN-M", "quantity", 3)),
                "cookieList", J.arr()));
        assertTrue(J.str(hybrid, "hybridCheckoutUrl").startsWith(server.url() + "web/checkout/"));
        // The cookies returned by the hybrid cart are passed back as webViewCookieList so the web
        // cart sees the same three items.
        JsonObject web = app.post("v1/cart", J.obj("webViewCookieList", hybrid.get("cookieList"), "cookieList", J.arr()));
        assertEquals("87.00", web.get("subTotal").getAsString());
        // The checkout page is HTML, so it is fetched with raw through its path relative to the
        // server URL.
        assertTrue(new String(app.raw("GET", J.str(hybrid, "hybridCheckoutUrl").substring(server.url().length()), null),
                StandardCharsets.UTF_8).contains("Ribbed Knit Tee"));
        // A guest submit without a shipping address is refused.
        assertEquals("ADDRESS_REQUIRED", J.str(app.post("v1/guest/cart/" + J.str(guest, "cartId") + "/submit",
                J.obj("paymentData", J.obj("paymentType", "PayOnDelivery"))), "ErrorCode"));
        // Supplying a card, an address and an email lets the same guest cart be submitted.
        JsonObject guestOrder = app.post("v1/guest/cart/" + J.str(guest, "cartId") + "/submit", J.obj("paymentData",
                J.obj("paymentType", "CreditCard", "paymentCard", J.obj("cardNumber", "4111111111111111")), "shippingAddress",
                J.obj("addressLine1", "1 Pier", "city", "Oakland"), "customerEmail", "guest@shop.test"));
        assertNotNull(J.str(guestOrder, "orderId"));
    }

    @Test
    public void wishlist() throws Exception {
        app.session = null;
        // Without a session the wishlist is refused as expired.
        assertEquals("SESSION_EXPIRED", J.str(app.get("/v1/customer/C1001/wishlist"), "ErrorCode"));
        signIn();
        // The like count is read before adding, so the increase can be checked afterwards.
        int likes = app.get("productdetails?productID=MS310").get("LikeCount").getAsInt();
        assertEquals(2, app.get("/v1/customer/C1001/wishlist").getAsJsonArray("products").size());
        assertEquals(3, app.post("/v1/customer/C1001/wishlist", J.obj("productId", "MS310-RUS-M", "variantGroupId", "MS310"))
                .getAsJsonArray("products").size());
        // a saved promotion is kept, and the list answers its products only
        assertEquals(3, app.post("/v1/customer/C1001/wishlist", J.obj("productId", "PR200")).getAsJsonArray("products").size());
        // Adding the MS310 variant raised the group's like count by one.
        assertEquals(likes + 1, app.get("productdetails?productID=MS310").get("LikeCount").getAsInt());
        assertEquals("ITEM_NOT_FOUND", J.str(app.post("/v1/customer/C1001/wishlist", J.obj("productId", "NOPE")), "ErrorCode"));
        // Deleting by the group id MS310 removes the item added above, back to two.
        assertEquals(2, app.delete("/v1/customer/C1001/wishlist/MS310").getAsJsonArray("products").size());
        // A signed-in customer is refused another customer's wishlist.
        assertEquals("ACCESS_DENIED", J.str(app.get("/v1/customer/C9999/wishlist"), "ErrorCode"));
    }

    @Test
    public void messagingInboxQuizAndStyleProfile() throws Exception {
        // Sets installation I5 as the header, matching the query parameter used below.
        app.installation = "I5";
        JsonObject inbox = app.get("/v1/messages?installationId=I5");
        assertEquals(2, inbox.get("unreadCount").getAsInt());
        String first = J.str(inbox.getAsJsonArray("messageList").get(0).getAsJsonObject(), "notificationId");
        // Marking the first message READ takes the unread count from two to one.
        assertEquals("success", J.str(app.post("v1/message/status", J.obj("notificationId", first, "status", "READ", "installationId", "I5")), "status"));
        assertEquals(1, app.get("/v1/messages?installationId=I5").get("unreadCount").getAsInt());
        // The notification ids are a comma-terminated list. Deleting one leaves a single message.
        assertEquals("success", J.str(app.delete("v1/message?installationId=I5&notificationId=" + first + ","), "status"));
        assertEquals(1, app.get("/v1/messages?installationId=I5").getAsJsonArray("messageList").size());

        assertNotNull(J.str(app.post("v2/notification/subscription/register", J.obj("campaignId", "WT100-NAV-M")), "displayMessage"));
        assertEquals("WT100-NAV-M", J.str(app.get("v2/notification/subscription").getAsJsonArray("subscriptions").get(0).getAsJsonObject(), "campaignId"));

        // Conversations need a session, so the first request is refused and the second, after
        // signIn, succeeds.
        assertEquals("SESSION_EXPIRED", J.str(app.get("/v1/personalization/conversations?customerEmailId=C1001&loyalty=Gold"), "ErrorCode"));
        signIn();
        JsonObject overview = app.get("/v1/personalization/conversations?customerEmailId=C1001&loyalty=Gold");
        assertEquals(1, overview.get("unreadCount").getAsInt());
        String convo = J.str(overview.getAsJsonArray("conversations").get(0).getAsJsonObject(), "conversationId");
        // Marking a conversation read answers a JSON null, hence call instead of put.
        assertTrue(app.call("PUT", "/v1/personalization/conversations/read?customerEmailId=C1001&loyalty=Gold&conversationId=" + convo, null).isJsonNull());
        JsonObject sent = app.post("/v1/personalization/conversations/addMessage", J.obj("conversationId", convo, "text", "Any scarf ideas?"));
        assertTrue(sent.get("isSender").getAsBoolean());
        // The first listed message is expected to carry an attachment whose sku begins with AS600.
        JsonArray msgs = app.get("/v1/personalization/conversations/" + convo + "/getMessages?customerEmailId=C1001&loyalty=Gold").getAsJsonArray("messages");
        JsonObject reply = msgs.get(0).getAsJsonObject();
        assertEquals("AS600", J.str(reply.getAsJsonArray("attachmentItems").get(0).getAsJsonObject(), "sku").substring(0, 5));
        // A style request is expected to open a conversation holding two messages.
        JsonObject created = app.post("/v1/personalization/conversations/styleRequest", J.obj("text", "Myself: dresses for a party",
                "gift", false, "outfits", J.arr("Dresses")));
        assertEquals(2, created.getAsJsonArray("messages").size());

        JsonObject quiz = J.obj("customerId", "C1001", "quizId", "STYLE1", "response", J.arr(J.obj("questionId", "q1",
                "answerMetadata", J.arr(J.obj("answer", "Relaxed", "answerId", "a11")))));
        assertEquals("STYLE1", J.str(app.post("v1/personalization/quizResponse", quiz), "quizId"));
        assertEquals("a11", J.str(app.get("v1/personalization/quizResponse?customerId=C1001&quizId=STYLE1").getAsJsonArray("response")
                .get(0).getAsJsonObject().getAsJsonArray("answerMetadata").get(0).getAsJsonObject(), "answerId"));
        // The shared quiz object is mutated in place so the resubmission carries an answer id that
        // is not offered.
        quiz.getAsJsonArray("response").get(0).getAsJsonObject().getAsJsonArray("answerMetadata").get(0).getAsJsonObject().addProperty("answerId", "zz");
        assertEquals("INVALID_ANSWER", J.str(app.post("v1/personalization/quizResponse", quiz), "ErrorCode"));

        JsonObject style = app.get("consumers/me/styleprofile").getAsJsonObject("results");
        // The style-profile metadata offers three options for q1. The PUT below saves a12 as the
        // selection.
        assertEquals(3, style.getAsJsonObject("metadata").getAsJsonArray("q1").size());
        JsonObject saved = app.put("consumers/me/styleprofile", J.obj("style_profile", J.obj("q1", J.obj("selection", J.arr("a12"),
                "custom_data", J.obj("text", "linen"))), "metadata", J.obj())).getAsJsonObject("results");
        assertEquals("a12", saved.getAsJsonObject("style_profile").getAsJsonObject("q1").getAsJsonArray("selection").get(0).getAsString());
    }

    @Test
    public void miscFeedbackAcksChatAndBraintree() throws Exception {
        assertTrue(app.post("v1/feedback", J.obj("email", "a@shop.test", "feedback", "Love it")).get("feedbackStored").getAsBoolean());
        // Feedback without any text is refused.
        assertEquals("INVALID_FEEDBACK", J.str(app.post("v1/feedback", J.obj("email", "a@shop.test")), "ErrorCode"));
        assertEquals("success", J.str(app.post("v1/campaign/CMP1/notification/N1/open", J.obj("installationId", "I1")), "status"));
        assertEquals("success", J.str(app.post("opennotification", J.obj("InstallationID", "I1", "MerchantID", "CALVAFEN")), "status"));
        // Both notification-open endpoints above record one entry each, giving two.
        assertEquals(2, server.data.notificationOpens.size());
        // The page is script HTML, not JSON, so it is read with raw.
        String page = new String(app.raw("GET", "v1/webview/braintree/encrypt", null), StandardCharsets.UTF_8);
        assertTrue(page.contains("function braintreeEncrypt(key, value)"));

        // A String body makes Client send form-encoded data, as these chat endpoints expect.
        JsonObject chat = app.post("chat/acct/visitor/start", "Name=Ava&Email=ava%40shop.test&");
        assertEquals("success", J.str(chat, "Status"));
        String id = J.str(chat, "ChatID");
        assertEquals("success", J.str(app.post("chat/acct/visitor/" + id + "/send", "Text=Where+is+my+order%3F&"), "Status"));
        // since=0 and wait=0 ask for every record at once. Five are expected: the fourth is the
        // visitor's message and the fifth a reply containing Delivered.
        JsonArray recs = app.call("GET", "chat/acct/visitor/" + id + "/stream?since=0&wait=0", null).getAsJsonArray();
        assertEquals(5, recs.size());
        assertEquals("visitor", J.str(recs.get(3).getAsJsonObject(), "PersonType"));
        assertTrue(J.str(recs.get(4).getAsJsonObject(), "Text").contains("Delivered"));
        assertEquals("success", J.str(app.post("chat/acct/visitor/" + id + "/end", ""), "Status"));
        // Sending after the chat ended still gets HTTP 200, but the body carries Code 410.
        assertEquals(410, app.post("chat/acct/visitor/" + id + "/send", "Text=hi").get("Code").getAsInt());
        // The ServerTime of the last record seen is used as since, so only newer records come
        // back, the second of which is the closed event.
        String since = recs.get(4).getAsJsonObject().get("ServerTime").getAsString();
        assertEquals("closed", J.str(app.call("GET", "chat/acct/visitor/" + id + "/stream?since=" + since, null).getAsJsonArray()
                .get(1).getAsJsonObject(), "Type"));
    }
}
