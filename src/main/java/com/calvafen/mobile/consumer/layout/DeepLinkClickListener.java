/*
 * Handles a tap on a layout element that carries a deep link. It first records a navigation pixel
 * event with the link and its source, then parses the link into a route and acts on the route's
 * kind: home returns to the main screen, back finishes the current screen, sign-up either starts
 * its screen or hands a result back to product detail, and any other route starts its intent when
 * it has one. Sign-out also finishes the task's activities, and a quiz start is tracked. Parse
 * errors are logged, not thrown.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.BackDeepLink;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.HomeRoute;
import com.calvafen.mobile.consumer.deeplink.MessageInboxRoute;
import com.calvafen.mobile.consumer.deeplink.OrderHistoryRoute;
import com.calvafen.mobile.consumer.deeplink.QuizDeepLink;
import com.calvafen.mobile.consumer.deeplink.SignOutDeepLink;
import com.calvafen.mobile.consumer.deeplink.SignUpDeepLink;
import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics.AnalyticsKeys2;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkClickListener implements View.OnClickListener{
    private static final AppLogger logger = new AppLogger(DeepLinkClickListener.class);

    private final Uri uri;
    private final Context context;
    /**
     * Label of where the link was tapped; joined to the link as source::uri in var20.
     */
    private final String source;

    public DeepLinkClickListener(Context context, Uri uri, String source) {
        this.uri = uri;
        this.context = context;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        QueuedTracker tracker = CalvaFenApplication.getInstance().getAdobeAnalytics();

        Map<Object, Object> contextData = new HashMap<>();

        // The pixel event and its context data are sent before parsing, so even a link that fails
        // to parse is tracked.
        contextData.put(AnalyticsKeys2.adobePrefix + "prop29", uri.toString());
        contextData.put(AnalyticsKeys2.eventKeyPrefix + "var20", source + "::" + uri.toString());
        contextData.put(AnalyticsKeys2.adobePrefix + "prop30", source);

        tracker.trackEventWithParams(new TrackingEvent("LAYOUT", EventType.NAVIGATION, AnalyticsEvent.PIXEL_FIRED, uri.toString(), 0), contextData);

        try {
            // Any IllegalArgumentException from here to the end of the block is caught and logged
            // below.
            DeepLinkRoute deepLinkRoute = DeepLinkRoute.fromUri(uri);
            // The route's rebuilt URI, used as the label of the later tracking events in place of
            // the raw tapped link.
            String uriString = deepLinkRoute.buildUri().toString();

            if (deepLinkRoute instanceof HomeRoute) {
                if (!(context instanceof MainActivity)) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP reuses an existing MainActivity and drops the activities above it;
                    // the context must be an Activity for the finish call that follows.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }

                // Tracked even when the context is already MainActivity and nothing is started.
                tracker.trackEventWithParams(new TrackingEvent("", EventType.NAVIGATION, AnalyticsEvent.GO_HOME, uriString, 0), contextData);
            } else if (deepLinkRoute instanceof BackDeepLink){
                ((Activity) context).finish();
            } else if (deepLinkRoute instanceof SignUpDeepLink){
                Intent intent = deepLinkRoute.createIntent(context);
                if (context instanceof LayoutActivityNoActionbar){
                    LayoutActivityNoActionbar activity  = (LayoutActivityNoActionbar)context;
                    // Only finish with a result when the calling activity is product detail
                    if (activity.getCallingActivity() != null && ProductDetailActivity.class.getName().equals(activity.getCallingActivity().getClassName())) {
                        // Returns result code 2 to product detail instead of starting the sign-up
                        // intent.
                        activity.setResult(2);
                        activity.finish();
                    }
                    else {
                        context.startActivity(intent);
                    }
                }
                else {
                    context.startActivity(intent);
                }
            }
            else {
                // Action routes (the rating dialog, inline and expand parts) give no screen to start.
                Intent intent = deepLinkRoute.createIntent(context);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
            // Sign-out additionally finishes this activity and the ones below it in the task with
            // the same affinity.
            if (deepLinkRoute instanceof SignOutDeepLink && context instanceof Activity) {
                ((Activity) context).finishAffinity();
            }

            // Track analytics on user quiz start
            if (deepLinkRoute instanceof QuizDeepLink) {
                // Emptied so the quiz event carries none of the pixel data.
                contextData.clear();

                AnalyticsEvent event = null;
                // Only a starting quiz is tracked; other quiz links leave event null.
                if (((QuizDeepLink) deepLinkRoute).isStart()) {
                    event = AnalyticsEvent.START_QUIZ;
                }

                if (deepLinkRoute instanceof OrderHistoryRoute || deepLinkRoute instanceof MessageInboxRoute) {
                    trackAttribution(tracker);
                }

                if (event != null) {
                    tracker.trackEventWithParams(new TrackingEvent("Style Quiz > Start", EventType.NAVIGATION, event, uriString, 0), contextData);
                }
            }
        }
        catch (IllegalArgumentException exception) {
            // Logged only; no screen is opened and nothing is rethrown.
            logger.errorWithException("Caught illegal argument exception trying to parse deep link uri: " + uri.toString(), exception);
        }
    }

    private void trackAttribution(QueuedTracker tracker) {
        // Add attribution tracking
        String attributionEvent = uri.getQueryParameter("ae");
        AnalyticsEvent analyticsEvent = null;
        if (!TextUtils.isEmpty(attributionEvent)) {
            analyticsEvent = AnalyticsEvent.fromEventName(attributionEvent);
        }
        // An unmapped name leaves this null and skips tracking.
        if (analyticsEvent != null) {
            tracker.trackEvent(new TrackingEvent("", EventType.NAVIGATION, analyticsEvent, null, 0));
        }
    }
}
