/*
 * Checks ConsentResponseParser.parse under Robolectric, which supplies a working org.json. A
 * missing body gives null. body.settings.dc becomes dataCollection. An error value is returned as
 * a string, so 5 reads back as "5". A non-numeric dc also gives null.
 */
package com.tornerix.androidsdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentResponseParserTest {
    @Test
    public void bodyIsRequiredAndDataCollectionComesFromSettings() throws Exception {
        assertNull(ConsentResponseParser.parse(new JSONObject("{\"status\":200}")));

        ConsentResponse response = ConsentResponseParser.parse(new JSONObject(
                "{\"status\":200,\"body\":{\"code\":\"OK\",\"settings\":{\"dc\":1},\"errors\":{\"e\":5}}}"));
        assertEquals(Integer.valueOf(200), response.status);
        assertEquals(Integer.valueOf(1), response.dataCollection);
        assertEquals("5", response.errors.get("e"));

        assertNull(ConsentResponseParser.parse(new JSONObject("{\"body\":{\"settings\":{\"dc\":\"x\"}}}")));
    }
}
