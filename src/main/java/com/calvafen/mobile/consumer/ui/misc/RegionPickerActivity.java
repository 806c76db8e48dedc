/*
 * Requests the country list on create, shows progress until the call returns, and lists the
 * countries in a ListView. Tapping a row moves the select arrow to it and resolves a language: no
 * language shows an error, one is applied directly, and several go to a dialog. Applying writes
 * the region and locale into the default preferences, applies the locale, and restarts the app in
 * a new task through the config reset screen.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LanguageModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.Toaster;

import java.util.List;

/**
 * Lists the merchant's regions; picking one (and a language when it has several) stores the
 * region and locale the app's requests carry, then restarts with a fresh config.
 */
public class RegionPickerActivity extends AbstractStyledActivity {
    private ListView regionList;
    private CountryAdapter adapter;
    /**
     * The row that last got the select arrow; null before the first tap.
     */
    private View selectedRow;
    /**
     * Handle of the country request, kept so onDestroy can cancel it.
     */
    private String pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regionList = new ListView(this);
        setContentView(regionList);
        showDefaultProgress();
        // The success and both error callbacks hide the progress first, so it does not stay up
        // after a reply.
        pendingRequest = CalvaFenApiRequests.requestCountryList(response -> {
            hideProgress();
            adapter = new CountryAdapter(this, response.getCountries());
            regionList.setAdapter(adapter);
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                hideProgress();
                Toaster.showToastMessage(response.getErrorMessage());
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                hideProgress();
                Toaster.showDefaultError();
            }
        });
        // The adapter is set only when the countries arrive, and rows to tap exist only after
        // that.
        regionList.setOnItemClickListener((parent, row, position, id) -> {
            adapter.hideSelectArrow(selectedRow);
            adapter.showSelectArrow(row);
            selectedRow = row;
            pickLanguage(adapter.getItem(position));
        });
    }

    private void pickLanguage(final CountryModel region) {
        final List<LanguageModel> languages = region.localesSupported;
        // A region with a null or empty locale list cannot be applied, so the tap only shows an
        // error.
        if (languages == null || languages.isEmpty()) {
            Toaster.showDefaultError();
        } else if (languages.size() == 1) {
            applyRegion(region, languages.get(0));
        } else {
            String[] names = new String[languages.size()];
            // Dialog entries are the locale texts in list order, so the picked index maps straight
            // back to its LanguageModel.
            for (int i = 0; i < names.length; i++) {
                names[i] = languages.get(i).localeText;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.region_picker_language_title)
                    .setItems(names, (dialog, which) -> applyRegion(region, languages.get(which)))
                    .show();
        }
    }

    private void applyRegion(CountryModel region, LanguageModel language) {
        // apply() writes to disk in the background but updates the in-memory values at once, so
        // applyLocale and the restarted app read the new region and locale.
        CalvaFenApplication.getDefaultPreferences().edit()
                .putString("DevSettingsController.region", region.region)
                .putString("DevSettingsController.locale", language.localeKey)
                .apply();
        CalvaFenApplication.getInstance().applyLocale();
        Intent intent = WaitForMobileConfigActivity.createResetConfigIntent(this);
        // NEW_TASK with CLEAR_TASK removes every screen of the old task, so nothing built for the
        // old region or locale stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        ApiClient.cancelAll(pendingRequest);
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.region_picker_title);
    }

    @Override
    protected String getScreenName() {
        return "REGION_PICKER";
    }
}
