/*
 * Checks that ProfileImageConfigParser reads displayStyle regardless of case, so "Circle" gives
 * CIRCLE, and that an unknown value such as "oval" or a missing key falls back to SQUARE.
 */
package com.calvafen.mobile.consumer.views.profileimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfileImageConfigParserTest {
    private final ProfileImageConfigParser parser = new ProfileImageConfigParser();

    @Test
    public void styleIsCaseInsensitiveAndFallsBackToSquare() {
        assertEquals(ProfileImageConfig.DisplayStyle.CIRCLE, parser.parse("{\"displayStyle\":\"Circle\"}").getDisplayStyle());
        assertEquals(ProfileImageConfig.DisplayStyle.SQUARE, parser.parse("{\"displayStyle\":\"oval\"}").getDisplayStyle());
        assertEquals(ProfileImageConfig.DisplayStyle.SQUARE, parser.parse("{}").getDisplayStyle());
    }
}
