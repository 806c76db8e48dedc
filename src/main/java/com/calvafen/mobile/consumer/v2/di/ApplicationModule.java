/*
 * Exposes the Application given at construction, and objects taken from it, as singleton bindings:
 * its Resources, its default SharedPreferences and the NotificationManager system service. The
 * notification provider also registers two notification channels each time it runs.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.wrappers.NotificationType;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module for application-level dependencies
 */
@Module
public class ApplicationModule {

    private Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Singleton
    @Provides
    public Application provideApplication() {
        return application;
    }

    @Singleton
    @Provides
    public Resources provideResources() {
        return application.getResources();
    }

    @Singleton
    @Provides
    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Singleton
    @Provides
    public NotificationManager provideNotificationManager() {
        // getSystemService can return null. In that case channel setup is skipped and null is
        // returned, which the factory turns into a NullPointerException.
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 (Android O). On older devices the manager
        // is returned without any channels registered.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel geoChannel = new NotificationChannel(NotificationType.GEOFENCE.toString(),
                    application.getString(R.string.notification_channel_geo),
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationChannel gcmChannel = new NotificationChannel(NotificationType.GCM.toString(),
                    application.getString(R.string.notification_channel_push),
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Both channels use default importance. Their ids come from
            // NotificationType.toString(), so a notification must use the same id to land in the
            // matching channel.
            manager.createNotificationChannel(gcmChannel);
            manager.createNotificationChannel(geoChannel);
        }

        return manager;
    }

}
