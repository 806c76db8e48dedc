/*
 * Declares how the data-layer objects are built. API clients take no arguments, and each manager
 * or repository receives its client as a parameter, so Dagger builds the client first and passes
 * it in. Most bindings are @Singleton, giving one shared instance per component; AccountApi,
 * CountryListProvider and StoreSearchService are unscoped and built anew for each request.
 * Resources supply the merchant id and a variant flag, and three providers cast the Application to
 * CalvaFenApplication to read data it holds.
 */
package com.calvafen.mobile.consumer.v2.di;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.DeviceInfo;
import com.calvafen.mobile.consumer.v2.account.AccountApi;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.address.AddressService;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;
import com.calvafen.mobile.consumer.v2.cards.CardApi;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.conversation.ConversationService;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxApi;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.v2.location.StoreSearchService;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyApi;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRequest;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionApi;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.calvafen.mobile.consumer.v2.shipping.ShippingMethodService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module for SDK components
 */
@Module()
public class SdkModule {

    @Singleton
    @Provides
    public MobileConfigRequest provideMerchantConfig(Resources resources) {
        // Tablet means the masked screen size class is LARGE or XLARGE. For example, size bits
        // equal to SCREENLAYOUT_SIZE_LARGE give true, while SCREENLAYOUT_SIZE_NORMAL or SMALL give
        // false. Because the binding is a singleton, the value is computed once, and a later
        // configuration change does not update it.
        boolean isTablet = (resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (resources.getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return new MobileConfigRequest(resources.getString(R.string.merchant_id), isTablet);
    }

    @Singleton
    @Provides
    public CardRepository provideReceiptService(Application application, AddressManager addressManager, CardApi cardApi) {
        return new CardRepository(addressManager, cardApi);
    }

    @Singleton
    @Provides
    public static CardApi provideReceiptParser() {
        return new CardApi();
    }

    @Singleton
    @Provides
    public AddressManager providePaymentClient(Application application, AddressService config) {
        // The cast requires that the app's Application is a CalvaFenApplication; any other
        // class throws a ClassCastException here.
        return new AddressManager(((CalvaFenApplication) application).getAddresses(), config);
    }

    @Singleton
    @Provides
    public static AddressService providePaymentConfig() {
        return new AddressService();
    }

    @Singleton
    @Provides
    public static AccountFacade provideAnalyticsTracker(AccountApi config) {
        return new AccountFacade(config);
    }

    @Provides
    public static AccountApi provideAnalyticsConfig() {
        return new AccountApi();
    }

    /**
     * Unscoped, so each request builds a new provider with the language code that
     * CalvaFenApplication returns at that moment. The same ClassCastException rule applies if the
     * Application is another class.
     */
    @Provides
    public static CountryListProvider provideStoreService(Resources resources, Application application) {
        return new CountryListProvider(resources, ((CalvaFenApplication) application).getLanguageCode());
    }

    /**
     * Unscoped, so every injection receives its own StoreSearchService.
     */
    @Provides
    public static StoreSearchService provideCatalogService() {
        return new StoreSearchService();
    }

    @Singleton
    @Provides
    public static LoyaltyApi provideProfileStore() {
        return new LoyaltyApi();
    }

    @Singleton
    @Provides
    public LoyaltyManager provideProfileService(Application application, LoyaltyApi store) {
        // The cast to CalvaFenApplication is required for the loyalty dependency.
        return new LoyaltyManager(store, ((CalvaFenApplication) application).getLoyaltyRewards());
    }

    @Singleton
    @Provides
    public static ProductBundleClient provideVariantConfig(Resources resources) {
        // Turns the resource boolean into the string the client takes: hasProductVarients true
        // gives "true", false gives "false". The merchant id comes from the same string resource
        // that provideMerchantConfig uses.
        String hasVariants = "false";
        if (resources.getBoolean(R.bool.hasProductVarients)) {
            hasVariants = "true";
        }

        return new ProductBundleClient(resources.getString(R.string.merchant_id), hasVariants);
    }

    @Singleton
    @Provides
    public static ProductBundleRepository provideVariantManager(ProductBundleClient config) {
        return new ProductBundleRepository(config);
    }

    @Singleton
    @Provides
    public ShippingMethodService provideSessionStore() {
        return new ShippingMethodService();
    }

    @Singleton
    @Provides
    public static MessageInboxApi provideLoyaltyStore() {
        return new MessageInboxApi();
    }

    /**
     * MessageInboxManager, SubscriptionRepository and ConversationManager follow the same pattern:
     * each wraps the singleton client built by its matching no-argument provider.
     */
    @Singleton
    @Provides
    public static MessageInboxManager provideMessageInboxService(MessageInboxApi store) {
        return new MessageInboxManager(store);
    }

    @Singleton
    @Provides
    public static SubscriptionRepository provideLoyaltyService(SubscriptionApi client) {
        return new SubscriptionRepository(client);
    }

    @Singleton
    @Provides
    public static SubscriptionApi provideOrderStore() {
        return new SubscriptionApi();
    }

    @Singleton
    @Provides
    public static DeviceInfo provideDeviceInfo() {
        return new DeviceInfo();
    }

    @Singleton
    @Provides
    public static ConversationService provideLocationStore() {
        return new ConversationService();
    }

    @Singleton
    @Provides
    public static ConversationManager provideLocationService(ConversationService store) {
        return new ConversationManager(store);
    }
}
