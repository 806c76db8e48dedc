/*
 * Shows long-duration toasts from a resource id, a plain message or the generic error string,
 * using the application context when the caller passes none. Only the most recently shown toast is
 * remembered, so cancelToast can dismiss that one.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.widget.Toast;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;

public class Toaster {
    public static void showToastResource(int resourceId) {
        CalvaFenApplication application = CalvaFenApplication.getInstance();
        Context context = application;
        String text = context.getString(resourceId);
        showToast(context, text);
    }

    public static void showToastMessage(String message) {
        showToast(CalvaFenApplication.getInstance(), message);
    }

    /**
     * Overwritten by each showToast call, so earlier toasts are no longer referenced and cannot be
     * cancelled through this class.
     */
    private static Toast lastToast;

    public static void showToast(Context context, String text) {
        lastToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        lastToast.show();
    }

    public static void cancelToast() {
        if (lastToast != null) {
            lastToast.cancel();
        }
    }

    public static void showGenericError(Context context) {
        showToast(context, context.getString(R.string.ui_misc_generic_err));
    }

    public static void showDefaultError() {
        showGenericError(CalvaFenApplication.getInstance());
    }
}
