/*
 * Address entry form inflated from a layout, with a country spinner that writes the chosen country
 * code into a read-only text field. setCountries supplies the spinner entries, which also decide
 * what findCountryIndex selects and what isCountrySupported accepts; until it is called, every
 * country passes. The three setAddress overloads fill the fields from a wrapper, a customer model
 * or a geocoder Address. getAddress reads the fields back into a CustomerAddressModel, and
 * validate checks that model field by field, toasting the first gap.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.StateCodes;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.ArrayList;
import java.util.List;

public class EditAddressView extends FrameLayout {


	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText streetAddressEdit;
	private EditText aptOrSuiteEdit;
	private EditText cityEdit;
	private EditText countryEdit;
	private EditText stateEdit;
	private EditText zipCodeEdit;
	private EditText phoneEdit;
	private boolean shouldGetPhone = true;
	private Spinner countryListSpinner;
	private View locateButton;
	private Context context;
	/**
	 * Empty until setCountries is called, so the selection made in initViews finds no match and
	 * uses index 0.
	 */
	private List<String> countries = new ArrayList<>();

	public EditAddressView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public EditAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {

		inflate(getContext(), R.layout.view_edit_address, this);


		firstNameEdit = (EditText) findViewById(R.id.first_name);
		lastNameEdit = (EditText) findViewById(R.id.last_name);
		streetAddressEdit = (EditText) findViewById(R.id.street_address);
		aptOrSuiteEdit = (EditText) findViewById(R.id.apt_or_suite);
		cityEdit = (EditText) findViewById(R.id.city);
		stateEdit = (EditText) findViewById(R.id.state);
		zipCodeEdit = (EditText) findViewById(R.id.zip_code);

		countryEdit = (EditText) findViewById(R.id.country);
		countryListSpinner = (Spinner) findViewById(R.id.country_list);

		phoneEdit = (EditText) findViewById(R.id.phone);
		locateButton = findViewById(R.id.locate_button);

		// The country field starts with the application's region code; the spinner has no adapter
		// yet at this point.
		countryEdit.setText(CalvaFenApplication.getInstance().getRegionCode());
		//we need to set the spinner value
		countryListSpinner.setSelection(findCountryIndex(CalvaFenApplication.getInstance().getRegionCode()));
		//disable keyboard for the countries to prevent editing
		countryEdit.setInputType(InputType.TYPE_NULL);

	}

	/**
	 * Every call installs an adapter for the given list and reselects the current country code. The
	 * selection listener reads codes from the list passed to this call.
	 */
	public void setCountries(final List<String> countryList) {
		// The field and the listener's captured countryList are the same list for this call, and a
		// later setCountries replaces both together.
		countries = countryList;
		CartSpinnerAdapter<String> countryAdapter = new CartSpinnerAdapter<>(context, R.layout.cart_spinner_item, countries);
		countryListSpinner.setAdapter(countryAdapter);
		// Reselects whatever code the country field holds, falling back to the first entry.
		countryListSpinner.setSelection(findCountryIndex(countryEdit.getText().toString()));

		countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Entries are display strings; only the extracted code goes into the field, then
				// focus moves to the first empty field.
				countryEdit.setText(CountryListProvider.extractCountryCode(countryList.get(position)));
				focusFirstEmptyField();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Blanks the label of the closed spinner. getDropDownView is not overridden, so the opened
	 * list still shows the entries as ArrayAdapter renders them.
	 */
	private class CartSpinnerAdapter<T> extends ArrayAdapter<String> {

		public CartSpinnerAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView cartSpinner = (TextView) v.findViewById(R.id.tv_cart_spinner);
			cartSpinner.setText("");
			return v;
		}
	}

	private int findCountryIndex(String regionCode) {
		// Requires an exact, case-sensitive match on the extracted code. With no match or an empty
		// list it returns 0, the first entry.
		for (int i = 0; i < countries.size(); i++) {
			if (CountryListProvider.extractCountryCode(countries.get(i)).equals(regionCode)) {
				return i;
			}
		}
		return 0;
	}

	private void focusFirstEmptyField() {
		// For the ja_JP locale an empty last name is focused before the first name. Otherwise
		// fields are checked top to bottom, and apt/suite is never focused.
		if("ja_JP".equals(CalvaFenApplication.getInstance().getLocale()) && lastNameEdit.getText().toString().isEmpty()){
			lastNameEdit.requestFocus();
		} else if (firstNameEdit.getText().toString().isEmpty()) {
			firstNameEdit.requestFocus();
		} else if (lastNameEdit.getText().toString().isEmpty()) {
			lastNameEdit.requestFocus();
		} else if (streetAddressEdit.getText().toString().isEmpty()){
			streetAddressEdit.requestFocus();
		} else if (cityEdit.getText().toString().isEmpty()){
			cityEdit.requestFocus();
		} else if (stateEdit.getText().toString().isEmpty()) {
			stateEdit.requestFocus();
		} else if (zipCodeEdit.getText().toString().isEmpty()){
			zipCodeEdit.requestFocus();
		} else if (phoneEdit.getText().toString().isEmpty() ) {
			phoneEdit.requestFocus();
		}
		//else they're all filled in, so don't focus a field
	}

	/**
	 * Each call replaces the button's click listener; the given action runs on each click.
	 */
	public void setOnLocateClickListener(final Runnable action) {
		locateButton.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(final View v) {
						action.run();
					}
				});
	}

	public void hideLocateButton() {
		locateButton.setVisibility(View.GONE);
	}

	public void showLocateButton() {
		locateButton.setVisibility(View.VISIBLE);
	}

	public void setShouldGetPhone(
			final boolean should) {
		// Also decides whether validate checks the phone field.
		shouldGetPhone = should;
		phoneEdit.setVisibility(should ? View.VISIBLE : View.GONE);
	}

	public void setAddress(AddressWrapper address) {

		// An unsupported country only shows a toast; no field is changed.
		if (!isCountrySupported(address.getCountryCode())) {
			Toaster.showToastResource(R.string.address_country_error);
		} else {

			firstNameEdit.setText(address.getFirstName());
			lastNameEdit.setText(address.getLastName());
			streetAddressEdit.setText(address.getAddressLine1());
			// Apt/suite and phone are set only when present, so an absent value leaves the old
			// text in place.
			if (address.getAddressLine2().isPresent()) {
				aptOrSuiteEdit.setText(address.getAddressLine2().get());
			}
			cityEdit.setText(address.getCity());
			stateEdit.setText(address.getState());
			zipCodeEdit.setText(address.getPostalCode());
			countryEdit.setText(address.getCountryCode());
			if (address.getPhone().isPresent()) {
				phoneEdit.setText(address.getPhone().get());
			}
		}
	}

	/**
	 * No country check in this overload; every field, including apt/suite and phone, is
	 * overwritten.
	 */
	public void setAddress(CustomerAddressModel address) {
		firstNameEdit.setText(address.getFirstName());
		lastNameEdit.setText(address.getLastName());
		streetAddressEdit.setText(address.getAddressLine1());
		aptOrSuiteEdit.setText(address.getAddressLine2());
		cityEdit.setText(address.getCity());
		stateEdit.setText(address.getState());
		zipCodeEdit.setText(address.getPostalCode());
		phoneEdit.setText(address.getPhone());

		countryEdit.setText(address.getCountryCode());
	}

	public void setAddress(Address address) {
		if (!isCountrySupported(address.getCountryCode())) {
			Toaster.showToastResource(R.string.address_country_error);
		} else {
			// Number and street are joined with a space: "12" and "Main St" give "12 Main St".
			// Missing parts become empty, so both missing gives a single space. Names, apt/suite
			// and phone are left untouched.
			String streetAddress = Strings.nullToEmpty(address.getSubThoroughfare())
					+ " " + Strings.nullToEmpty(address.getThoroughfare());

			streetAddressEdit.setText(streetAddress);
			cityEdit.setText(Strings.nullToEmpty(address.getLocality()));
			stateEdit.setText(Strings.nullToEmpty(address.getAdminArea()));
			zipCodeEdit.setText(Strings.nullToEmpty(address.getPostalCode()));

			countryEdit.setText(Strings.nullToEmpty(address.getCountryCode()));
		}
	}

	private boolean isCountrySupported(final String country) {
		String countryCode = country;
		// The three-letter "USA" is treated as "US"; other codes are compared as given, ignoring
		// case.
		if ("USA".equalsIgnoreCase(country)) {
			countryCode = "US";
		}
		// A blank code, or no country list yet, counts as supported.
		if (countryCode == null || countryCode.isEmpty() || countries == null || countries.isEmpty()) {
			return true;
		}
		for (String c : countries) {
			if (CountryListProvider.extractCountryCode(c).equalsIgnoreCase(countryCode)) {
				return true;
			}
		}
		return false;
	}

	public CustomerAddressModel getAddress() {
		// Each call builds a new model from the current text. Only the state is converted, through
		// StateCodes.toStateCode; the rest is copied as typed.
		CustomerAddressModel address = new CustomerAddressModel();
		address.setFirstName(firstNameEdit.getText().toString());
		address.setLastName(lastNameEdit.getText().toString());
		address.setAddressLine1(streetAddressEdit.getText().toString());
		address.setAddressLine2(aptOrSuiteEdit.getText().toString());
		address.setCity(cityEdit.getText().toString());
		address.setState(StateCodes.toStateCode(stateEdit.getText().toString()));
		address.setPostalCode(zipCodeEdit.getText().toString());
		String countryCode = countryEdit.getText().toString();
		address.setCountryCode(countryCode);

		address.setPhone(phoneEdit.getText().toString());
		return address;
	}

	/**
	 * Checks the entered address and toasts the first problem found.
	 *
	 * @return true if a field is missing or invalid, false if the address is complete
	 */
	public boolean validate() {
		// Checks stop at the first failure, in this order: first name, last name, street, city,
		// postal code, country, state, phone. Only that first failure is toasted.
		CustomerAddressModel address = getAddress();
		if (reportMissingField(address.getFirstName(), R.string.ui_login_merchant_sign_up_first_name_label)) {
			return true;
		}
		if (reportMissingField(address.getLastName(), R.string.ui_login_merchant_sign_up_last_name_label)) {
			return true;
		}
		if (reportMissingField(address.getAddressLine1(), R.string.view_edit_address_street_address_label)) {
			return true;
		}
		if (reportMissingField(address.getCity(), R.string.view_edit_address_city_label)) {
			return true;
		}
		if (reportMissingField(address.getPostalCode(), R.string.view_edit_address_zip_code_label)) {
			return true;
		}
		if (reportMissingField(address.getCountryCode(), R.string.view_edit_address_country_label)) {
			return true;
		}
		//The state is only required where it isn't optional
		if (!address.isStateOptional()) {
			// Whether the state is required comes from the model's isStateOptional.
			if (reportMissingField(address.getState(), R.string.view_edit_address_state_label)) {
				return true;
			}
		}
		if (shouldGetPhone) {
			// The validity check runs first; the missing-field toast appears only if
			// isValidPhoneNumber accepts the value.
			if (!DimensionUtils.isValidPhoneNumber(address.getPhone())) {
				//Toast error to the user to tell them the phone number is invalid
				Toaster.showToastResource(R.string.enter_valid_phone_number);
				return true;
			}
			if (reportMissingField(address.getPhone(), R.string.view_edit_address_phone_label)) {
				return true;
			}
		}
		return false;
	}

	private boolean reportMissingField(String s, int fieldNameResId) {
		// Whitespace-only input counts as missing. The message is built by formatting the field's
		// label into the generic missing-field string.
		if (s == null || s.trim().isEmpty()) {
			Resources resources = getResources();
			String missingField = resources.getString(fieldNameResId);
			String errorMessage = resources.getString(R.string.ui_misc_field_missing_err, missingField);
			Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
