package com.calvafen.mobile.consumer.wrappers;

/**
 * Enum containing possible Notification types.
 */
public enum NotificationType {
    /**
     * Order matters: PushNotification bundles store these by ordinal.
     */
    GCM, GEOFENCE,
}
