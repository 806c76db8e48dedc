/*
 * Receives GCM push messages and, for those carrying a notification payload, parses the JSON into
 * a PushNotification and decides what to do with it. handleIntent checks the intent, the message
 * type and the notification markers, then calls parseNotification. A notification is handled only
 * if NotificationHelper has not already shown its campaign/id pair, unless its campaign is CHAT. A
 * "new message" arriving while the message center is visible restarts the message center at that
 * conversation instead of showing anything. Other CHAT notifications are shown only when the open
 * message center cannot refresh the conversation itself.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.MessageCenterRoute;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.wrappers.NotificationType;
import com.calvafen.mobile.consumer.wrappers.PushNotification;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;

public class GcmIntentService extends GcmListenerService {
  private static final AppLogger logger = new AppLogger(GcmIntentService.class);

  @Override
  public void handleIntent(Intent intent) {
    logger.info("Got GCM intent: " + AppLogger.describeIntent(intent));

    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

    // The intent is logged before this check, so AppLogger.describeIntent also receives intents
    // that are null here.
    if (intent == null || gcm == null) {
      return;
    }

    String messageType = gcm.getMessageType(intent);

    if (messageType == null) {
      return;
    }

    // isNotificationIntent accepts only message type "gcm" with a "gcmType" extra of NOTIFICATION
    // (any case) and a "notification" extra, so other GCM traffic falls through and is ignored.
    if (isNotificationIntent(gcm, intent)) {
      PushNotification notification = parseNotification(intent);

      // After a successful parse, the chained condition lets repeats of a CHAT campaign through
      // every time, while any other campaign/id pair already shown drops to the duplicate error at
      // the end.
      if (notification == null) {
        logger.error("Could not parse notification from GCM intent: " + AppLogger.describeIntent(intent));
      } else if (!NotificationHelper.isNotificationShown(notification.getCampaignId(), notification.getId()) ||
        "CHAT".equalsIgnoreCase(notification.getCampaignId())) {
        // No system notification is posted in this branch; the conversation id comes from the "id"
        // query parameter of the model's deep link, and nothing happens if the model, the link or
        // the id is missing or empty.
        if(notification.getTitle().equalsIgnoreCase("new message") && CalvaFenApplication.getInstance().isMessageCenterVisible()){
          logger.debug("notification is new message and our app is in the foreground thus not showing the notification, but will update");
          String conversationId = null;
          if(notification.getModel() != null) {
            if(notification.getModel().getDeepLink() != null) {
              conversationId = notification.getModel().getDeepLink().getQueryParameter("id");
            }
          }
          if(conversationId != null && !conversationId.isEmpty()){
            if(CalvaFenApplication.getInstance().getMessageCenterActivity() != null) {
              Activity mostRecentActivity = CalvaFenApplication.getInstance().getMessageCenterActivity();
              // The message center activity starts the MessageCenterRoute intent itself, so the
              // new route is launched from the activity that is already on screen.
              mostRecentActivity.startActivity(new MessageCenterRoute(conversationId, true).createIntent(mostRecentActivity));
            }
          }

        }
        else if("CHAT".equalsIgnoreCase(notification.getCampaignId())){
          logger.debug("showing chat notification");
          MessageCenterActivity chatCenterActivity = CalvaFenApplication.getInstance().getMessageCenterActivity();
          // Unlike the branch above, the model and deep link are read here without null checks.
          String conversationId = notification.getModel().getDeepLink().getQueryParameter("id");
          if(chatCenterActivity != null && conversationId != null){
            // refreshConversation returning false is the only way an open message center lets the
            // notification through; with no open activity or no id, the notification is always
            // shown.
            if(!chatCenterActivity.refreshConversation(conversationId)){
              //only show notification if failed
              NotificationHelper.showNotification(notification);
            }
          }else{
            NotificationHelper.showNotification(notification);
          }

        }

        else{
          NotificationHelper.showNotification(notification);
        }
      } else {
        // Reached only for a campaign/id pair already shown whose campaign is not CHAT.
        logger.error("Tried to show notification more than once! " + AppLogger.describeIntent(intent));
      }
    }
  }

  @Nullable
  private static PushNotification parseNotification(Intent intent) {
    // If the extra is absent, "{}" is parsed instead; either way, isValid on the parsed model
    // decides between a GCM-typed PushNotification and null.
    String json = intent.getExtras().getString("notification", "{}");
    NotificationModel gsonModel = new Gson().fromJson(json, NotificationModel.class);

    return (gsonModel.isValid()) ? new PushNotification(NotificationType.GCM, gsonModel) : null;
  }

  private static boolean isNotificationIntent(GoogleCloudMessaging gcm, Intent intent) {
    Bundle extras = intent.getExtras();

    return gcm.getMessageType(intent).equals("gcm")    &&
      extras != null                                  &&
      extras.getString("gcmType", "").equalsIgnoreCase("NOTIFICATION") &&
      extras.containsKey("notification");
  }
}
