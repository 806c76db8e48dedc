/*
 * Gives the fragments that extend it a loading dialog tied to their view, plus access to the
 * mobile config and to the application's analytics tracker; each subclass supplies the logger used
 * for the debug line. showLoading and showMessage both go through showLoadingDialog, which builds
 * the dialog from the host activity the first time it is needed. onDestroyView dismisses the
 * dialog and drops it, so the next view builds a new one.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;

/**
 * Root of the app's fragments: a loading dialog, the mobile config, the event tracker and the
 * fragment's logger.
 */
public abstract class AbstractBaseFragment extends Fragment {

    private ProgressDialog loadingDialog;

    /**
     * Called by showLoadingDialog each time a dialog is shown, so it must not return null.
     */
    protected abstract AppLogger getLogger();

    protected MobileConfig getMobileConfig() {
        return MobileConfigManager.getInstance().getConfig();
    }

    protected QueuedTracker getEventTracker() {
        // The tracker belongs to the application, so every fragment gets the same instance.
        return CalvaFenApplication.getInstance().getAdobeAnalytics();
    }

    public void showLoading() {
        showLoadingDialog(null);
    }

    /** Shows the loading dialog with a message. */
    public void showMessage(int messageResId) {
        showLoadingDialog(getString(messageResId));
    }

    /**
     * A fragment the user can't see (an off-screen pager page) shows no dialog.
     */
    private void showLoadingDialog(CharSequence message) {
        // getActivity is null once the fragment is detached, so it is checked before isFinishing;
        // a page the user can't see (getUserVisibleHint false) gets no dialog.
        if (getActivity() == null || getActivity().isFinishing() || !getUserVisibleHint()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
        // A null message logs "Loading " with nothing after it.
        getLogger().debug("Loading " + (message == null ? "" : message));
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        // Clearing the reference after hiding it keeps the dialog, which was built from the
        // activity, from being held past its view; the next show builds a new one.
        loadingDialog = null;
        super.onDestroyView();
    }
}
