/*
 * Builds and posts system notifications for PushNotification objects and handles the intents they
 * open. showNotification first records the campaign/ID pair in a preference-backed set, applies
 * the user's notification preferences, then builds a NotificationCompat builder whose content and
 * action intents carry the notification ID and a bundled copy of the PushNotification as extras.
 * When the model has an image attachment or a large image URL, the bitmap is fetched
 * asynchronously and the notification is posted from the load callback; otherwise it is posted at
 * once. dismissNotificationFromIntent reads those extras back to cancel the posted notification,
 * acknowledge the open to the API, set the campaign code and record an analytics event.
 */
package com.calvafen.mobile.consumer.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationActionModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.notifications.NotificationOpenHandler;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.BitmapLoader;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.IconHelper;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.wrappers.NotificationType;
import com.calvafen.mobile.consumer.wrappers.PushNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NotificationHelper {
    private static final AppLogger logger = new AppLogger(NotificationHelper.class);

    /**
     * One preference key holds every shown notification as a set of campaignId:id strings.
     */
    private static final String shownNotificationsKey = NotificationHelper.class.getCanonicalName() + "shownNotifications";

    /**
     * Extra keys are namespaced with the canonical class name so they stay apart from extras the
     * deep-link intent may already carry.
     */
    private static final String extraKeyPrefix = NotificationHelper.class.getCanonicalName();
    private static final String idExtraKey = extraKeyPrefix + ".ID";
    private static final String dataExtraKey = extraKeyPrefix + ".DATA";

    /**
     * Notification IDs are random ints rather than derived from the notification, so showing the
     * same campaign again posts a separate notification instead of replacing the earlier one.
     */
    private static final Random random = new Random();

    private NotificationHelper() {
    }

    /**
     * Synchronized on the class together with markNotificationShown, so a check cannot interleave
     * with the read-copy-write of the set.
     */
    public synchronized static boolean isNotificationShown(String campaignId, String id) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        Set<String> shown = preferences.getStringSet(shownNotificationsKey, Sets.<String>newHashSet());
        return shown.contains(buildNotificationKey(campaignId, id));
    }

    private synchronized static void markNotificationShown(String campaignId, String id) {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // The stored set must not be modified in place, so a copy is written back
        Set<String> shown = new HashSet<String>(preferences.getStringSet(shownNotificationsKey, Sets.<String>newHashSet()));
        shown.add(buildNotificationKey(campaignId, id));
        // commit() writes synchronously, so the key is persisted before the lock is released and
        // before the notification is built.
        preferences.edit().putStringSet(shownNotificationsKey, shown).commit();
    }

    private static String buildNotificationKey(String campaignId, String id) {
        // Example: campaign "spring" and id "42" give "spring:42".
        return campaignId + ":" + id;
    }

    public static boolean dismissNotificationFromIntent(Intent intent) {
        logger.debug("maybeDismissNotification called with intent " + AppLogger.describeIntent(intent));

        Context context = CalvaFenApplication.getInstance();

        // Open handling runs for every intent, including ones without notification extras.
        NotificationOpenHandler.handleOpenedNotification(context, intent);

        // Without both extras or without an installation ID, nothing is cancelled or acknowledged
        // and the method returns false.
        if (hasNotificationExtras(intent)) {
            String installationId = DeviceRegistrar.getInstallationId();

            if (installationId != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The ID extra is the random ID the notification was posted under, so this removes
                // exactly that notification.
                notificationManager.cancel(intent.getExtras().getInt(idExtraKey));

                // Rebuilds the PushNotification from the bundle buildContentIntent stored,
                // supplying the campaign ID, notification ID and title used below.
                PushNotification pushNotification = extractNotification(intent);
                CalvaFenApiRequests.acknowledgeNotificationOpened(pushNotification.getCampaignId(), pushNotification.getId(), installationId);
                CalvaFenApplication.getInstance().setCampaignCode(pushNotification.getCampaignId());


                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put(AnalyticsParam.NOTIFICATION_VIEWED, pushNotification.getModel().getTitle());
                // The title is used both as the event label and as the NOTIFICATION_VIEWED
                // parameter.
                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(new TrackingEvent("HOME",
                        EventType.NAVIGATION, AnalyticsEvent.NOTIFICATION_VIEWED, pushNotification.getModel().getTitle(), 0), map);

                return true;
            }
        }

        return false;
    }

    public static void showNotification(PushNotification pushNotification) {
        // Marking happens before the preference check, so a notification suppressed by user
        // settings still counts as shown.
        markNotificationShown(pushNotification.getCampaignId(), pushNotification.getId());
        if (!shouldShowNotification(pushNotification)) {
            logger.debug(String.format("Not showing notification %s / %s because of user preferences", pushNotification.getCampaignId(), pushNotification.getId()));
            return;
        }

        final NotificationManager notificationManager =
                (NotificationManager) CalvaFenApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = random.nextInt();
        // The notification type's string form is passed as the builder's channel ID.
        final NotificationCompat.Builder builder =
                buildNotification(pushNotification, pushNotification.getType().toString(), CalvaFenApplication.getInstance(), id);

        final NotificationModel model = pushNotification.getModel();

        String attachmentUrl = model.getAttachmentUrl();
        // Three cases: a non-video attachment URL is loaded as a big picture; otherwise a
        // non-empty large image URL is loaded as large icon plus big picture; otherwise the
        // notification posts at once. A name such as "clip.MP4" is lowercased, contains ".mp4",
        // and skips the first branch because buildNotification already handled video.
        if (attachmentUrl != null && !attachmentUrl.isEmpty() && !attachmentUrl.toLowerCase().contains(".mp4")) {
            // Start async image request, then post notification after.
            BitmapLoader.requestScaledBitmap(model.getAttachmentUrl(),
                    ViewUtils.dpToPx(256, CalvaFenApplication.getInstance()),
                    ViewUtils.dpToPx(256, CalvaFenApplication.getInstance()),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // A null bitmap still posts the notification with the style
                            // buildNotification set; only the picture is skipped.
                            if (bitmap != null) {
                                // Constructing the style with the builder attaches it and replaces
                                // the earlier style, so no setStyle call is needed here.
                                new NotificationCompat.BigPictureStyle(builder).setSummaryText(model.getMessage()).bigPicture(bitmap);
                            }

                            // Notify the user
                            postNotification(notificationManager, builder.build(), id);
                        }
                    }, ApiClient.getRequestQueue());
        } else if (model.getLargeImageUrl().isPresent() && !model.getLargeImageUrl().get().isEmpty()) {
            // Start async image request, then post notification after.
            BitmapLoader.requestScaledBitmap(model.getLargeImageUrl().get(),
                    ViewUtils.dpToPx(256, CalvaFenApplication.getInstance()),
                    ViewUtils.dpToPx(256, CalvaFenApplication.getInstance()),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Unlike the attachment branch, this one also replaces the large
                                // icon and sets the expanded title.
                                builder.setLargeIcon(bitmap);
                                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                bigPictureStyle.bigPicture(bitmap);
                                bigPictureStyle.setBigContentTitle(model.getTitle());
                                bigPictureStyle.setSummaryText(model.getMessage());
                                bigPictureStyle.bigLargeIcon(bitmap);
                                builder.setStyle(bigPictureStyle);
                            }

                            // Notify the user
                            postNotification(notificationManager, builder.build(), id);
                        }
                    }, ApiClient.getRequestQueue());
        } else {
            // Notify the user
            postNotification(notificationManager, builder.build(), id);
        }
    }

    /**
     * The same ID is what dismissNotificationFromIntent later cancels.
     */
    private static void postNotification(NotificationManager notificationManager, Notification notification, int id) {
        notificationManager.notify(id, notification);
    }

    /**
     * Both extras must be present; a null intent or one not built by buildContentIntent returns
     * false.
     */
    private static boolean hasNotificationExtras(Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();

        return extras != null
                && extras.containsKey(idExtraKey)
                && extras.containsKey(dataExtraKey);
    }

    private static PushNotification extractNotification(Intent intent) {
        // checkArgument throws IllegalArgumentException when the extras are missing, so callers
        // check hasNotificationExtras first.
        Preconditions.checkArgument(hasNotificationExtras(intent));

        Bundle bundle = intent.getExtras().getBundle(dataExtraKey);

        return PushNotification.fromBundle(bundle);
    }

    private static NotificationCompat.Builder buildNotification(PushNotification pushNotification, String tag, Context context, int id) {
        NotificationModel model = pushNotification.getModel();

        // setAutoCancel(true) dismisses the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, tag)
                .setSmallIcon(pushNotification.getIconResId())
                .setContentTitle(model.getTitle())
                .setContentText(model.getMessage())
                .setAutoCancel(true);

        // getAttachmentUrl gives an empty string for a missing URL, so no null check is needed.
        if (!model.getAttachmentUrl().isEmpty()) {

            Bitmap vidBitmap = null;
            // Only an .mp4 attachment becomes a preview frame here; any other attachment, or a
            // frame that comes back null, gets the big-text style here, and showNotification's
            // image load may then swap in a picture.
            if (model.getAttachmentUrl().toLowerCase().contains(".mp4")) {

                vidBitmap = BitmapLoader.getVideoFrame(model.getAttachmentUrl());
            }

            if (vidBitmap != null) {

                builder.setLargeIcon(vidBitmap);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(vidBitmap);
                bigPictureStyle.setBigContentTitle(model.getTitle());
                bigPictureStyle.setSummaryText(model.getMessage());
                // The expanded view shows the launcher icon as its large icon, while the collapsed
                // view uses the video frame.
                bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setStyle(bigPictureStyle);
            } else {
                applyBigTextStyle(context, builder, model);
            }
        } else {
            applyBigTextStyle(context, builder, model);
        }

        // Defaults are OR-ed bit flags; e.g. lights and vibrate enabled give DEFAULT_LIGHTS |
        // DEFAULT_VIBRATE (4 | 2 = 6), and all disabled leaves 0, so no default lights, sound or
        // vibration are requested.
        int defaults = 0;

        if (areLightsEnabled()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        if (areSoundsEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaults);


        // Every tap opens WaitForMobileConfigActivity with the model's deep link and carries the
        // extras dismissNotificationFromIntent reads back.
        builder.setContentIntent(buildContentIntent(pushNotification, context, model.getDeepLink(), id));

        for (NotificationActionModel action : model.getActions()) {
            // Invalid actions are logged and skipped; the rest become buttons in their list order.
            if (!action.isValid()) {
                logger.warn("Model is invalid: " + action);
                continue;
            }

            // Each action reuses the notification ID, so opening it carries the same extras and
            // cancels this same notification.
            PendingIntent actionIntent = buildContentIntent(pushNotification, context, action.getDeepLink(), id);

            builder.addAction(IconHelper.getIconResId(action.getIcon(), R.drawable.ic_stat_promo1), action.getText(), actionIntent);
        }

        builder.setAutoCancel(true);

        return builder;
    }

    private static void applyBigTextStyle(Context applicationContext, NotificationCompat.Builder builder, NotificationModel model) {
        // The launcher icon is decoded from resources on each call and used as the large icon for
        // text-only notifications.
        builder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_launcher));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(model.getMessage());
        bigTextStyle.setBigContentTitle(model.getTitle());
        builder.setStyle(bigTextStyle);
    }

    /**
     * The notification ID is the request code, so PendingIntents of separate notifications do not
     * share a slot; FLAG_UPDATE_CURRENT only refreshes extras for the same notification.
     */
    private static PendingIntent buildContentIntent(PushNotification pushNotification, Context context, Uri deepLink, int id) {
        Intent intent = WaitForMobileConfigActivity.createViewIntent(context, deepLink);
        intent.putExtra(idExtraKey, id);
        intent.putExtra(dataExtraKey, pushNotification.toBundle());

        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean shouldShowNotification(PushNotification pushNotification) {
        // Geofence notifications depend on the in-store preference, which defaults to true; GCM
        // notifications always show; any other type is suppressed.
        if (pushNotification.getType() == NotificationType.GEOFENCE && areStoreNotificationsEnabled()) {
            return true;
        }

        if (pushNotification.getType() == NotificationType.GCM) {
            return true;
        }

        return false;
    }

    public static boolean areStoreNotificationsEnabled() {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getBoolean("pref_key_notifications_in_store", true);
    }

    /**
     * Lights, sound and vibrate default to off, so they apply only after the user turns them on.
     */
    public static boolean areLightsEnabled() {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getBoolean("pref_key_notifications_lights", false);
    }

    public static boolean areSoundsEnabled() {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getBoolean("pref_key_notifications_sounds", false);
    }

    public static boolean isVibrateEnabled() {
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        return preferences.getBoolean("pref_key_notifications_vibrate", false);
    }

}
