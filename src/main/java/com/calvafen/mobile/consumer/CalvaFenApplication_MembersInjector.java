/*
 * Copies dependencies into fields of the application instance, one static method per field. Each
 * method writes a different field, so they can be called in any order, and none reads or checks
 * anything. The parameter names match the fields and not the method names; which method fills
 * which field is fixed only by its body.
 */
package com.calvafen.mobile.consumer;

import android.app.NotificationManager;

import com.calvafen.mobile.consumer.util.DeviceInfo;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRepository;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;

/**
 * Sets the application's injected fields; the method names are the component's, the fields the
 * application's.
 */
public final class CalvaFenApplication_MembersInjector {
  /**
   * Stores the value as given, null included, and replaces whatever was set before, so the last
   * call wins.
   */
  public static void injectProductVariantManager(CalvaFenApplication instance, ProductBundleRepository productSearchFacade) {
    instance.productSearchFacade = productSearchFacade;
  }

  public static void injectMobileConfigRepository(CalvaFenApplication instance, MobileConfigRepository mobileConfigFacade) {
    instance.mobileConfigFacade = mobileConfigFacade;
  }

  public static void injectCardManager(CalvaFenApplication instance, CardRepository paymentFacade) {
    instance.paymentFacade = paymentFacade;
  }

  public static void injectDeviceInfo(CalvaFenApplication instance, DeviceInfo encryptionUtil) {
    instance.encryptionUtil = encryptionUtil;
  }

  public static void injectNotificationManager(CalvaFenApplication instance, NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void injectCartService(CalvaFenApplication instance, AccountFacade accountMgmtFacade) {
    instance.accountMgmtFacade = accountMgmtFacade;
  }

  public static void injectSubscriptionRepository(CalvaFenApplication instance, SubscriptionRepository notifyMeFacade) {
    instance.notifyMeFacade = notifyMeFacade;
  }
}
