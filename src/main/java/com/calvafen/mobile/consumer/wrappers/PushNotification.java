/*
 * Pairs a validated notification model with its notification type, and converts both to and from a
 * Bundle so a notification can be stored and rebuilt.
 */
package com.calvafen.mobile.consumer.wrappers;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.IconHelper;

/**
 * A representation of a push notification, wrapping a NotificationModel together with its
 * notification type.
 */
public class PushNotification {
    private final NotificationModel model;
    private final NotificationType type;

    /**
     * The model is checked before the type. A null model or type throws NullPointerException and
     * an invalid model throws IllegalArgumentException, so every instance holds a valid model.
     */
    public PushNotification(NotificationType type, NotificationModel model) {
        Preconditions.checkNotNull(model);
        Preconditions.checkArgument(model.isValid());
        Preconditions.checkNotNull(type);

        this.model = model;
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    public String getId() {
        return model.getId();
    }

    public String getCampaignId() {
        return model.getCampaignId();
    }

    public int getIconResId() {
        // Passes ic_stat_promo1 as the default icon that IconHelper may use in place of the
        // model's icon.
        return IconHelper.getIconResId(model.getIcon(), R.drawable.ic_stat_promo1);
    }

    public String getTitle() {
        return model.getTitle();
    }

    public NotificationModel getModel() {
        return model;
    }

    public Bundle toBundle() {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("model", gson.toJson(model));
        // The type is stored by its ordinal, so reordering or inserting NotificationType constants
        // changes how previously saved bundles decode.
        bundle.putInt("type", type.ordinal());
        return bundle;
    }

    public static PushNotification fromBundle(Bundle bundle) {
        Gson gson = new Gson();
        // Reverses toBundle. A missing type key reads as 0, the first constant, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException. The decoded model is
        // validated again by the constructor.
        return new PushNotification(NotificationType.values()[bundle.getInt("type")], gson.fromJson(bundle.getString("model"), NotificationModel.class));
    }

    @Override
    public String toString() {
        return "Notification{" + "model=" + model +
                ", type=" + type +
                '}';
    }
}
