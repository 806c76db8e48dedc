/*
 * Tests that a photo picked from the gallery becomes the signed-in customer's profile photo.
 * Before each test, the account layout's first cell is replaced with a circular profile image
 * cell. The test then taps that cell, takes the gallery choice and answers the pick intent with a
 * generated JPEG. Because the upload result arrives as a toast, the test settles the app
 * repeatedly until that toast shows, then checks the profile image path stored for the customer.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;

/**
 * The profile photo cell. The host has no camera, so the user picks a photo from the
 * gallery: the gallery's answer is what the test hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfilePhotoTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
        JsonObject cell = new JsonObject();
        // The child is parsed from a JSON string, so its type and displayStyle reach the seed
        // exactly as the app would read them.
        cell.add("child", new com.google.gson.JsonParser().parse("{\"type\":\"profileimage\",\"displayStyle\":\"circle\"}"));
        // Overwrites cell 0 of L-ACCOUNT instead of appending, so the profile image cell is the
        // first thing the Account tab lays out.
        StandInServer.seed().getAsJsonObject("layouts").getAsJsonObject("L-ACCOUNT").getAsJsonArray("cells").set(0, cell);
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesTheProfilePhoto() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        Activity main = driver.launch(null);
        Ui.tap(main, "Account");
        main.findViewById(R.id.profile_image_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the gallery choice here: the assertion below expects the next
        // started activity to be an ACTION_PICK intent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling first lets the click's work run, so the pick intent has been started before it
        // is read.
        AppDriver.settle(main);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64x64 bitmap compressed at quality 90 gives valid JPEG bytes, so the app reads a
        // decodable image from the URI.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a new stream on every call, so each time the app opens the URI it
        // reads the bytes from the start.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Stops as soon as the success toast shows, or after 20 settles; if it never shows, the
        // assertion below fails with the toast that did show.
        for (int i = 0; i < 20 && !Ui.string(R.string.profile_image_upload_success).equals(Ui.toast()); i++) {
            AppDriver.settle(main);
        }
        assertEquals(Ui.string(R.string.profile_image_upload_success), Ui.toast());
        // C1001 is the customer id the sign-in applies, so the stored image path ends with that
        // customer's profile image path.
        assertTrue(CalvaFenApplication.getInstance().getCustomerProfile().get().getProfileImage().get().endsWith("img/profile/C1001"));
    }
}
