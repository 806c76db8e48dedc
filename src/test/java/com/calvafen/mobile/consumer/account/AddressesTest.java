/*
 * Each test signs in through addresses(), opens the shipping-options deep link and drives the
 * address screens under Robolectric. It then reads the outcome from the latest dialog, the latest
 * toast, the visible texts and LoginHelper's saved address list. enter() is the shared path from
 * the list to a submitted form, and every case that adds an address goes through it. Two cases
 * change the seeded server config and relaunch, putting the config back in a finally block. One
 * case swaps the platform Geocoder for OneAddressGeocoder and checks which thread asked it for an
 * address.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;

/** Saved addresses from the shipping-options link: add with verification, preferred, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddressesTest {
    /**
     * JUnit makes a new test instance for every test method, so each case drives its own
     * AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    private Activity addresses() {
        // The counts below go from 1 to 2, and a refused address leaves 1, so the signed-in
        // account starts with exactly one saved address (22 Cypress Way, as the last case shows).
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        return driver.launch("com.calvafen.mobile://shippingoptions");
    }

    /** Fills the add-address form and taps its button. */
    private Activity enter(Activity list, String street, String city, String state, String zip) {
        // The add button is found by its visible label, read from the same string resource the app
        // uses, so a change of wording does not break the lookup.
        Ui.tap(list, Ui.string(R.string.add_address_button));
        // follow() hands back the activity the list started, which is the add-address form.
        Activity form = driver.follow(list);
        Ui.type(form, R.id.first_name, "Ava");
        Ui.type(form, R.id.last_name, "Moreno");
        Ui.type(form, R.id.street_address, street);
        Ui.type(form, R.id.city, city);
        Ui.type(form, R.id.state, state);
        Ui.type(form, R.id.zip_code, zip);
        // The name and phone are the same in every case, so only the street, city, state and zip
        // decide how verification goes.
        Ui.type(form, R.id.phone, "4155550188");
        form.findViewById(R.id.select_button).performClick();
        // Settling after the submit lets the verification finish, so the caller can inspect the
        // chooser dialog or toast at once.
        AppDriver.settle(form);
        return form;
    }

    @Test
    public void anAddressTheServiceCorrectsIsSavedAsSuggested() {
        Activity list = addresses();
        Activity form = enter(list, "5 Harbor Rd", "oakland", "ca", "94607");
        // The lowercase "oakland, ca" is what makes the service offer a correction, so a chooser
        // dialog has to be showing.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Confirming without touching a choice keeps the default pick; the capitalised "Oakland,
        // CA 94607" found on the list proves the suggested form was saved rather than what was
        // typed.
        chooser.findViewById(R.id.confirm_button).performClick();
        list = driver.follow(form);
        assertEquals("ManageAddressesActivity", list.getClass().getSimpleName());
        assertEquals(2, LoginHelper.getAddresses().size());
        Ui.find(list, "Oakland, CA 94607");
    }

    @Test
    public void anAddressTheServiceCannotPlaceIsRefused() {
        // A three-digit zip together with a spelled-out state gives an address the service cannot
        // place. The form shows the invalid-address toast, saves nothing (the count stays at 1)
        // and stays open as AddressActivity.
        Activity form = enter(addresses(), "5 Harbor Rd", "Oakland", "California", "946");
        assertEquals(Ui.string(R.string.ui_invalid_address), Ui.toast());
        assertEquals(1, LoginHelper.getAddresses().size());
        assertEquals("AddressActivity", form.getClass().getSimpleName());
    }

    @Test
    public void aSecondCorrectionAfterTheFirstWasClosedIsTheOneSaved() {
        Activity form = enter(addresses(), "5 Harbor Rd", "oakland", "ca", "94607");
        // The first chooser is closed without confirming. The same form is then edited and sent
        // again, and confirming the second chooser must save Berkeley and not the Oakland
        // suggestion from before.
        ShadowDialog.getLatestDialog().dismiss();
        Ui.type(form, R.id.city, "berkeley");
        Ui.type(form, R.id.zip_code, "94710");
        form.findViewById(R.id.select_button).performClick();
        AppDriver.settle(form);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Ui.find(driver.follow(form), "Berkeley, CA 94710");
    }

    @Test
    public void anAddressTheServiceCannotPlaceIsKeptWhenInvalidAddressesAreAllowed() {
        JsonObject settings = StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("settings");
        // The flag is stored as the string "true" in the seeded settings, and the relaunch makes
        // the app pick up the changed config.
        settings.addProperty("HasAllowInvalidAddress", "true");
        driver.relaunch();
        try {
            Activity form = enter(addresses(), "5 Harbor Rd", "Oakland", "CA", "946");
            Dialog chooser = ShadowDialog.getLatestDialog();
            // With invalid addresses allowed, the chooser also offers the entered address;
            // clicking its row selects it, so the list then shows "Oakland, CA 946" exactly as
            // typed.
            chooser.findViewById(R.id.entered_address).findViewById(R.id.address_view).performClick();
            chooser.findViewById(R.id.confirm_button).performClick();
            Ui.find(driver.follow(form), "Oakland, CA 946");
        } finally {
            // the app keeps its config for the next case unless it loads it again
            settings.remove("HasAllowInvalidAddress");
            driver.relaunch();
        }
    }

    @Test
    public void aCancelledLocationRequestCountsAsDenied() {
        Activity list = addresses();
        Ui.tap(list, Ui.string(R.string.add_address_button));
        // A cancelled permission prompt is delivered as empty permission and result arrays, and
        // the form must treat that as a denial.
        driver.follow(list).onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(Ui.string(R.string.perm_denied), Ui.toast());
    }

    /** The device's geocoder: one address for any place, noting whether the main thread asked. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * The field is static and is written on every lookup, so it holds the thread of the most
         * recent call.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Looper.myLooper() is null on a thread that has no looper, and that also counts as
            // not the main thread.
            askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            // The street assertion below expects the sub-thoroughfare and the thoroughfare joined
            // as "1 Market St".
            address.setSubThoroughfare("1");
            address.setThoroughfare("Market St");
            address.setLocality("San Francisco");
            address.setAdminArea("CA");
            address.setPostalCode("94105");
            address.setCountryCode("US");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void theLocateButtonFillsTheFormWithoutHoldingTheScreen() {
        Activity list = addresses();
        Ui.tap(list, Ui.string(R.string.add_address_button));
        Activity form = driver.follow(list);
        // Fine location is granted up front so that tapping the locate button goes straight to a
        // location fix and not to a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is given as "latitude,longitude". It is cleared in the finally block so later
        // tests do not inherit it.
        System.setProperty(FusedLocationProviderApi.LOCATION_PROPERTY, "37.7936,-122.3950");
        try {
            form.findViewById(R.id.locate_button).performClick();
            AppDriver.settle(form);
        } finally {
            System.clearProperty(FusedLocationProviderApi.LOCATION_PROPERTY);
        }
        // The form shows the geocoded street, which proves the lookup ran; asking it off the main
        // thread keeps the screen responsive.
        assertFalse(OneAddressGeocoder.askedOnMainThread);
        assertEquals("1 Market St", ((EditText) form.findViewById(R.id.street_address)).getText().toString());
    }

    @Test
    public void anotherAddressBecomesPreferredAndTheOldOneIsDeleted() {
        // Correctly cased input gets no chooser, so following the form leads straight back to the
        // list.
        Activity list = driver.follow(enter(addresses(), "5 Harbor Rd", "Oakland", "CA", "94607"));
        assertTrue(LoginHelper.getAddresses().get(0).getModel().isPreferred());
        Ui.tap(list, "5 Harbor Rd");
        assertEquals(Ui.string(R.string.preferred_address_success), Ui.toast());
        // The tap moves the preferred flag from index 0 to index 1 of LoginHelper's list and
        // confirms with a toast.
        assertTrue(LoginHelper.getAddresses().get(1).getModel().isPreferred());

        // The street text sits two levels below the row view that holds that row's delete button.
        View row = (View) Ui.find(list, "22 Cypress Way").getParent().getParent();
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(list);
        assertEquals(1, LoginHelper.getAddresses().size());
        assertEquals("5 Harbor Rd", LoginHelper.getAddresses().get(0).getModel().getAddressLine1());
        // Only one visible text still contains ", CA ", so the deleted row is gone from the screen
        // as well as from LoginHelper.
        assertEquals(1, AppDriver.visibleTexts(list).stream().filter(t -> t.contains(", CA ")).count());
    }
}
