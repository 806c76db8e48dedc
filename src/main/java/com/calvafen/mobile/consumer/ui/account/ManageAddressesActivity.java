/*
 * Shows the signed-in customer's saved addresses. The user can add one through AddressActivity,
 * delete one after a confirmation dialog, or tap one to make it preferred. onCreate needs a valid
 * session and a customer id; without them it sends the user to sign-in and finishes. The list is
 * rebuilt from LoginHelper.getAddresses() on every resume and after every addressFacade callback,
 * and pending addressFacade requests are cancelled on pause. In add mode the editor opens at once,
 * and the screen closes itself when the new address is saved or the editor is cancelled.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class ManageAddressesActivity extends AbstractStyledActivity {
	/**
	 * Intent extra key read in onCreate; its value is MODE_MANAGE or MODE_ADD.
	 */
	private final static String EXTRA_MODE = "mode";
	private final static int MODE_MANAGE = 0;
	private final static int MODE_ADD = 1;
	/**
	 * Request code passed to startActivityForResult for the address editor and matched again in
	 * onActivityResult.
	 */
	private final static int REQUEST_ID_ADD_ADDRESS = 0x1;

	/**
	 * Read once in onCreate and defaults to MODE_MANAGE when the extra is absent; it decides
	 * whether saves and cancels finish the screen.
	 */
	private int mode;
	/**
	 * Set in onCreate only after the session check passes, then passed to every addressFacade
	 * request.
	 */
	private String customerId;
	@Inject
	AddressManager addressFacade;
	@BindView(R.id.preferred_explanation)
    TextView preferredTextview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so addressFacade is set before onResume, onPause or any click
        // handler uses it.
        AndroidInjection.inject(this);

		super.onCreate(savedInstanceState);

		if (SessionCache.hasValidSession() &&
				CalvaFenApplication.getInstance().getCustomerId().isPresent()) {
			setContentView(R.layout.activity_account_manage_addresses);
			// Binding has to follow setContentView because preferredTextview is looked up in the
			// inflated layout.
			ButterKnife.bind(this);
			customerId = CalvaFenApplication.getInstance().getCustomerId().get();
			mode = getIntent().getIntExtra(EXTRA_MODE, MODE_MANAGE);

			TextView addAddress = (TextView) findViewById(R.id.add_address_button);
			addAddress.setOnClickListener(v -> {
                Intent intent = AddressActivity.createIntent(ManageAddressesActivity.this, false);
                startActivityForResult(intent, REQUEST_ID_ADD_ADDRESS);
            });

			// Add mode reuses the add button's handler so the editor opens immediately; its result
			// comes back through onActivityResult.
			if (mode == MODE_ADD) {
				addAddress.performClick();
			}

			if (preferredTextview != null) {
				// The explanation is shown only when the config enables choosing a preferred
				// address, the same check that makes rows tappable in showAddresses.
				if (getMobileConfig().hasPreferredAddressSelection()) {
					preferredTextview.setVisibility(View.VISIBLE);
				} else {
					preferredTextview.setVisibility(View.GONE);
				}
			}
		} else {
			// Without a session or customer id nothing can be loaded or saved, so the user is sent
			// to sign-in and this screen closes.
			Toaster.showToastResource(R.string.ui_login_must_login_err);
			Intent intent = MerchantSignInActivity.createIntent(this, false, true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Ensures that the addresses view is updated to reflect the most recent list of addresses
	 */
	private void showAddresses() {
		LinearLayout addressContainer = (LinearLayout) findViewById(R.id.address_list);
		// Clearing first lets this method run repeatedly, on each resume and each callback,
		// without duplicating rows.
		addressContainer.removeAllViews();
		for (final AddressWrapper wrapper : LoginHelper.getAddresses()) {
            // The listener given to createView opens a delete confirmation; the address is removed
            // only after the positive button is pressed.
            View addressView = wrapper.createView(this, true, v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageAddressesActivity.this);
                builder.setMessage(R.string.ui_account_manage_addresses_delete_confirm_dlg);
                builder.setPositiveButton(R.string.ui_account_manage_addresses_delete_confirm_dlg_pos,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                                        new TrackingEvent(getScreenName(), EventType.ACCOUNT, AnalyticsEvent.DELETE_ADDRESS, "", 0));
                                // The delete event is tracked before the request is sent, so it is
                                // recorded even if the backend call fails.
                                removeAddress(wrapper.getModel());
                            }
                        });
                builder.setNegativeButton
                        (R.string.ui_account_manage_addresses_delete_confirm_dlg_neg,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                builder.create().show();
            }, wrapper.getModel().isPreferred());
			ViewUtils.setBottomMargin(addressView, this);
			addressContainer.addView(addressView);
			
			// Only non-preferred rows become tappable, and only when the config allows preferred
			// selection. A tap sends setPreferredAddress and shows progress until one of the
			// callbacks rebuilds the list.
			if (wrapper.getModel() != null &&
					!wrapper.getModel().isPreferred() &&
					getMobileConfig().hasPreferredAddressSelection()) {
			  addressView.setOnClickListener(v -> {
				  showDefaultProgress();
				  addressFacade.setPreferredAddress(
					  customerId,
					  wrapper.getModel(),
					  result -> {
					  	Toaster.showToastResource(R.string.preferred_address_success);
					  	refreshAddresses();
					  },
					  new ApiCallback() {
						@Override
						public void onServiceError(ApiResponse e) {
							Toaster.showToastMessage(e.getErrorMessage());
							refreshAfterError();
						}
	
						@Override
						public void onNetworkError(ApiResponse cachedResponse) {
							Toaster.showDefaultError();
							refreshAfterError();
						}
					  });
			  });
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending request is cancelled here, so its callback may not run to hide the progress
		// indicator; hiding it directly avoids leaving it on screen.
		addressFacade.cancelRequests();
		hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on return from the address editor, so a newly saved address appears without a
		// separate reload.
		showAddresses();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result closes this screen only in add mode.
		if (resultCode != RESULT_OK ||
				data == null ||
				AddressActivity.getAddressFromIntent(data) == null) {
			if (mode == MODE_ADD) {
				finish();
			}
			return;
		}
		// Only the add-address request code is handled; any other code that passes the checks
		// above is ignored.
		switch (requestCode) {
			case REQUEST_ID_ADD_ADDRESS: {
			    if (mode != MODE_ADD) {
                    CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                            new TrackingEvent(getScreenName(), EventType.ACCOUNT,
                                    AnalyticsEvent.ADD_ADDRESS, "", 0));
                }
				// The editor's flag decides whether addressFacade sends the address to the
				// backend.
				saveAddress(
						AddressActivity.readShouldCallBackend(data),
						AddressActivity.getAddressFromIntent(data));
				break;
			}
		}
	}

	/**
	 * Rebuilds the rows from LoginHelper and hides the progress shown before the request.
	 */
	private void refreshAddresses() {
		showAddresses();
		hideProgress();
	}

	/**
	 * Same steps as refreshAddresses; used on failures so the list still shows whatever
	 * LoginHelper now holds.
	 */
	private void refreshAfterError() {
		showAddresses();
		hideProgress();
	}

	/**
	 * addAddress returns whether it started work that needs a progress indicator. In add mode,
	 * true means the listener later refreshes and finishes with RESULT_OK. False with
	 * shouldCallBackend false finishes the screen right away. False with shouldCallBackend true
	 * leaves the screen open.
	 */
	@SuppressWarnings("unchecked")
	private void saveAddress(boolean shouldCallBackend, AddressWrapper address) {
	  boolean shouldShowProgress =
		  addressFacade.addAddress(
			  shouldCallBackend,
			  customerId,
			  address,
			  new Response.Listener<AddAddressResponse>() {
				  @Override
				  public void onResponse(AddAddressResponse response) {
					  refreshAddresses();
					  if (ManageAddressesActivity.this.mode == MODE_ADD) {
						  ManageAddressesActivity.this.setResult(RESULT_OK);
						  ManageAddressesActivity.this.finish();
					  }
				  }
			  },
			  new ApiCallback() {
				  @Override
				  public void onServiceError(ApiResponse e) {
					  Toaster.showToastMessage(e.getErrorMessage());
					  refreshAfterError();
				  }
	
				  @Override
				  public void onNetworkError(ApiResponse cachedResponse) {
					  Toaster.showDefaultError();
					  refreshAfterError();
				  }
			  });

		if (shouldShowProgress) {
			showProgressFromResource(R.string.ui_account_manage_addresses_adding_msg);
		}
		if (!shouldShowProgress &&
				!shouldCallBackend &&
				mode == MODE_ADD) {
			setResult(RESULT_OK);
			finish();
		}
		// The flag is set as soon as the save is issued, whatever its outcome.
		CalvaFenApplication.getInstance().accountDataChanged = true;
	}

	@SuppressWarnings("unchecked") private void removeAddress(CustomerAddressModel address) {
		// Progress stays up until the success or error callback rebuilds the list.
		showProgressFromResource(R.string.ui_account_manage_addresses_removing_msg);
	  addressFacade.deleteAddress(
		  getMobileConfig().getAddressSaveMode(),
		  customerId,
		  address,
		  new Response.Listener<DeleteAddressResponse>() {
			  @Override
			  public void onResponse(DeleteAddressResponse response) {
				  refreshAddresses();
			  }
		  },
		  new ApiCallback() {
			  @Override
			  public void onServiceError(ApiResponse e) {
				  Toaster.showToastMessage(e.getErrorMessage());
				  refreshAfterError();
			  }

			  @Override
			  public void onNetworkError(ApiResponse cachedResponse) {
				  Toaster.showDefaultError();
				  refreshAfterError();
			  }
		  });
		CalvaFenApplication.getInstance().accountDataChanged = true;
	}

	/**
	 * Screen name attached to every TrackingEvent sent from this activity.
	 */
	@Override protected String getScreenName() {
		return "MANAGE_ADDRESSES";
	}

	/**
	 * Opens the screen in add mode, where it launches the editor straight away and finishes after
	 * a save.
	 */
	public static Intent newAddIntent(Context context) {
		Intent i = new Intent(context, ManageAddressesActivity.class);
		i.putExtra(EXTRA_MODE, MODE_ADD);
		return i;
	}

	public static Intent newIntent(Context context) {
		Intent i = new Intent(context, ManageAddressesActivity.class);
		i.putExtra(EXTRA_MODE, MODE_MANAGE);
		return i;
	}
}
