/*
 * Wraps ApplicationModule.provideNotificationManager as a Dagger Factory. Each get() calls the
 * module again, so every call through this factory repeats the channel registration. A null system
 * service becomes a NullPointerException carrying the message shown.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.NotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideNotificationManagerFactory
    implements Factory<NotificationManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideNotificationManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager();
  }

  public NotificationManager provideNotificationManager() {
    return Preconditions.checkNotNull(
        module.provideNotificationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the module; no system service is looked up here.
   */
  public static Factory<NotificationManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideNotificationManagerFactory(module);
  }
}
