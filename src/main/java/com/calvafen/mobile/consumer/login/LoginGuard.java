/*
 * Decides whether the user must log in before going on. When SessionCache reports no valid
 * session, it shows a dialog whose message depends on whether an old session has expired, and
 * whose OK button opens LoginActivity's interstitial screen. promptLoginIfNeeded reports whether
 * login is required, and getSessionToken builds on it to hand out the cached token only when no
 * prompt was needed. It also holds a lazily created singleton and a helper that cancels queued API
 * requests by tag.
 */
package com.calvafen.mobile.consumer.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.util.AppLogger;

public class LoginGuard
{
	private static LoginGuard instance;

	private static final AppLogger log = new AppLogger(LoginGuard.class);


	/**
	 * Creates the instance on first call; synchronized so two threads calling at the same time
	 * cannot each create one.
	 */
	public static synchronized LoginGuard getInstance() {
		if (instance == null) {
			instance = new LoginGuard();
		}
		return instance;
	}

	/**
	 * Returns true whenever there is no valid session, even if the dialog could not be shown, and
	 * false when the session is valid. cancelAction runs if the user declines, and requestCode
	 * picks startActivityForResult over startActivity.
	 */
	public static boolean promptLoginIfNeeded(Activity parent, Runnable cancelAction, Integer requestCode) {
		boolean dialogShown;
		if (!SessionCache.hasValidSession()) {
			// An expired session gets the "expired" message; any other missing session gets the
			// "no login" message.
			boolean sessionExpired = SessionCache.hasExpiredSession();

			if (sessionExpired) {
				showLoginDialog(parent, R.string.ui_login_check_login_dlg_expired, cancelAction, requestCode);
			} else {
				showLoginDialog(parent, R.string.ui_login_check_login_dlg_no_login, cancelAction, requestCode);
			}
			dialogShown = true;
		} else {
			dialogShown = false;
		}
		return dialogShown;
	}

	private static void showLoginDialog(final Activity parent, int messageResId, final Runnable cancelAction, final Integer requestCode) {
		// Showing a dialog on a finishing or destroyed activity would fail, so nothing is shown;
		// callers still get true from promptLoginIfNeeded.
		if (parent == null || parent.isFinishing() || parent.isDestroyed()) {
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
		dialog.setMessage(messageResId);
		dialog.setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null requestCode means the caller wants no result back, so the login screen is
				// started plainly.
				if (requestCode == null) {
					parent.startActivity(LoginActivity.createInterstitialIntent(parent, true));
				} else {
					parent.startActivityForResult(LoginActivity.createInterstitialIntent(parent, true), requestCode);
				}
			}
		});
		dialog.setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining with no cancelAction only closes the dialog.
				if (cancelAction != null) {
					cancelAction.run();
				}
			}
		});

		dialog.create().show();
	}

	public static void showSessionExpiredDialog(Activity parent) {
		showLoginDialog(parent, R.string.ui_login_check_login_dlg_expired, null, null);
	}

	public static boolean promptLoginIfNeeded(Activity activity) {
		return promptLoginIfNeeded(activity, null, null);
	}

	public static String getSessionToken(Activity activity) {
		// Yields null whenever a login prompt was triggered, so callers must treat null as "not
		// logged in yet" rather than as a token.
		return promptLoginIfNeeded(activity) ? null : SessionCache.getToken().get();
	}

	public static void cancelRequests(String tag) {
		// A null tag is ignored, so a caller can pass along whatever tag it holds, including null.
		if (tag != null) {
			ApiClient.getRequestQueue().cancelAll(tag);
		}
	}

}
