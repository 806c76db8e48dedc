/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping all its counters in
 * the private "appRaterPref" preferences. recordLaunch counts launches and sets the
 * "app_launched_n_time" flag that isAppRatingDue reads. countClick then counts clicks and opens
 * the dialog from its fourth call on. The dialog moves from a rate-it panel to a feedback panel
 * and then a thank-you panel. Its rate, dismiss and submit buttons write "do_not_show_again",
 * which stops both launch counting and further prompts. The static prefs field is filled by
 * isAppRatingDue or showRatingDialog, so one of them must run before countClick reads it.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstallationInformationModel;
import com.calvafen.mobile.consumer.session.GcmRegistration;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppRater {

    /**
     * Shared static cache of the rater preferences; countClick reads it without loading it, so it
     * depends on an earlier call having set it.
     */
    private static SharedPreferences prefs;
    /**
     * Installation id captured each time the dialog opens and reused by the button tracking calls
     * and by sendFeedback.
     */
    private static String clientId;

    /**
     * Besides answering, this caches the preferences in the static field that countClick relies
     * on. It returns false until recordLaunch has reached one of its launch thresholds.
     */
    public static boolean isAppRatingDue(final Context context) {
        prefs = context.getSharedPreferences("appRaterPref", Context.MODE_PRIVATE);
        return prefs.getBoolean("app_launched_n_time", false);
    }

    /**
     * Reads the stored count before incrementing it, so calls that read 0, 1 and 2 only count. The
     * fourth call reads 3 and shows the dialog, and every later call shows it again until
     * do_not_show_again is stored.
     */
    public static void countClick(final Context context) {
        int clicks = prefs.getInt("clicks_after_n_launnches", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("clicks_after_n_launnches", clicks + 1);
        editor.apply();
        if (!prefs.getBoolean("do_not_show_again", false) && clicks >= 3) {
            // The same editor is handed to the dialog so its buttons can commit the opt-out flag
            // through it.
            showRatingDialog(context, editor);
        }
    }

    /**
     * A context whose class simple name equals MainActivity's counts as a main launch; any other
     * context adds to the cart counter instead.
     */
    public static void recordLaunch(Context mContext) {

        SharedPreferences prefs =
                mContext.getSharedPreferences("appRaterPref", Context.MODE_PRIVATE);
        boolean donotshowagain = prefs.getBoolean("do_not_show_again", false);

        // After the user has opted out, no counter or flag is touched.
        if (!donotshowagain) {
            SharedPreferences.Editor editor = prefs.edit();

            long launch_count_mainactivity = prefs.getLong("launchCountMainActivity", 0);
            long launch_count_cart = prefs.getLong("launchCountCart", 0);

            if (mContext.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                launch_count_mainactivity = prefs.getLong("launchCountMainActivity", 0) + 1;
                editor.putLong("launchCountMainActivity", launch_count_mainactivity);
            } else {
                launch_count_cart = prefs.getLong("launchCountCart", 0) + 1;
                editor.putLong("launchCountCart", launch_count_cart);
            }

            // Zero means no first launch was recorded yet, so the current time becomes the
            // first-launch time and is stored with the counters.
            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // For example, a fifth MainActivity launch or a second cart launch marks the rating as
            // due; nothing here ever clears that flag again.
            if (launch_count_mainactivity >= 5 || launch_count_cart >= 2) {
                // With zero days added, this holds whenever the clock reads at or after the
                // recorded first launch.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (TimeUnit.DAYS.toMillis(0))) {
                    editor.putBoolean("app_launched_n_time", true);
                }
            }
            editor.apply();
        }
    }

    /**
     * Builds a single dialog that holds three panels and switches between them by visibility
     * rather than opening new dialogs. If the editor is null, no button persists the opt-out.
     */
    public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {
        prefs = context.getSharedPreferences("appRaterPref", Context.MODE_PRIVATE);
        final String packageName = context.getPackageName();
        clientId = DeviceRegistrar.getInstallationId();

        View view = View.inflate(context, R.layout.dialog_app_rate, null);
        Button btn_yes_rate_it = (Button) view.findViewById(R.id.btn_yes_rate_it);
        Button btn_no_leave_feedback = (Button) view.findViewById(R.id.btn_no_leave_feedback);
        Button btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
        TextView tv_app_rate_header = (TextView) view.findViewById(R.id.tv_app_rate_header);
        TextView tv_app_rate_statement = (TextView) view.findViewById(R.id.tv_app_rate_statement);
        final ImageView app_logo = (ImageView) view.findViewById(R.id.app_logo);
        final LinearLayout rate_it_frame = (LinearLayout) view.findViewById(R.id.rate_it_frame);
        final LinearLayout feedback_frame = (LinearLayout) view.findViewById(R.id.feedback_frame);
        final LinearLayout thank_you_frame = (LinearLayout) view.findViewById(R.id.thank_you_frame);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        Button btn_dismiss_feedback = (Button) view.findViewById(R.id.btn_dismiss_feedback);
        Button btn_ok = (Button) view.findViewById(R.id.btn_close);
        final EditText et_feedback = (EditText) view.findViewById(R.id.et_feedback);
        final EditText et_email = (EditText) view.findViewById(R.id.et_email);

        // Header and statement are assembled by joining string resources around the app name with
        // spaces.
        tv_app_rate_header.setText(getString(context, R.string.enjoy_shopping)
                + " " + getString(context, fm.feed.android.playersdk.R.string.app_name) + "?");
        tv_app_rate_statement.setText(getString(context, R.string.recommend) +
                " " + getString(context, fm.feed.android.playersdk.R.string.app_name) + " " +
                getString(context, R.string.recommend_last_part));
        app_logo.setImageResource(R.drawable.logo);

        final QueuedTracker tracker = CalvaFenApplication.getInstance().getAdobeAnalytics();
        tracker.trackPage("IN_APP_RATING");

        //set styling
        MobileConfigManager.getInstance().getStyler()
                .styleViews((ViewGroup) view.getRootView());

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);

        // Carries the client id into the tracking call of every button.
        final Map params = new HashMap<>();
        params.put(AnalyticsVariable.CLIENTID, clientId);

        tracker.trackEvent(new TrackingEvent("IN_APP_RATING_RATE_IT", EventType.NAVIGATION,
                AnalyticsEvent.INAPP_RATING_SHOWN, "", 0));

        // Opens the store page for this package, then disables the prompt and closes the dialog
        // whether or not the link could be opened.
        btn_yes_rate_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackPage("IN_APP_RATING_RATE_IT");
                tracker.trackEventWithParams(new TrackingEvent("IN_APP_RATING_RATE_IT",
                                EventType.NAVIGATION, AnalyticsEvent.YES_RATE_IT, clientId,
                                0), params);
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the market link; close the prompt anyway.
                }
                disableRatingPrompt(editor);
                dialog.dismiss();
            }
        });

        // Only swaps panels; the opt-out is written later, when the user submits or dismisses the
        // feedback panel.
        btn_no_leave_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackEventWithParams(new TrackingEvent("IN_APP_RATING_FEEDBACK",
                                EventType.NAVIGATION, AnalyticsEvent.NO_FEEDBACK, clientId,
                                0), params);
                feedback_frame.setVisibility(View.VISIBLE);
                rate_it_frame.setVisibility(View.GONE);

            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackEventWithParams(new TrackingEvent("IN_APP_RATING_FEEDBACK",
                                EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_DISMISS, clientId,
                                0), params);
                disableRatingPrompt(editor);
                dialog.dismiss();
            }
        });

        // The feedback request is sent without waiting for a result, and the thank-you panel
        // replaces the feedback panel at once.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackPage("IN_APP_RATING_THANK_YOU");
                tracker.trackEventWithParams(new TrackingEvent("IN_APP_RATING_FEEDBACK",
                                EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_FEEDBACK_SUBMIT,
                                clientId, 0), params);
                disableRatingPrompt(editor);
                sendFeedback(et_feedback.getText().toString(), et_email.getText().toString());
                thank_you_frame.setVisibility(View.VISIBLE);
                feedback_frame.setVisibility(View.GONE);
            }
        });

        btn_dismiss_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackEventWithParams(new TrackingEvent("IN_APP_RATING_FEEDBACK",
                                EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_FEEDBACK_DISMISS,
                                clientId, 0), params);
                disableRatingPrompt(editor);
                dialog.dismiss();
            }
        });

        // Only closes the dialog; the opt-out was already written when the feedback was submitted.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Wraps the feedback text and email in a request together with a snapshot of device and app
     * details, keyed by the installation id that showRatingDialog stored. The success listener
     * leaves the response unused.
     */
    private static void sendFeedback(String feedback, String email) {
        FeedbackRequest request = new FeedbackRequest();
        InstallationInformationModel model = new InstallationInformationModel();
        model.setInstallationId(clientId);
        model.setPushRegistrationId(GcmRegistration.getRegistrationId().get());
        model.setDeviceOSVersion(CalvaFenApplication.getInstance().getOsVersion());
        model.setAppVersion(CalvaFenApplication.getInstance().getAppVersionName());
        model.setApiVersion(1);
        model.setScreenWidth(CalvaFenApplication.getInstance().getScreenWidth());
        model.setScreenHeight(CalvaFenApplication.getInstance().getScreenHeight());
        model.setDeviceModel(CalvaFenApplication.getInstance().getDeviceModel());
        model.setDeviceManufacturer(CalvaFenApplication.getInstance().getDeviceManufacturer());
        model.setAppAvailableMemory(CalvaFenApplication.getInstance().getMemoryClass());
        model.setDeviceTotalMemory(CalvaFenApplication.getInstance().getTotalMemoryMb());
        model.setAndroidDeviceId(CalvaFenApplication.getInstance().getAndroidId());
        model.setAndroidSdkVersion(CalvaFenApplication.getInstance().getSdkVersion());
        model.setNewNotifications("TRUE");
        model.setTimeZone(CalvaFenApplication.getInstance().getTimeZoneName());
        model.setStatus("ACTIVE");
        model.setNotes("");
        request.setDevice(model);
        request.setEmail(email);
        request.setFeedback(feedback);

        CalvaFenApiRequests.requestFeedback(request, new Response.Listener<FeedbackResponse>() {
            @Override
            public void onResponse(FeedbackResponse response) {

            }
        }, new ApiCallback());
    }

    private static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Uses commit, which writes synchronously, so the opt-out is stored before the dialog is
     * dismissed; the launch and click counters are saved with apply instead.
     */
    private static void disableRatingPrompt(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putBoolean("do_not_show_again", true);
            editor.commit();
        }
    }

}
