/*
 * Tests the two-step native sign-up. Before each test, the sign-up layout in the config is edited
 * to switch on twoStepSignUp and to split its fields between two screens. The test enters only the
 * email, continues once no account is found for it, fills the rest and ends signed in as the new
 * customer.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StandInServer;

/**
 * The native sign-up in two steps: the email first (the sign-up call asks whether an account
 * exists), then the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TwoStepSignUpTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
        JsonObject special = StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("specialActions");
        // With SignUpLayoutV2 removed from the special actions, the test runs on the SignUpLayout
        // edited below.
        special.remove("SignUpLayoutV2");
        JsonObject signUp = special.getAsJsonObject("SignUpLayout").getAsJsonObject("LayoutJSON");
        signUp.addProperty("twoStepSignUp", true);
        for (JsonElement field : signUp.getAsJsonArray("fields")) {
            JsonObject f = field.getAsJsonObject();
            // Email fields go on the "partial" first screen; every other field type goes on
            // "main", shown after Continue.
            f.addProperty("screen", "email".equals(f.get("fType").getAsString()) ? "partial" : "main");
        }
    }

    @Test
    public void twoStepSignUpAsksForTheRestWhenNoAccountIsFound() {
        Activity form = NativeSignUpTest.signUpForm(driver);
        Ui.type(form, "Email", "sam@shop.test");
        Ui.tap(form, "Continue");
        Ui.type(form, "First name", "Sam");
        Ui.type(form, "Last name", "Reyes");
        Ui.type(form, "Password", "secret12");
        Ui.tap(form, "Create account");
        // Following the form after Create account lets the sign-up finish before the session is
        // checked.
        driver.follow(form);
        assertTrue(SessionCache.hasValidSession());
        assertEquals("sam@shop.test", LoginHelper.getEmail());
    }
}
