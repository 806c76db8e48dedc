/*
 * Wraps the static SdkModule.provideDeviceInfo. The factory is stateless, so a single shared
 * INSTANCE is reused.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.util.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private static final SdkModule_ProvideDeviceInfoFactory INSTANCE =
      new SdkModule_ProvideDeviceInfoFactory();

  @Override
  public DeviceInfo get() {
    return provideDeviceInfo();
  }

  public DeviceInfo provideDeviceInfo() {
    return Preconditions.checkNotNull(
        SdkModule.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Always returns the same shared factory rather than a new one.
   */
  public static Factory<DeviceInfo> create() {
    return INSTANCE;
  }
}
