/*
 * Lets the user enter or edit a postal address, and optionally an email, then returns the result
 * to the calling activity. onCreate reads the extras that createIntent or editIntent put in the
 * intent, fills the form and wires the select button. On select, the form is validated, and then
 * either the address is returned at once or a verify request is sent. The verify response either
 * finishes with the entered address or opens a selector dialog. In that dialog the user picks a
 * suggestion or the entered address. Its selection state lives in the fields hasSelectedAddress,
 * selectedOptionView and selectedRadioButton. A location client, connected between onStart and
 * onStop, drives a locate button that checks the permission and then reverse-geocodes the last
 * known location into the form.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.EditAddressView;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import dagger.android.AndroidInjection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements the connection callbacks so that the client built in onCreate reports back here, and
 * the locate button is shown or hidden to match the connection state.
 */
public class AddressActivity extends AbstractStyledActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final AppLogger logger = new AppLogger(AddressActivity.class);

    /**
     * These keys are for the extras that createIntent and editIntent write and that onCreate
     * reads. The result intent instead uses the plain keys "address" and "email".
     */
    private static final String MODE_KEY = withPackagePrefix("mode");
    private static final String ADDRESS_KEY = withPackagePrefix("address");
    private static final String EMAIL_KEY = withPackagePrefix("email");
    private static final String SHOULD_GET_EMAIL_KEY = withPackagePrefix("shouldGetEmail");


    private EditAddressView editAddressView;
    /**
     * Filled by AndroidInjection.inject at the start of onCreate. It must be set before
     * setCountries reads it.
     */
    @Inject CountryListProvider countriesRepo;
    private EditText emailEditText;

    /**
     * Null in create mode, and set from the wrapped address in edit mode. setResultAddress stamps
     * it on whatever model is returned, suggestions included, so the result keeps the id of the
     * address being edited.
     */
    private String addressId = null;

    private boolean hasSelectedAddress = false;  //Used to show the first checkbox checked as default
    /**
     * Row view of the suggestion currently selected in the dialog. It is null when there are no
     * suggestions or before any dialog has been shown.
     */
    private View selectedOptionView = null;
    /**
     * Holds the radio button of the entered-address row in the dialog, not of a suggestion row. It
     * stays null until showAddressSelectorDialog first runs.
     */
    private RadioButton selectedRadioButton = null;
    /**
     * Only used as the loop variable while suggestion rows are built. Click handlers capture their
     * own copy because this field is overwritten on each iteration.
     */
    private View optionView = null;

    /**
     * Built in onCreate. It is connected in onStart only when the geo-locator icon is not hidden,
     * and disconnected in onStop.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Made visible and pre-checked only in OPTIONAL save mode with a valid session.
     * shouldCallBackend reads its checked state whenever the mode is OPTIONAL.
     */
    private CheckBox saveAddressCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate and before countriesRepo is used a few lines below.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_address);

        editAddressView = (EditAddressView) findViewById(R.id.edit_address_view);
        emailEditText = (EditText)findViewById(R.id.email);
        saveAddressCheckBox = findViewById(R.id.address_save_address_checkbox);

        // Init ui controls
        editAddressView.setCountries(countriesRepo.getCountries());

        // In OPTIONAL mode without a valid session, the checkbox keeps its layout state, yet
        // shouldCallBackend still reads it.
        if (getMobileConfig().getAddressSaveMode() == MobileConfig.SaveMode.OPTIONAL
            && SessionCache.hasValidSession()) {
            saveAddressCheckBox.setVisibility(View.VISIBLE);
            saveAddressCheckBox.setChecked(true);
        }

        // Any mode other than "edit", whether "create" or a missing extra, leaves the form empty
        // and addressId null.
        String mode = getIntent().getStringExtra(MODE_KEY);
        if (mode != null && mode.equals("edit")) {
            Bundle addressBundle = getIntent().getBundleExtra(ADDRESS_KEY);
            if (addressBundle != null) {
                AddressWrapper addressWrapper = AddressWrapper.fromBundle(addressBundle);
                addressId = addressWrapper.getAddressId();
                editAddressView.setAddress(addressWrapper.getModel());
            }
        }

        // The select handler reads this same extra again, so the email check runs exactly when the
        // field is visible. editIntent always sets it to true.
        if (getIntent().getBooleanExtra(SHOULD_GET_EMAIL_KEY, false)) {
            emailEditText.setVisibility(View.VISIBLE);
        } else {
            emailEditText.setVisibility(View.GONE);
        }

        // Prefilling is independent of visibility, so a hidden field can still hold text that ends
        // up in the result.
        if (getIntent().getStringExtra(EMAIL_KEY) != null) {
            emailEditText.setText(getIntent().getStringExtra(EMAIL_KEY));
        }

        // Only built here. onStart decides whether to connect it.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The button that triggers this listener is made visible only by onConnected.
        editAddressView.setOnLocateClickListener(new Runnable() {
            @Override
            public void run() {
                locateAddress();
            }
        });


        findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address form is checked first. validate() is true when a field is missing or
                // invalid, and then the click stops here before the email and verification steps.
                if (editAddressView.validate()) {
                    return;
                }
                // Check that email is set, if applicable
                if (getIntent().getBooleanExtra(SHOULD_GET_EMAIL_KEY, false)) {
                    if (emailEditText.getText().toString().isEmpty()) {
                        Toast.makeText(AddressActivity.this, getResources().getString(R.string.ui_misc_field_missing_err, getResources().getString(R.string.ui_account_address_email_label)), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!AppConfig.isValidEmail(emailEditText.getText())) {
                        Toast.makeText(AddressActivity.this, R.string.ui_invalid_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                final CustomerAddressModel enteredAddress = editAddressView.getAddress();
                // Sets the id before the model is sent for verification. setResultAddress sets it
                // again on whichever model is finally returned.
                enteredAddress.setAddressId(addressId);

                // Without address verification configured, the entered address is returned
                // immediately and no dialog is shown.
                if (getMobileConfig().hasVerifyAddress()) {
                    AddressVerifyRequest verifyRequest = new AddressVerifyRequest();
                    verifyRequest.setAddress(enteredAddress);
                    showDefaultProgress();
                    CalvaFenApiRequests.requestAddressVerify(verifyRequest,
                            new Response.Listener<AddressVerifyResponse>() {
                                @Override
                                public void onResponse(AddressVerifyResponse response) {
                                    hideProgress();
                                    // Status is compared case-insensitively. INVALID opens the
                                    // selector with an empty list when invalid addresses are
                                    // allowed, and shows a toast otherwise. VERIFIED returns the
                                    // entered address. CORRECTED with at least one suggestion
                                    // opens the selector. Anything else, including a null response
                                    // or CORRECTED with an empty list, asks the user to try again.
                                    if (response != null && response.getStatus().equalsIgnoreCase("INVALID")) {
                                        if (getMobileConfig().hasAllowInvalidAddress()) {
                                            showAddressSelectorDialog(new ArrayList<CustomerAddressModel>(), enteredAddress);
                                        } else {
                                            Toaster.showToast(AddressActivity.this, getResources().getString(R.string.ui_invalid_address));
                                        }
                                    } else if (response != null && response.getStatus().equalsIgnoreCase("VERIFIED")) {
                                        setResultAddress(enteredAddress);
                                        finish();
                                    } else if (response != null && response.getStatus().equalsIgnoreCase("CORRECTED")
                                            && !response.getAddressList().isEmpty()) {
                                        showAddressSelectorDialog(response.getAddressList(), enteredAddress);
                                    } else {
                                        Toaster.showToastResource(R.string.try_again);
                                    }
                                }
                            },
                            new ApiCallback() {
                                @Override
                                public void onNetworkError(ApiResponse response) {
                                    // Each callback hides the progress indicator itself, since
                                    // exactly one of the three runs per request.
                                    hideProgress();
                                    Toaster.showToast(AddressActivity.this, getResources().getString(R.string.ui_failed_to_verify_address));
                                }

                                @Override
                                public void onServiceError(ApiResponse response) {
                                    hideProgress();
                                    Toaster.showToastMessage(response.getErrorMessage());
                                }
                            });
                } else {
                    setResultAddress(enteredAddress);
                    finish();
                }
            }
        });
    }

    /*
     * AddressSelectorDialog related methods
     * */

    /**
     * Updates selected address from one of the options
     */
    private void selectAddressOption(View clickedOptionView, CustomerAddressModel suggestion, CustomerAddressModel enteredAddress) {
        // Before selecting the clicked row, the previous row's radio button is hidden and
        // unchecked, so only one suggestion row shows a radio at a time.
        if (hasSelectedAddress) {
            selectedOptionView.findViewById(R.id.radio_button).setVisibility(View.GONE);
            ((RadioButton)selectedOptionView.findViewById(R.id.radio_button)).setChecked(false);
        }
        selectedOptionView = clickedOptionView;
        clickedOptionView.findViewById(R.id.radio_button).setVisibility(View.VISIBLE);
        ((RadioButton)clickedOptionView.findViewById(R.id.radio_button)).setChecked(true);
        // The user's name, salutation, address name and phone are copied onto the suggestion. The
        // returned address keeps the contact data typed in the form.
        copyContactFields(suggestion, enteredAddress); //Copy to new address before setting result
        // The result is recorded as soon as a row is tapped, and the confirm button records it
        // again.
        setResultAddress(suggestion);
        // Unchecks the entered-address radio so that it and a suggestion never both appear chosen.
        setEnteredAddressChecked(false);
    }


    /**
     * Updates selected address to the original address entered by the user
     * @param enteredAddress original address entered by the user
     * @param suggestions list of suggestions
     */
    private void useAddressWithSuggestions(CustomerAddressModel enteredAddress, List<CustomerAddressModel> suggestions) {
        // The entered address becomes the result and its radio is checked. The previously selected
        // suggestion row stays referenced in selectedOptionView but is unchecked.
        setResultAddress(enteredAddress);
        setEnteredAddressChecked(true);
        clearSuggestionSelection(suggestions);

    }

    /**
     * sets the entered address checkbox to the given boolean value
     * @param flag set or not
     */
    private void setEnteredAddressChecked(boolean flag) {
        // Relies on selectedRadioButton having been set by showAddressSelectorDialog, which
        // happens before any caller can run.
        selectedRadioButton.setChecked(flag);
    }

    /**
     * unchecks the selected address entry from suggestions list
     * @param suggestions list of suggestions
     */
    private void clearSuggestionSelection(List<CustomerAddressModel> suggestions) {
        // Only unchecks the radio and does not clear selectedOptionView. The confirm handler
        // therefore decides between the two by looking at the entered-address radio.
        if (suggestions != null && !suggestions.isEmpty()) {
            ((RadioButton)selectedOptionView.findViewById(R.id.radio_button)).setChecked(false);
        }
    }


    /**
     * Displays dialog box with original address entered and suggestions from the address verify response
     * @param suggestions list of addresses suggested by service - can be empty
     * @param enteredAddress address entered by user
     */
    private void showAddressSelectorDialog(List<CustomerAddressModel> suggestions, final CustomerAddressModel enteredAddress) {
        // A null list or a null entered address shows no dialog at all. An empty list still shows
        // one.
        if (suggestions == null || enteredAddress == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // A dialog shown again starts with no selection, not with a row of the dismissed one.
        hasSelectedAddress = false;
        selectedOptionView = null;

        //Access views
        final View dialogView = inflater.inflate(R.layout.view_address_selector_dialog, null);
        LinearLayout suggestionsView = (LinearLayout) dialogView.findViewById(R.id.list);
        FrameLayout enteredAddressView = (FrameLayout) dialogView.findViewById(R.id.entered_address);

        //Add original address
        final View keepAddressOptionView = inflater.inflate(R.layout.view_address_selector_address_option, suggestionsView, false);
        final AddressView enteredAddressAddressView = keepAddressOptionView.findViewById(R.id.address_view);
        enteredAddressAddressView.setAddress(enteredAddress);
        enteredAddressView.addView(keepAddressOptionView);

        // The name shown comes from the entered address, as it does for each suggestion row, which
        // matches what copyContactFields puts into the result.
        enteredAddressAddressView.setName(enteredAddress);
        selectedRadioButton = (RadioButton) keepAddressOptionView.findViewById(R.id.radio_button);
        //If config param is false...
        if (!getMobileConfig().hasAllowInvalidAddress()) {
            keepAddressOptionView.setClickable(false);  //So that user can't select original address
            selectedRadioButton.setVisibility(View.GONE);
        } else {
            // The address view and the radio both call the same handler, so tapping either one
            // selects the entered address.
            enteredAddressAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useAddressWithSuggestions(enteredAddress, suggestions);
                }
            });
            if (selectedRadioButton != null) {
                selectedRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useAddressWithSuggestions(enteredAddress, suggestions);
                    }
                });
            }
        }

        // With an empty list the error text appears, and the entered address is the only possible
        // choice.
        if (suggestions.isEmpty()) { //If no suggestions provided (By service or because entered address is invalid, show error
            dialogView.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
        }
        //Add a selectable address view for each suggestion from server
        for (final CustomerAddressModel suggestion : suggestions) {
            optionView = inflater.inflate(R.layout.view_address_selector_address_option, suggestionsView, false);
            final AddressView addressView = optionView.findViewById(R.id.address_view);
            addressView.setAddress(suggestion);
            suggestionsView.addView(optionView);
            addressView.setName(enteredAddress);

            final RadioButton radioButton = (RadioButton) optionView.findViewById(R.id.radio_button);
            // Every radio starts hidden. Only the selected row's radio is visible, and
            // selectAddressOption moves it between rows.
            radioButton.setVisibility(View.GONE);
            // The first suggestion is preselected. For example, a CORRECTED response with three
            // suggestions checks row one and sets selectedOptionView to it, so confirm works
            // without any tap.
            if (!hasSelectedAddress) { //Set first entry checked as default selected option
                hasSelectedAddress = true;
                selectedOptionView = optionView;
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(true);
            }

            // Captures this iteration's row so that each listener refers to its own row and not to
            // the last one built.
            final View currentOptionView = optionView;
            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAddressOption(currentOptionView, suggestion, enteredAddress);
                }
            });

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAddressOption(currentOptionView, suggestion, enteredAddress);
                }
            });
        }


        // The listener for the confirm button is attached after show(), which still happens before
        // the user can tap it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.show();

        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until a suggestion row or the entered address is selected.
                // With an empty suggestion list only the entered address can be.
                if (selectedOptionView != null || selectedRadioButton.isChecked()) {

                    // Example: the user selects suggestion one and then taps the entered address.
                    // selectedOptionView still points to row one, so selectedAddress first becomes
                    // that suggestion. The check below then replaces it with the entered address.
                    CustomerAddressModel selectedAddress = selectedOptionView == null ? null
                            : ((AddressView)selectedOptionView.findViewById(R.id.address_view)).getAddress();

                    //If original address is selected
                    if (selectedRadioButton != null && selectedRadioButton.isChecked()) {
                        selectedAddress = enteredAddressAddressView.getAddress();
                    }
                    copyContactFields(selectedAddress, enteredAddress);
                    setResultAddress(selectedAddress);
                    dialog.dismiss();
                    // Finishing delivers the result set just above back to the caller. The dialog
                    // is dismissed first.
                    finish();
                }
            }
        });

        // Applies the configured styles to every view in the dialog's root after it has been
        // shown.
        MobileConfigManager.getInstance().getStyler().styleViews((ViewGroup) dialogView.getRootView());
    }

    /**
     * Mutates newAddress by overwriting only its name, address name, salutation and phone with
     * oldAddress's values. Street and other fields of newAddress are kept.
     */
    private void copyContactFields(CustomerAddressModel newAddress, CustomerAddressModel oldAddress) {
        newAddress.setFirstName(oldAddress.getFirstName());
        newAddress.setLastName(oldAddress.getLastName());
        newAddress.setAddressName(oldAddress.getAddressName());
        newAddress.setSalutation(oldAddress.getSalutation());
        newAddress.setPhone(oldAddress.getPhone());
    }

    /**
     * Mutates the model by setting its id and its locally saved flag, which is true when the
     * backend will not be called. It then sets RESULT_OK with the address bundle, the save flag
     * and the email. Callers in this file ignore the returned intent.
     */
    private Intent setResultAddress(CustomerAddressModel model) {
        model.setAddressId(addressId);

        Intent intent = new Intent();
        final boolean shouldCallBackend = shouldCallBackend();
        model.setLocallySaved(!shouldCallBackend);
        intent.putExtra(EXTRA_SHOULD_CALL_BACKEND, shouldCallBackend);
        intent.putExtra("address", new AddressWrapper(model).toBundle());
        // The email is always included. It is whatever the field holds, and is empty when nothing
        // was entered.
        intent.putExtra("email", emailEditText.getText().toString());
        setResult(RESULT_OK, intent);
        return intent;
    }

    /**
     * OPTIONAL follows the checkbox, USE never saves to the backend, and any other save mode
     * saves.
     */
    private boolean shouldCallBackend() {
        boolean shouldSave = true;
        if (getMobileConfig().getAddressSaveMode() == MobileConfig.SaveMode.OPTIONAL) {
            shouldSave = saveAddressCheckBox.isChecked();
        } else if (getMobileConfig().getAddressSaveMode() == MobileConfig.SaveMode.USE) {
            shouldSave = false;
        }
        return shouldSave;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is skipped when the icon is hidden, so the locate button never appears in
        // that configuration.
        if (!(getMobileConfig().isGeoLocatorIconHidden())) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        return "ADDRESS";
    }

    /**
     * Extra written by setResultAddress and read by readShouldCallBackend.
     */
    private static final String EXTRA_SHOULD_CALL_BACKEND = "EXTRA_SHOULD_CALL_BACKEND";

    /**
     * Return true if the backend should be called to save this address
     */
    public static boolean readShouldCallBackend(Intent intent) {
        // Defaults to true, so an intent without the flag is treated as requiring a backend save.
        return intent.getBooleanExtra(EXTRA_SHOULD_CALL_BACKEND, true);
    }

    /**
     * Opens the activity in create mode with an empty form. The email field is shown only when
     * wantEmail is true.
     */
    public static Intent createIntent(Activity caller, boolean wantEmail) {
        Intent intent = new Intent(caller, AddressActivity.class);
        intent.putExtra(MODE_KEY, "create");
        intent.putExtra(SHOULD_GET_EMAIL_KEY, wantEmail);
        return intent;
    }

    /**
     * Edit mode always shows the email field. The email is prefilled only when the Optional holds
     * a value.
     */
    public static Intent editIntent(Activity caller, AddressWrapper address, Optional<String> email) {
        Intent intent = new Intent(caller, AddressActivity.class);
        intent.putExtra(MODE_KEY, "edit");
        intent.putExtra(ADDRESS_KEY, address.toBundle());
        intent.putExtra(SHOULD_GET_EMAIL_KEY, true);
        if (email.isPresent()) {
            intent.putExtra(EMAIL_KEY, email.get());
        }
        return intent;
    }

    /**
     * Extract address from intent, or null if there is none
     */
    public static AddressWrapper getAddressFromIntent(Intent intent) {
        // Returns null both for a null intent and for an intent without an address bundle.
        AddressWrapper addressWrapper = null;
        if (intent != null) {
            Bundle addressBundle = intent.getBundleExtra("address");
            if (addressBundle != null) {
                addressWrapper = AddressWrapper.fromBundle(addressBundle);
            }
        }
        return addressWrapper;
    }

    /**
     * Extract email from non-null intent
     */
    public static String getEmailFromIntent(Intent intent) {
        // Returns null when the intent has no email extra.
        return intent.getStringExtra("email");
    }


    /*
     * gps related methods
     * */

    private void fetchCurrentLocationAddress() {
        // The analytics event is tracked on every locate attempt, before it is known whether a
        // location exists.
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(new TrackingEvent("ADDRESS",
                EventType.NAVIGATION, AnalyticsEvent.CURRENT_LOCATION, "", 0));
        // Reads the cached last location from the connected client. No fresh fix is requested, so
        // a null result ends in an error toast.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location == null) {
            Toaster.showToastResource(R.string.ui_account_address_cant_get_address_err);

        } else {
            // The geocoder does blocking network I/O, so it runs on its own thread and the result
            // is shown on the UI thread.
            new Thread(() -> {
                List<Address> nearbyLocations;
                try {

                    // Stored as "latitude,longitude", for example 40.5 and -73.9 give
                    // "40.5,-73.9". It is stored before geocoding, so it is kept even when
                    // geocoding fails.
                    CalvaFenApplication.getInstance().lastGeofenceLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());

                    // Asks for at most one result, so index 0 is the closest match.
                    nearbyLocations = new Geocoder(AddressActivity.this).getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException exception) {
                    // On an I/O failure the problem is only logged. The method returns without a
                    // toast, and the form is left unchanged.
                    logger.errorWithException("Problem geocoding", exception);
                    return;
                }

                // Views may only be touched on the UI thread, so the result is posted back there.
                runOnUiThread(() -> {
                    if (nearbyLocations.isEmpty()) {
                        Toaster.showToastResource(R.string.ui_account_address_cant_get_address_err);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ui_account_address_getting_address_msg), Toast.LENGTH_SHORT).show();
                        Address closestLocation = nearbyLocations.get(0);
                        // Fills the form from the platform Address through the overload of
                        // setAddress that takes one.
                        editAddressView.setAddress(closestLocation);
                    }
                });
            }).start();
        }

    }


    private void locateAddress() {
        // With the permission already granted, the current location is fetched directly. Otherwise
        // the permission is requested with code 1, and onRequestPermissionsResult continues the
        // flow.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When shouldShowRequestPermissionRationale returns false, the explanation dialog is
            // shown first, and only its OK button sends the request. When it returns true, the
            // request is sent directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                showLocationPermissionRationale(getResources().getString(R.string.need_location), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses request code 1, which is the case handled in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(AddressActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        } else {
            fetchCurrentLocationAddress();
        }
    }

    private void showLocationPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
        // Cancel only closes the dialog. No permission request is made, and the locate attempt
        // ends.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ui_ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Only the first result is read, since exactly one permission is requested with
                // code 1. A cancelled request delivers no results and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchCurrentLocationAddress();

                } else {
                    Toast.makeText(this, R.string.perm_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                // Other request codes are passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // The locate button is shown only while the client is connected. A suspension or a failed
        // connection hides it again.
        editAddressView.showLocateButton();
    }

    @Override
    public void onConnectionSuspended(int i) {
        editAddressView.hideLocateButton();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        editAddressView.hideLocateButton();
    }
}
