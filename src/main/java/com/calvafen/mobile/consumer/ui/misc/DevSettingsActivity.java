/*
 * Developer settings screen for switching between staging and production mode with a token, or for
 * resetting those settings. Both actions write through DevSettings and then restart the app at
 * WaitForMobileConfigActivity in a cleared task, so the new mode is loaded from scratch. The mode
 * active when the screen opens is shown as text.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.session.DevSettings;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.Toaster;

public class DevSettingsActivity extends AbstractStyledActivity {

    private static final AppLogger logger = new AppLogger(DevSettingsActivity.class);

    private EditText modeInput;
    private EditText tokenInput;
    private TextView modeText;
    private View resetButton;
    private View confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_dev_settings);

        bindViews();

        setClickListeners();

        // The label is set once here and is not refreshed, because every successful action
        // finishes this activity.
        modeText.setText(DevSettings.isStagingMode() ? R.string.ui_mode_staging : R.string.ui_mode_prod);

    }

    private void bindViews() {
        modeInput = (EditText)findViewById(R.id.mode_input);
        tokenInput = (EditText)findViewById(R.id.token_input);
        modeText = (TextView)findViewById(R.id.mode);
        resetButton = findViewById(R.id.reset_button);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void setClickListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
    }

    private void onResetClicked() {
        // Reset takes the same restart path as confirm, so the cleared settings are loaded the
        // same way as new ones.
        DevSettings.resetDevSettings();
        openWaitForMobileConfig();
    }

    private void onConfirmClicked() {
        String mode = modeInput.getText().toString();
        String token = tokenInput.getText().toString();

        // Only the two exact mode strings are accepted, and the token must not be empty. For
        // example, mode "stage5000" with an empty token shows the toast and changes nothing.
        if (!(mode.equals("stage5000") || mode.equals("prod3000")) || token.isEmpty()) {
            Toaster.showToastMessage("Invalid mode");
            return;
        }

        // The flag is true only for the staging string, so "prod3000" stores production mode
        // together with the token.
        DevSettings.setDevMode(mode.equals("stage5000"), token);

        logger.warn("Dev mode enabled");

        // A null installation ID only logs a warning, and the restart still goes ahead.
        if (DeviceRegistrar.getInstallationId() == null) {
            logger.warn("Got null install ID!");
        }

        openWaitForMobileConfig();
    }

    private void openWaitForMobileConfig() {
        Intent intent = WaitForMobileConfigActivity.createResetConfigIntent((Context) this);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so the app restarts from the
        // config screen with no back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "LICENSES";
    }
}
