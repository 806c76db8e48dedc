/*
 * Gives the activities that extend it access to the shared mobile config and to one indeterminate
 * progress dialog that the user can't dismiss. The three public show methods all go through
 * showProgressMessage, which creates the dialog on first use and afterwards only changes its
 * message. hideProgress dismisses the dialog, and onDestroy calls it before teardown so that a
 * dialog still showing does not outlive the activity's window.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;

/**
 * Root of the app's activities: the mobile config and a blocking progress dialog.
 */
public abstract class AbstractBaseActivity extends AppCompatActivity {
    private static final AppLogger log = new AppLogger(AbstractBaseActivity.class);

    private ProgressDialog progressDialog;

    public MobileConfig getMobileConfig() {
        // Fetched from the manager's singleton on each call rather than kept in a field of the
        // activity.
        return MobileConfigManager.getInstance().getConfig();
    }

    public void showProgress() {
        // A null message shows the spinner with no text.
        showProgressMessage(null);
    }

    public void showDefaultProgress() {
        showProgressMessage(getString(R.string.ui_base_progress_default_msg));
    }

    public void showProgressFromResource(int messageResId) {
        showProgressMessage(getString(messageResId));
    }

    private void showProgressMessage(CharSequence message) {
        // A finishing activity gets no dialog, because its window is going away.
        if (isFinishing()) {
            return;
        }
        // Created once and then reused; since it can't be cancelled, whoever shows it must call
        // hideProgress.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Calling show again while the dialog is up only swaps its message.
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden, so callers need no
        // check of their own.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Logs the reason, tells the user something went wrong and closes the screen.
     */
    public void finishWithError(String message) {
        // The subclass's simple name prefixes the log line, so the log shows which screen failed.
        log.error(getClass().getSimpleName() + ": " + message);
        Toaster.showGenericError(getApplicationContext());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, while the window still exists.
        hideProgress();
        super.onDestroy();
    }
}
