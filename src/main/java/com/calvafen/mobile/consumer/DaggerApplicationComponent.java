/*
 * Builds and holds the app's dependency graph with Dagger, then injects the application object and
 * each supported activity and support fragment. The nested Builder takes an ApplicationModule,
 * creates defaults for the other four modules and calls the private constructor. The constructor's
 * initialize() wraps every module factory in a caching provider, so each shared object is created
 * on its first get() and not during construction. inject(CalvaFenApplication) gives the
 * application dispatching injectors keyed by screen class. When a screen asks to be injected, the
 * matching provider returns a fresh subcomponent builder, which is seeded with that screen, builds
 * a subcomponent and copies singletons from this component's provider fields into the screen.
 * initialize() must assign each provider before any later factory that takes it as input.
 */
package com.calvafen.mobile.consumer;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.calvafen.mobile.consumer.ui.account.CardIoWrapper;
import com.calvafen.mobile.consumer.ui.account.AddressActivity;
import com.calvafen.mobile.consumer.ui.account.AddressActivityInjector;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivityInjector;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivityInjector;
import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;
import com.calvafen.mobile.consumer.ui.account.PaymentCardActivityInjector;
import com.calvafen.mobile.consumer.ui.checkout.OrderConfirmationActivity;
import com.calvafen.mobile.consumer.ui.checkout.OrderConfirmationActivity_MembersInjector;
import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivity;
import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivityInjector;
import com.calvafen.mobile.consumer.ui.checkout.WalletConfirmationActivity;
import com.calvafen.mobile.consumer.ui.checkout.WalletConfirmationActivityInjector;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.login.LoginActivityInjector;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageDetailActivity;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageDetailActivityInjector;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxFragment;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxFragmentInjector;
import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyActivity;
import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyWrapperSetter;
import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyFragment;
import com.calvafen.mobile.consumer.ui.misc.AdsWrapperSetter;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;
import com.calvafen.mobile.consumer.ui.misc.FacadeInjector;
import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyFragment;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyFragmentInjector;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivityInjector;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigInjector;
import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivity;
import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivityInjector;
import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivityInjector;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivityInjector;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.search.SearchRefineActivity;
import com.calvafen.mobile.consumer.ui.search.SearchRefineActivity_MembersInjector;
import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment;
import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment_MembersInjector;
import com.calvafen.mobile.consumer.ui.store.StoreLocatorFragment;
import com.calvafen.mobile.consumer.ui.store.StoreLocatorFragment_MembersInjector;
import com.calvafen.mobile.consumer.util.DeviceInfo;
import com.calvafen.mobile.consumer.v2.WalletSupport;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.v2.location.StoreSearchService;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.address.AddressService;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.cards.CardApi;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.account.AccountApi;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.conversation.ConversationService;
import com.calvafen.mobile.consumer.v2.quiz.response.QuizResponseSubmitter;
import com.calvafen.mobile.consumer.v2.quiz.response.QuizResponseApi;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyApi;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxApi;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRepository;
import com.calvafen.mobile.consumer.v2.mobileconfig.MobileConfigRequest;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.v2.shipping.ShippingMethodService;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionApi;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.calvafen.mobile.consumer.v2.di.AccountModule;
import com.calvafen.mobile.consumer.v2.di.AccountModule_ProvideAccountManagerFactory;
import com.calvafen.mobile.consumer.v2.di.AddressActivityBindingModule_ContributeAddressActivity;
import com.calvafen.mobile.consumer.v2.di.AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity;
import com.calvafen.mobile.consumer.v2.di.AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment;
import com.calvafen.mobile.consumer.v2.di.AnalyticsFactory;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule_ProvideApplicationFactory;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule_ProvideNotificationManagerFactory;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule_ProvideResourcesFactory;
import com.calvafen.mobile.consumer.v2.di.ApplicationModule_ProvideSharedPreferencesFactory;
import com.calvafen.mobile.consumer.v2.di.CartServiceFactory;
import com.calvafen.mobile.consumer.v2.di.ConsumerModule;
import com.calvafen.mobile.consumer.v2.di.ConsumerModule_ProvideConsumerRegistryFactory;
import com.calvafen.mobile.consumer.v2.di.CoreServiceFactory;
import com.calvafen.mobile.consumer.v2.di.LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment;
import com.calvafen.mobile.consumer.v2.di.LayoutActivityBindingModule_ContributeLayoutActivity;
import com.calvafen.mobile.consumer.v2.di.LoginActivityBindingModule_ContributeLoginActivity;
import com.calvafen.mobile.consumer.v2.di.LoyaltyFragmentBindingModule_ContributeLoyaltyFragment;
import com.calvafen.mobile.consumer.v2.di.MainActivityBindingModule_ContributeMainActivity;
import com.calvafen.mobile.consumer.v2.di.ManageAddressesActivityBindingModule_ContributeManageAddressesActivity;
import com.calvafen.mobile.consumer.v2.di.ManageCardsActivityBindingModule_ContributeManageCardsActivity;
import com.calvafen.mobile.consumer.v2.di.MessageCenterActivityBindingModule_ContributeMessageCenterActivity;
import com.calvafen.mobile.consumer.v2.di.MessageCenterFragmentBindingModule_ContributeMessageCenterFragment;
import com.calvafen.mobile.consumer.v2.di.MessageCenterServiceFactory;
import com.calvafen.mobile.consumer.v2.di.MessageDetailActivityBindingModule_ContributeMessageDetailActivity;
import com.calvafen.mobile.consumer.v2.di.MessageInboxFragmentBindingModule_ContributeMessageInboxFragment;
import com.calvafen.mobile.consumer.v2.di.MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity;
import com.calvafen.mobile.consumer.v2.di.MyClosetActivityBindingModule_ContributeMyClosetActivity;
import com.calvafen.mobile.consumer.v2.di.NetworkModule;
import com.calvafen.mobile.consumer.v2.di.OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity;
import com.calvafen.mobile.consumer.v2.di.PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector;
import com.calvafen.mobile.consumer.v2.di.PaymentCardModule;
import com.calvafen.mobile.consumer.v2.di.PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector;
import com.calvafen.mobile.consumer.v2.di.PlaceOrderModule;
import com.calvafen.mobile.consumer.v2.di.ProductBundleActivityBindingModule_ContributeProductBundleActivity;
import com.calvafen.mobile.consumer.v2.di.ProductDataFactory;
import com.calvafen.mobile.consumer.v2.di.ProductDetailActivityBindingModule_ContributeProductDetailActivity;
import com.calvafen.mobile.consumer.v2.di.ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity;
import com.calvafen.mobile.consumer.v2.di.ProductRepositoryFactory;
import com.calvafen.mobile.consumer.v2.di.ResourceHelperFactory;
import com.calvafen.mobile.consumer.v2.di.RetrofitFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideAnalyticsConfigFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideAnalyticsTrackerFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideDeviceInfoFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideLocationStoreFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideLoyaltyServiceFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvidePaymentClientFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvidePaymentConfigFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideProfileServiceFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideSessionStoreFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideStoreServiceFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideVariantConfigFactory;
import com.calvafen.mobile.consumer.v2.di.SdkModule_ProvideVariantManagerFactory;
import com.calvafen.mobile.consumer.v2.di.SearchRefineActivityBindingModule_ContributeSearchRefineActivity;
import com.calvafen.mobile.consumer.v2.di.SearchResultsFragmentBindingModule_ContributeSearchResultsFragment;
import com.calvafen.mobile.consumer.v2.di.SessionStoreFactory;
import com.calvafen.mobile.consumer.v2.di.StoreLocatorModule;
import com.calvafen.mobile.consumer.v2.di.StoreRepositoryFactory;
import com.calvafen.mobile.consumer.v2.di.StoreServiceFactory;
import com.calvafen.mobile.consumer.v2.di.WaitForMobileConfigModule;
import com.calvafen.mobile.consumer.v2.di.WalletConfirmationModule;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterFragment;
import com.calvafen.mobile.consumer.v2.messageCenter.ConversationFacadeInjector;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

import dagger.android.AndroidInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * One instance of this class owns every cached singleton below, so objects are shared only among
 * screens injected through the same component. Two components built separately hold two
 * independent sets of singletons, even if they were given the same modules.
 */
public final class DaggerApplicationComponent implements CalvaFenApplication.ApplicationComponent {
  /**
   * Each builder provider in this block is a plain, uncached Provider, filled in initialize().
   * These fields are read only as values of the class-keyed maps built in
   * injectCalvaFenApplication and in the AdsLoyaltyFragment child injector.
   */
  private Provider<LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder> loginBuilder;

  private Provider<PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent.Builder> placeOrderBuilder;

  private Provider<ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent.Builder> manageCardsBuilder;

  private Provider<ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent.Builder> manageAddressesBuilder;

  private Provider<LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent.Builder> layoutActivityBuilder;

  private Provider<AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent.Builder> addressActivityBuilder;

  private Provider<OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent.Builder> orderConfirmationBuilder;

  /**
   * This builder type comes from WalletConfirmationModule rather than a binding module, but it is
   * still registered under WalletConfirmationActivity in the activity map.
   */
  private Provider<WalletConfirmationModule.WalletConfirmationSubcomponent.WalletConfirmationSubcomponentBuilder> walletConfirmationBuilder;

  private Provider<ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent.Builder> productInstantSearchBuilder;

  private Provider<SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent.Builder> searchRefineBuilder;

  private Provider<ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent.Builder> productDetailBuilder;

  private Provider<ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent.Builder> productBundleBuilder;

  private Provider<MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent.Builder> messageCenterBuilder;

  private Provider<MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent.Builder> messageDetailBuilder;

  private Provider<MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Builder> mainBuilder;

  private Provider<AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent.Builder> adsLoyaltyBuilder;

  private Provider<MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent.Builder> multipleProductsBuilder;

  private Provider<MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent.Builder> myClosetBuilder;

  /**
   * Like the wallet builder, this type comes from WaitForMobileConfigModule, and the activity map
   * registers it under WaitForMobileConfigActivity.
   */
  private Provider<WaitForMobileConfigModule.WaitForMobileConfigSubcomponent.WaitForMobileConfigSubcomponentBuilder> waitForMobileConfigBuilder;

  private Provider<PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent.Builder> paymentCardBuilder;

  private Provider<AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent.Builder> adsLoyaltyFragmentBuilder;

  /**
   * This builder type comes from StoreLocatorModule and is registered under StoreLocatorFragment
   * in both support-fragment maps.
   */
  private Provider<StoreLocatorModule.StoreLocatorSubcomponent.StoreLocatorSubcomponentBuilder> storeLocatorFragmentBuilder;

  private Provider<LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent.Builder> loyaltyFragmentBuilder;

  private Provider<SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent.Builder> searchResultsFragmentBuilder;

  private Provider<LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent.Builder> landingLayoutFragmentBuilder;

  private Provider<MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent.Builder> messageCenterFragmentBuilder;

  private Provider<MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent.Builder> messageInboxFragmentBuilder;

  /**
   * Resources are also fed into the ProductBundleClient factory, the MobileConfigRequest factory
   * and both per-screen CountryListProvider factories, so this field must be assigned first in
   * initialize().
   */
  private Provider<Resources> resourcesProvider;

  /**
   * The Application from ApplicationModule is an input to the AddressManager, CardRepository and
   * LoyaltyManager factories and to both CountryListProvider factories.
   */
  private Provider<Application> application;

  private Provider<NotificationManager> notificationManager;

  /**
   * Within this class, Retrofit is read only by the StyleProfileRepository factory, so the client
   * is built the first time that repository is requested.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Holds a CardIoWrapper, whatever the field name says. It is read only when a
   * PaymentCardActivity is injected.
   */
  private Provider<CardIoWrapper> accountManager;

  /**
   * The ProductBundleClient built from Resources. SearchResultsFragment, SearchRefineActivity and
   * ProductDetailActivity receive it directly, and it is the single input of
   * productSearchRepository.
   */
  private Provider<ProductBundleClient> productRepository;

  private Provider<ProductBundleRepository> productSearchRepository;

  /**
   * SharedPreferences are read only during application injection, to build the
   * MobileConfigRepository.
   */
  private Provider<SharedPreferences> sharedPreferences;

  private Provider<MobileConfigRequest> settingsRepository;

  /**
   * An AddressService with no inputs. Its only consumer is the AddressManager factory.
   */
  private Provider<AddressService> httpCache;

  /**
   * The AddressManager singleton is shared by PlaceOrderActivity, PaymentCardActivity,
   * ManageAddressesActivity and ManageCardsActivity, and it is also an input of the
   * CardRepository.
   */
  private Provider<AddressManager> addressRepository;

  /**
   * A CardApi with no inputs. Its only consumer is the CardRepository factory.
   */
  private Provider<CardApi> connectivityMonitor;

  /**
   * The CardRepository is built from the Application, the AddressManager and the CardApi. The
   * application, LoginActivity, PlaceOrderActivity and ManageCardsActivity all receive this one
   * instance.
   */
  private Provider<CardRepository> cardRepository;

  /**
   * The DeviceInfo is injected only into the application.
   */
  private Provider<DeviceInfo> analyticsTracker;

  /**
   * The AccountApi is read only by the AccountFacade factory.
   */
  private Provider<AccountApi> keyValueStore;

  /**
   * The AccountFacade goes to the application as its cart service and to LandingLayoutFragment as
   * its account facade.
   */
  private Provider<AccountFacade> cartRepository;

  /**
   * The SubscriptionApi is used only to build the SubscriptionRepository.
   */
  private Provider<SubscriptionApi> loyaltyFetcher;

  /**
   * The SubscriptionRepository is shared by the application, LandingLayoutFragment and
   * WaitForMobileConfigActivity.
   */
  private Provider<SubscriptionRepository> userAccountRepository;

  /**
   * The StyleProfileRepository is built from Retrofit. MainActivity and LandingLayoutFragment get
   * it directly, while LoginActivity gets it wrapped in a Lazy.
   */
  private Provider<StyleProfileRepository> messageCenterRepository;

  /**
   * The ShippingMethodService is read only by PlaceOrderActivity injection.
   */
  private Provider<ShippingMethodService> orderRepository;

  /**
   * The LoyaltyApi is used only to build the LoyaltyManager.
   */
  private Provider<LoyaltyApi> checkoutHelper;

  /**
   * The LoyaltyManager is shared by LandingLayoutFragment, LoyaltyFragment,
   * WalletConfirmationActivity and OrderConfirmationActivity.
   */
  private Provider<LoyaltyManager> checkoutRepository;

  /**
   * The MessageInboxApi is used only to build the MessageInboxManager.
   */
  private Provider<MessageInboxApi> productRecommendationFetcher;

  /**
   * The MessageInboxManager is shared by MainActivity, MessageInboxFragment and
   * MessageDetailActivity.
   */
  private Provider<MessageInboxManager> messageRepository;

  /**
   * The WalletSupport comes from ConsumerModule and is the ads wrapper handed to MainActivity,
   * AdsLoyaltyActivity and AdsLoyaltyFragment.
   */
  private Provider<WalletSupport> appState;

  /**
   * The ConversationService is used only to build the ConversationManager.
   */
  private Provider<ConversationService> couponRepository;

  /**
   * The ConversationManager is shared by MainActivity, MessageCenterFragment and
   * LandingLayoutFragment.
   */
  private Provider<ConversationManager> storeRepository;

  /**
   * The constructor is private, so the only way in is Builder.build(), which ensures that none of
   * the five modules is null.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      SdkModule sdkModuleParam, NetworkModule networkModuleParam,
      ConsumerModule consumerModuleParam, AccountModule accountModuleParam) {

    // Every provider field is assigned here, before the component is returned. No inject method
    // can therefore see a null provider.
    initialize(applicationModuleParam, sdkModuleParam, networkModuleParam, consumerModuleParam, accountModuleParam);

  }

  /**
   * A caller must pass an ApplicationModule through setModule before calling build(). Without it,
   * build() throws IllegalStateException.
   */
  public static CalvaFenApplication.ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Assignments follow dependency order: a factory that takes another provider as input reads that
   * field's current value, so moving a line above its inputs would pass null into the factory.
   * DoubleCheck.provider wraps each factory without calling it, so nothing is constructed here.
   * Each object is created on its first get() and then returned again on every later get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final SdkModule sdkModuleParam, final NetworkModule networkModuleParam,
      final ConsumerModule consumerModuleParam, final AccountModule accountModuleParam) {

    // The builder providers are not wrapped in DoubleCheck on purpose. Every get() returns a new
    // builder, so each screen instance gets its own seed and subcomponent. For example, opening
    // PlaceOrderActivity twice creates two builders and two subcomponents.
    this.loginBuilder =
        new Provider<LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder>() {
          @Override
          public LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.placeOrderBuilder =
        new Provider<PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent.Builder>() {
          @Override
          public PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent.Builder get() {
            return new PlaceOrderActivitySubcomponentBuilder();
          }
        };
    this.manageCardsBuilder =
        new Provider<ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent.Builder>() {
          @Override
          public ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent.Builder get() {
            return new ManageCardsActivitySubcomponentBuilder();
          }
        };
    this.manageAddressesBuilder =
        new Provider<ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent.Builder>() {
          @Override
          public ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent.Builder get() {
            return new ManageAddressesActivitySubcomponentBuilder();
          }
        };
    this.layoutActivityBuilder =
        new Provider<LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent.Builder>() {
          @Override
          public LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent.Builder get() {
            return new LayoutActivitySubcomponentBuilder();
          }
        };
    this.addressActivityBuilder =
        new Provider<AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent.Builder>() {
          @Override
          public AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent.Builder get() {
            return new AddressActivitySubcomponentBuilder();
          }
        };
    this.orderConfirmationBuilder =
        new Provider<OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent.Builder>() {
          @Override
          public OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent.Builder get() {
            return new OrderConfirmationActivitySubcomponentBuilder();
          }
        };
    this.walletConfirmationBuilder =
        new Provider<WalletConfirmationModule.WalletConfirmationSubcomponent.WalletConfirmationSubcomponentBuilder>() {
          @Override
          public WalletConfirmationModule.WalletConfirmationSubcomponent.WalletConfirmationSubcomponentBuilder get() {
            return new WalletConfirmationActivitySubcomponentBuilder();
          }
        };
    this.productInstantSearchBuilder =
        new Provider<ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent.Builder>() {
          @Override
          public ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent.Builder get() {
            return new ProductInstantSearchActivitySubcomponentBuilder();
          }
        };
    this.searchRefineBuilder =
        new Provider<SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent.Builder>() {
          @Override
          public SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent.Builder get() {
            return new SearchRefineActivitySubcomponentBuilder();
          }
        };
    this.productDetailBuilder =
        new Provider<ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent.Builder>() {
          @Override
          public ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent.Builder get() {
            return new ProductDetailActivitySubcomponentBuilder();
          }
        };
    this.productBundleBuilder =
        new Provider<ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent.Builder>() {
          @Override
          public ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent.Builder get() {
            return new ProductBundleActivitySubcomponentBuilder();
          }
        };
    this.messageCenterBuilder =
        new Provider<MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent.Builder>() {
          @Override
          public MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent.Builder get() {
            return new MessageCenterActivitySubcomponentBuilder();
          }
        };
    this.messageDetailBuilder =
        new Provider<MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent.Builder>() {
          @Override
          public MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent.Builder get() {
            return new MessageDetailActivitySubcomponentBuilder();
          }
        };
    this.mainBuilder =
        new Provider<MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    this.adsLoyaltyBuilder =
        new Provider<AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent.Builder>() {
          @Override
          public AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent.Builder get() {
            return new AdsLoyaltyActivitySubcomponentBuilder();
          }
        };
    this.multipleProductsBuilder =
        new Provider<MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent.Builder>() {
          @Override
          public MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent.Builder get() {
            return new MultipleProductsActivitySubcomponentBuilder();
          }
        };
    this.myClosetBuilder =
        new Provider<MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent.Builder>() {
          @Override
          public MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent.Builder get() {
            return new MyClosetActivitySubcomponentBuilder();
          }
        };
    this.waitForMobileConfigBuilder =
        new Provider<WaitForMobileConfigModule.WaitForMobileConfigSubcomponent.WaitForMobileConfigSubcomponentBuilder>() {
          @Override
          public WaitForMobileConfigModule.WaitForMobileConfigSubcomponent.WaitForMobileConfigSubcomponentBuilder get() {
            return new WaitForMobileConfigActivitySubcomponentBuilder();
          }
        };
    this.paymentCardBuilder =
        new Provider<PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent.Builder>() {
          @Override
          public PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent.Builder get() {
            return new PaymentCardActivitySubcomponentBuilder();
          }
        };
    this.adsLoyaltyFragmentBuilder =
        new Provider<AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent.Builder>() {
          @Override
          public AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent.Builder get() {
            return new AdsLoyaltyFragmentSubcomponentBuilder();
          }
        };
    this.storeLocatorFragmentBuilder =
        new Provider<StoreLocatorModule.StoreLocatorSubcomponent.StoreLocatorSubcomponentBuilder>() {
          @Override
          public StoreLocatorModule.StoreLocatorSubcomponent.StoreLocatorSubcomponentBuilder get() {
            return new StoreLocatorFragmentSubcomponentBuilder();
          }
        };
    this.loyaltyFragmentBuilder =
        new Provider<LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent.Builder>() {
          @Override
          public LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent.Builder get() {
            return new LoyaltyFragmentSubcomponentBuilder();
          }
        };
    this.searchResultsFragmentBuilder =
        new Provider<SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent.Builder>() {
          @Override
          public SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent.Builder get() {
            return new SearchResultsFragmentSubcomponentBuilder();
          }
        };
    this.landingLayoutFragmentBuilder =
        new Provider<LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent.Builder>() {
          @Override
          public LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent.Builder get() {
            return new LandingLayoutFragmentSubcomponentBuilder();
          }
        };
    this.messageCenterFragmentBuilder =
        new Provider<MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent.Builder>() {
          @Override
          public MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent.Builder get() {
            return new MessageCenterFragmentSubcomponentBuilder();
          }
        };
    this.messageInboxFragmentBuilder =
        new Provider<MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent.Builder>() {
          @Override
          public MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent.Builder get() {
            return new MessageInboxFragmentSubcomponentBuilder();
          }
        };
    // The three ApplicationModule bindings have no provider inputs, so they can come first.
    // Resources and Application are needed by several lines below.
    this.resourcesProvider = DoubleCheck.provider(ApplicationModule_ProvideResourcesFactory.create(applicationModuleParam));
    this.application = DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(applicationModuleParam));
    this.notificationManager =
        DoubleCheck.provider(ApplicationModule_ProvideNotificationManagerFactory.create(applicationModuleParam));
    // The Retrofit client comes from NetworkModule and is consumed at the StyleProfileRepository
    // line further down.
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(networkModuleParam));
    this.accountManager = DoubleCheck.provider(AccountModule_ProvideAccountManagerFactory.create(accountModuleParam));
    // This SdkModule factory is given only the Resources provider, not the module instance, so it
    // depends on resourcesProvider having been assigned above.
    this.productRepository = DoubleCheck.provider(SdkModule_ProvideVariantConfigFactory.create(resourcesProvider));
    // Depends on productRepository, so it must stay below that line. Because both are DoubleCheck,
    // the application, search and bundle screens all see the same ProductBundleRepository, built on
    // the same ProductBundleClient.
    this.productSearchRepository = DoubleCheck.provider(SdkModule_ProvideVariantManagerFactory.create(productRepository));
    this.sharedPreferences =
        DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(applicationModuleParam));
    // ResourceHelperFactory takes both the SdkModule instance and the Resources provider. The
    // resulting MobileConfigRequest is cached here and reused for every MobileConfigRepository
    // built later.
    this.settingsRepository = DoubleCheck.provider(ResourceHelperFactory.create(sdkModuleParam, resourcesProvider));
    // This must precede the next assignment, which reads httpCache as an input.
    this.httpCache = DoubleCheck.provider(SdkModule_ProvidePaymentConfigFactory.create());
    // Reads application (set above) and httpCache (set just before), so this line cannot move
    // above either of them.
    this.addressRepository =
        DoubleCheck.provider(SdkModule_ProvidePaymentClientFactory.create(sdkModuleParam, application, httpCache));
    // The CardApi must exist before the next line, which combines it with the AddressManager into
    // the CardRepository.
    this.connectivityMonitor = DoubleCheck.provider(SessionStoreFactory.create());
    // These four inputs chain: the CardRepository's first get() builds the AddressService, the
    // AddressManager and the CardApi if they do not exist yet, each only once.
    this.cardRepository = DoubleCheck.provider(
        AnalyticsFactory.create(sdkModuleParam, application, addressRepository, connectivityMonitor));
    // The DeviceInfo factory has no inputs, so the position of this line does not matter for
    // ordering.
    this.analyticsTracker = DoubleCheck.provider(SdkModule_ProvideDeviceInfoFactory.create());
    // SingleCheck caches the first value but takes no lock. Two threads calling get() at the same
    // moment may each build an AccountApi, and only one of them is kept. Every other root binding
    // uses DoubleCheck, which builds exactly once.
    this.keyValueStore = SingleCheck.provider(SdkModule_ProvideAnalyticsConfigFactory.create());
    // Must follow keyValueStore. The AccountFacade singleton holds whichever AccountApi
    // keyValueStore hands it when cartRepository is first read.
    this.cartRepository = DoubleCheck.provider(SdkModule_ProvideAnalyticsTrackerFactory.create(keyValueStore));
    // The SubscriptionApi must be assigned before the next line, which reads it.
    this.loyaltyFetcher = DoubleCheck.provider(ProductDataFactory.create());
    // The SubscriptionRepository's first get(), during application injection, also builds the
    // SubscriptionApi.
    this.userAccountRepository = DoubleCheck.provider(ProductRepositoryFactory.create(loyaltyFetcher));
    // Relies on retrofitProvider, which is assigned earlier. The StyleProfileRepository and the
    // Retrofit client stay unbuilt until a screen or a Lazy asks for them.
    this.messageCenterRepository = DoubleCheck.provider(MessageCenterServiceFactory.create(retrofitProvider));
    // This factory receives only the SdkModule instance, with no provider inputs.
    this.orderRepository = DoubleCheck.provider(SdkModule_ProvideSessionStoreFactory.create(sdkModuleParam));
    // The LoyaltyApi must be assigned before the LoyaltyManager factory on the next line reads it.
    this.checkoutHelper = DoubleCheck.provider(CoreServiceFactory.create());
    // Combines the SdkModule, the Application and the LoyaltyApi. The first loyalty screen to be
    // injected triggers the construction.
    this.checkoutRepository = DoubleCheck.provider(
        SdkModule_ProvideProfileServiceFactory.create(sdkModuleParam, application, checkoutHelper));
    // The MessageInboxApi is assigned before the MessageInboxManager that wraps it.
    this.productRecommendationFetcher = DoubleCheck.provider(StoreRepositoryFactory.create());
    // The MessageInboxManager is created on first get(), by MainActivity, MessageInboxFragment or
    // MessageDetailActivity.
    this.messageRepository = DoubleCheck.provider(CartServiceFactory.create(productRecommendationFetcher));
    // This is the only use of the ConsumerModule instance in this class.
    this.appState = DoubleCheck.provider(ConsumerModule_ProvideConsumerRegistryFactory.create(consumerModuleParam));
    // The ConversationService must be assigned before the ConversationManager factory reads it.
    this.couponRepository = DoubleCheck.provider(SdkModule_ProvideLocationStoreFactory.create());
    // The last assignment. The ConversationManager becomes available to MainActivity,
    // MessageCenterFragment and LandingLayoutFragment.
    this.storeRepository = DoubleCheck.provider(SdkModule_ProvideLoyaltyServiceFactory.create(couponRepository));
  }

  /**
   * The application calls this once it holds the component. All work is done in
   * injectCalvaFenApplication.
   */
  @Override
  public void inject(CalvaFenApplication calvaFenApplication) {
    injectCalvaFenApplication(calvaFenApplication);
  }

  /**
   * The dispatching injectors are installed first, then the framework-level empty injectors, the
   * injected flag and the support-fragment injector. Only after that are the application's own
   * members filled. Each get() below builds its singleton on the spot if no earlier call did. For
   * example, the productSearchRepository call builds the ProductBundleClient and then the
   * ProductBundleRepository.
   */
  @CanIgnoreReturnValue
  private CalvaFenApplication injectCalvaFenApplication(
      CalvaFenApplication instance) {
    // The map has 20 activity classes. The raw Provider casts are needed because each field is
    // typed to a concrete builder, while the map expects providers of AndroidInjector.Factory.
    // Guava's ImmutableMap builder rejects a duplicate key when build() runs, so registering one
    // class twice fails during application injection. An activity class missing from this map
    // cannot be injected through the dispatcher.
    dagger.android.DaggerApplication_MembersInjector.injectActivityInjector(
        instance,
        dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            ImmutableMap.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>builder()
                .put(LoginActivity.class, ((Provider) loginBuilder))
                .put(PlaceOrderActivity.class, ((Provider) placeOrderBuilder))
                .put(ManageCardsActivity.class, ((Provider) manageCardsBuilder))
                .put(ManageAddressesActivity.class, ((Provider) manageAddressesBuilder))
                .put(LayoutActivityNoActionbar.class, ((Provider) layoutActivityBuilder))
                .put(AddressActivity.class, ((Provider) addressActivityBuilder))
                .put(OrderConfirmationActivity.class, ((Provider) orderConfirmationBuilder))
                .put(WalletConfirmationActivity.class, ((Provider) walletConfirmationBuilder))
                .put(ProductInstantSearchActivity.class, ((Provider) productInstantSearchBuilder))
                .put(SearchRefineActivity.class, ((Provider) searchRefineBuilder))
                .put(ProductDetailActivity.class, ((Provider) productDetailBuilder))
                .put(ProductBundleActivity.class, ((Provider) productBundleBuilder))
                .put(MessageCenterActivity.class, ((Provider) messageCenterBuilder))
                .put(MessageDetailActivity.class, ((Provider) messageDetailBuilder))
                .put(MainActivity.class, ((Provider) mainBuilder))
                .put(AdsLoyaltyActivity.class, ((Provider) adsLoyaltyBuilder))
                .put(MultipleProductsActivity.class, ((Provider) multipleProductsBuilder))
                .put(MyClosetActivity.class, ((Provider) myClosetBuilder))
                .put(WaitForMobileConfigActivity.class, ((Provider) waitForMobileConfigBuilder))
                .put(PaymentCardActivity.class, ((Provider) paymentCardBuilder))
                .build()));
    // Broadcast receivers, framework fragments, services and content providers each get an empty
    // map, so no class of those kinds has a registered factory.
    dagger.android.DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of()));
    dagger.android.DaggerApplication_MembersInjector.injectFragmentInjector(instance, dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of()));
    dagger.android.DaggerApplication_MembersInjector.injectServiceInjector(instance, dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of()));
    dagger.android.DaggerApplication_MembersInjector.injectContentProviderInjector(instance, dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of()));
    // Records that injection has run. It comes after the dispatching injectors are set and before
    // the application's own fields are set.
    dagger.android.DaggerApplication_MembersInjector.injectSetInjected(instance);
    // These are the 7 support-fragment classes. The same seven entries are repeated in
    // AdsLoyaltyFragment's child injector, so a fragment inside that fragment resolves to the same
    // builders.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance,
        dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            ImmutableMap.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>builder()
                .put(AdsLoyaltyFragment.class, ((Provider) adsLoyaltyFragmentBuilder))
                .put(StoreLocatorFragment.class, ((Provider) storeLocatorFragmentBuilder))
                .put(LoyaltyFragment.class, ((Provider) loyaltyFragmentBuilder))
                .put(SearchResultsFragment.class, ((Provider) searchResultsFragmentBuilder))
                .put(LandingLayoutFragment.class, ((Provider) landingLayoutFragmentBuilder))
                .put(MessageCenterFragment.class, ((Provider) messageCenterFragmentBuilder))
                .put(MessageInboxFragment.class, ((Provider) messageInboxFragmentBuilder))
                .build()));
    // The ProductBundleRepository given here is the same instance that MultipleProductsActivity,
    // SearchResultsFragment and ProductBundleActivity receive later.
    CalvaFenApplication_MembersInjector.injectProductVariantManager(instance, productSearchRepository.get());
    // A new MobileConfigRepository is built for each call; it is not cached. The SharedPreferences
    // and MobileConfigRequest it receives are the shared singletons.
    CalvaFenApplication_MembersInjector.injectMobileConfigRepository(
        instance,
        new MobileConfigRepository(sharedPreferences.get(), settingsRepository.get()));
    // This get() builds the whole card chain if it does not exist yet: AddressService,
    // AddressManager, CardApi and then CardRepository.
    CalvaFenApplication_MembersInjector.injectCardManager(instance, cardRepository.get());
    CalvaFenApplication_MembersInjector.injectDeviceInfo(instance, analyticsTracker.get());
    // The NotificationManager comes from ApplicationModule and is cached, but the application is
    // its only consumer in this class.
    CalvaFenApplication_MembersInjector.injectNotificationManager(instance, notificationManager.get());
    // This get() builds the AccountApi through the unlocked SingleCheck and then the AccountFacade
    // that holds it.
    CalvaFenApplication_MembersInjector.injectCartService(instance, cartRepository.get());
    // Builds the SubscriptionApi and the SubscriptionRepository if they are not cached yet.
    // WaitForMobileConfigActivity and LandingLayoutFragment later share this instance.
    CalvaFenApplication_MembersInjector.injectSubscriptionRepository(instance, userAccountRepository.get());
    return instance;
  }

  /**
   * Holds the five modules until build(). ApplicationModule is the only module with a setter in
   * this class.
   */
  private static final class Builder extends CalvaFenApplication.ApplicationComponent.Builder {
    private ApplicationModule applicationModule;

    private SdkModule sdkModule;

    private NetworkModule networkModule;

    private ConsumerModule consumerModule;

    private AccountModule accountModule;

    /**
     * A null argument fails in checkNotNull with a NullPointerException, not at build(). Calling
     * setModule twice keeps the second module, and the method returns this so calls can be
     * chained.
     */
    @Override
    Builder setModule(ApplicationModule applicationModuleParam) {
      this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
      return this;
    }

    /**
     * The ApplicationModule is required. The other four are filled with a new default instance
     * when still null, and those instances are then stored in this builder's fields. Calling
     * build() twice on one Builder creates two components with separate singletons that share the
     * same five module objects.
     */
    @Override
    public CalvaFenApplication.ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (sdkModule == null) {
        this.sdkModule = new SdkModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (consumerModule == null) {
        this.consumerModule = new ConsumerModule();
      }
      if (accountModule == null) {
        this.accountModule = new AccountModule();
      }
      return new DaggerApplicationComponent(applicationModule, sdkModule, networkModule, consumerModule, accountModule);
    }
  }

  /**
   * This subcomponent has no state of its own and takes every value from the outer component's
   * providers.
   */
  private final class LoginActivitySubcomponentImpl
      implements LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * The snap style facade is wrapped with DoubleCheck.lazy, so LoginActivity receives a Lazy,
     * and the StyleProfileRepository and its Retrofit client are not built until the activity
     * calls get() on it. Because the underlying provider is a DoubleCheck, the value is the same
     * singleton that MainActivity gets.
     */
    @CanIgnoreReturnValue
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivityInjector.injectPaymentFacade(instance, cardRepository.get());
      LoginActivityInjector.injectResources(instance, resourcesProvider.get());
      LoginActivityInjector.injectSnapStyleFacade(
          instance, DoubleCheck.lazy(messageCenterRepository));
      return instance;
    }
  }

  /**
   * seedInstance must be called with the activity before build(). A null activity is rejected at
   * seedInstance, and a missing seed is rejected at build().
   */
  private final class LoginActivitySubcomponentBuilder
      extends LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seededInstance;

    @Override
    public LoginActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent build() {
      // This guard turns a build() without a seed into an IllegalStateException that names the
      // activity class.
      if (seededInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * This subcomponent keeps two providers of its own, created when it is constructed, so they live
   * exactly as long as this one injection.
   */
  private final class PlaceOrderActivitySubcomponentImpl
      implements PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent {
    private Provider<PlaceOrderActivity> arg0Provider;

    private Provider<BraintreeWebViewFactory> placeOrderWebViewProvider;

    private PlaceOrderActivitySubcomponentImpl(PlaceOrderActivitySubcomponentBuilder builder) {

      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PlaceOrderActivitySubcomponentBuilder builder) {

      // Wraps the activity given to seedInstance. build() has already checked that it is not null,
      // so the web view factory below always receives a real activity.
      this.arg0Provider = InstanceFactory.create(builder.seededInstance);
      // DoubleCheck here is per subcomponent, so each PlaceOrderActivity injection gets its own
      // BraintreeWebViewFactory. Repeated get() calls within one subcomponent return that same view.
      this.placeOrderWebViewProvider = DoubleCheck.provider(PlaceOrderModule.create(arg0Provider));
    }

    @Override
    public void inject(PlaceOrderActivity activity) {
      injectPlaceOrderActivity(activity);
    }

    /**
     * Three shared singletons and one per-subcomponent object are set here. Opening the screen
     * twice yields two BraintreeWebViewFactory instances but one CardRepository, one
     * AddressManager and one ShippingMethodService.
     */
    @CanIgnoreReturnValue
    private PlaceOrderActivity injectPlaceOrderActivity(PlaceOrderActivity instance) {
      PlaceOrderActivityInjector.setPaymentFacade(instance, cardRepository.get());
      PlaceOrderActivityInjector.setAddressFacade(instance, addressRepository.get());
      PlaceOrderActivityInjector.setCheckoutRepo(instance, orderRepository.get());
      PlaceOrderActivityInjector.setBraintreeEncryptionWrapper(
          instance, placeOrderWebViewProvider.get());
      return instance;
    }
  }

  /**
   * Seeding and build checks work as in the LoginActivity builder. build() must run only after
   * seedInstance, because the subcomponent's initialize() reads seededInstance straight away.
   */
  private final class PlaceOrderActivitySubcomponentBuilder
      extends PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent.Builder {
    private PlaceOrderActivity seededInstance;

    @Override
    public PlaceOrderActivityBindingModule_ContributePlaceOrderActivityInjector.PlaceOrderActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(PlaceOrderActivity.class.getCanonicalName() + " must be set");
      }
      return new PlaceOrderActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PlaceOrderActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Per-activity injector for PaymentCardActivity. Its CountryListProvider and web view both live only
   * as long as this subcomponent.
   */
  private final class PaymentCardActivitySubcomponentImpl
      implements PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent {
    private Provider<CountryListProvider> provideStoreServiceProvider;

    /**
     * Wraps the seeded PaymentCardActivity for the web view factory below.
     */
    private Provider<PaymentCardActivity> arg0Provider;

    private Provider<BraintreeWebViewFactory> paymentWebViewProvider;

    private PaymentCardActivitySubcomponentImpl(PaymentCardActivitySubcomponentBuilder builder) {

      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PaymentCardActivitySubcomponentBuilder builder) {

      // SingleCheck inside the subcomponent caches one CountryListProvider per injection.
      // AddressActivity builds its own instance separately, so the two screens never share one.
      this.provideStoreServiceProvider =
          SingleCheck.provider(SdkModule_ProvideStoreServiceFactory.create(resourcesProvider, application));
      // Must be assigned before the next line, which passes this provider to PaymentCardModule.
      this.arg0Provider = InstanceFactory.create(builder.seededInstance);
      // DoubleCheck here lives inside the subcomponent, so two PaymentCardActivity injections get
      // two separate web view factories.
      this.paymentWebViewProvider = DoubleCheck.provider(PaymentCardModule.create(arg0Provider));
    }

    @Override
    public void inject(PaymentCardActivity activity) {
      injectPaymentCardActivity(activity);
    }

    /**
     * The CountryListProvider and the web view factory come from this subcomponent. The
     * AddressManager and the CardIoWrapper are the outer component's singletons.
     */
    @CanIgnoreReturnValue
    private PaymentCardActivity injectPaymentCardActivity(PaymentCardActivity instance) {
      PaymentCardActivityInjector.injectCountriesRepo(instance, provideStoreServiceProvider.get());
      PaymentCardActivityInjector.injectAddressFacade(instance, addressRepository.get());
      PaymentCardActivityInjector.injectBraintreeEncryptionWrapper(instance, paymentWebViewProvider.get());
      PaymentCardActivityInjector.injectCardIoWrapper(instance, accountManager.get());
      return instance;
    }
  }

  /**
   * build() relies on seedInstance having run first, because initialize() in the subcomponent
   * reads seededInstance to create the activity provider.
   */
  private final class PaymentCardActivitySubcomponentBuilder
      extends PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent.Builder {
    private PaymentCardActivity seededInstance;

    @Override
    public PaymentCardActivityBindingModule_ContributePaymentCardActivityInjector.PaymentCardActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(PaymentCardActivity.class.getCanonicalName() + " must be set");
      }
      return new PaymentCardActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PaymentCardActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Keeps no providers of its own. MainActivity receives four outer singletons.
   */
  private final class MainActivitySubcomponentImpl
      implements MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * The StyleProfileRepository is passed eagerly here, while LoginActivity receives it through a
     * Lazy. Whichever screen calls get() first causes it to be built.
     */
    @CanIgnoreReturnValue
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivityInjector.injectSnapStyleFacade(
          instance, messageCenterRepository.get());
      MainActivityInjector.injectAdsWrapper(instance, appState.get());
      MainActivityInjector.injectMessageInboxFacade(instance, messageRepository.get());
      MainActivityInjector.injectConversationFacade(instance, storeRepository.get());
      return instance;
    }
  }

  private final class MainActivitySubcomponentBuilder
      extends MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seededInstance;

    @Override
    public MainActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. Its only member is the ProductBundleRepository that the application already forced
   * into existence.
   */
  private final class MultipleProductsActivitySubcomponentImpl
      implements MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent {
    private MultipleProductsActivitySubcomponentImpl(MultipleProductsActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MultipleProductsActivity activity) {
      injectMultipleProductsActivity(activity);
    }

    @CanIgnoreReturnValue
    private MultipleProductsActivity injectMultipleProductsActivity(
        MultipleProductsActivity instance) {
      // The same ProductBundleRepository instance as in the application, SearchResultsFragment and
      // ProductBundleActivity.
      MultipleProductsActivityInjector.injectProductSearchFacade(
          instance, productSearchRepository.get());
      return instance;
    }
  }

  private final class MultipleProductsActivitySubcomponentBuilder
      extends MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent.Builder {
    private MultipleProductsActivity seededInstance;

    @Override
    public MultipleProductsActivityBindingModule_ContributeMultipleProductsActivity.MultipleProductsActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MultipleProductsActivity.class.getCanonicalName() + " must be set");
      }
      return new MultipleProductsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MultipleProductsActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  private final class MyClosetActivitySubcomponentImpl
      implements MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent {
    private MyClosetActivitySubcomponentImpl(MyClosetActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MyClosetActivity activity) {
    }
  }

  /**
   * This builder follows the shared rule: a non-null seed is required before build() succeeds.
   */
  private final class MyClosetActivitySubcomponentBuilder
      extends MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent.Builder {
    private MyClosetActivity seededInstance;

    @Override
    public MyClosetActivityBindingModule_ContributeMyClosetActivity.MyClosetActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MyClosetActivity.class.getCanonicalName() + " must be set");
      }
      return new MyClosetActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MyClosetActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless fragment subcomponent. Its only member is the shared MessageInboxManager.
   */
  private final class MessageInboxFragmentSubcomponentImpl
      implements MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent {
    private MessageInboxFragmentSubcomponentImpl(MessageInboxFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(MessageInboxFragment fragment) {
      injectMessageInboxFragment(fragment);
    }

    @CanIgnoreReturnValue
    private MessageInboxFragment injectMessageInboxFragment(MessageInboxFragment instance) {
      // The same MessageInboxManager that MainActivity and MessageDetailActivity receive.
      MessageInboxFragmentInjector.injectMessageInboxFacade(instance, messageRepository.get());
      return instance;
    }
  }

  private final class MessageInboxFragmentSubcomponentBuilder
      extends MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent.Builder {
    private MessageInboxFragment seededInstance;

    @Override
    public MessageInboxFragmentBindingModule_ContributeMessageInboxFragment.MessageInboxFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MessageInboxFragment.class.getCanonicalName() + " must be set");
      }
      return new MessageInboxFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageInboxFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Stateless fragment subcomponent. It takes the ConversationManager from the outer component.
   */
  private final class MessageCenterFragmentSubcomponentImpl
      implements MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent {
    private MessageCenterFragmentSubcomponentImpl(MessageCenterFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(MessageCenterFragment fragment) {
      injectMessageCenterFragment(fragment);
    }

    @CanIgnoreReturnValue
    private MessageCenterFragment injectMessageCenterFragment(MessageCenterFragment instance) {
      // The member is set through ConversationFacadeInjector, and the instance matches the one
      // given to MainActivity and LandingLayoutFragment.
      ConversationFacadeInjector.injectConversationFacade(instance, storeRepository.get());
      return instance;
    }
  }

  private final class MessageCenterFragmentSubcomponentBuilder
      extends MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent.Builder {
    private MessageCenterFragment seededInstance;

    @Override
    public MessageCenterFragmentBindingModule_ContributeMessageCenterFragment.MessageCenterFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MessageCenterFragment.class.getCanonicalName() + " must be set");
      }
      return new MessageCenterFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageCenterFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Stateless, but the quiz facade is made fresh on each injection, while the other five facades
   * are outer singletons.
   */
  private final class LandingLayoutFragmentSubcomponentImpl
      implements LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent {
    private LandingLayoutFragmentSubcomponentImpl(LandingLayoutFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(LandingLayoutFragment fragment) {
      injectLandingLayoutFragment(fragment);
    }

    @CanIgnoreReturnValue
    private LandingLayoutFragment injectLandingLayoutFragment(LandingLayoutFragment instance) {
      // A new QuizResponseSubmitter with a new QuizResponseApi is created for each fragment injection;
      // neither is shared with other fragments.
      FacadeInjector.injectQuizFacade(
          instance, new QuizResponseSubmitter(new QuizResponseApi()));
      // AccountFacade is the same instance that the application received as its cart service.
      FacadeInjector.injectAccountMgmtFacade(instance, cartRepository.get());
      // The LoyaltyManager is shared with LoyaltyFragment and the two confirmation activities.
      FacadeInjector.injectLoyaltyFacade(instance, checkoutRepository.get());
      FacadeInjector.injectSnapStyleFacade(instance, messageCenterRepository.get());
      // The SubscriptionRepository is shared with the application and WaitForMobileConfigActivity.
      FacadeInjector.injectNotifyMeFacade(instance, userAccountRepository.get());
      FacadeInjector.injectConversationFacade(instance, storeRepository.get());
      return instance;
    }
  }

  /**
   * The build check protects later code that expects each subcomponent to have been seeded, even
   * though the seeded fragment is not read by this subcomponent.
   */
  private final class LandingLayoutFragmentSubcomponentBuilder
      extends LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent.Builder {
    private LandingLayoutFragment seededInstance;

    @Override
    public LandingLayoutFragmentBindingModule_ContributeLandingLayoutFragment.LandingLayoutFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(LandingLayoutFragment.class.getCanonicalName() + " must be set");
      }
      return new LandingLayoutFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LandingLayoutFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Stateless. It receives both product objects from the outer component.
   */
  private final class SearchResultsFragmentSubcomponentImpl
      implements SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent {
    private SearchResultsFragmentSubcomponentImpl(SearchResultsFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(SearchResultsFragment fragment) {
      injectSearchResultsFragment(fragment);
    }

    @CanIgnoreReturnValue
    private SearchResultsFragment injectSearchResultsFragment(SearchResultsFragment instance) {
      // ProductBundleClient comes first, then the ProductBundleRepository built on that same
      // client, so the fragment holds a matching pair.
      SearchResultsFragment_MembersInjector.injectProductVariantRepository(instance, productRepository.get());
      SearchResultsFragment_MembersInjector.injectProductSearchFacade(instance, productSearchRepository.get());
      return instance;
    }
  }

  private final class SearchResultsFragmentSubcomponentBuilder
      extends SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent.Builder {
    private SearchResultsFragment seededInstance;

    @Override
    public SearchResultsFragmentBindingModule_ContributeSearchResultsFragment.SearchResultsFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(SearchResultsFragment.class.getCanonicalName() + " must be set");
      }
      return new SearchResultsFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SearchResultsFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Stateless. Its only member is the shared LoyaltyManager.
   */
  private final class LoyaltyFragmentSubcomponentImpl
      implements LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent {
    private LoyaltyFragmentSubcomponentImpl(LoyaltyFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(LoyaltyFragment fragment) {
      injectLoyaltyFragment(fragment);
    }

    @CanIgnoreReturnValue
    private LoyaltyFragment injectLoyaltyFragment(LoyaltyFragment instance) {
      LoyaltyFragmentInjector.injectLoyaltyFacade(instance, checkoutRepository.get());
      return instance;
    }
  }

  private final class LoyaltyFragmentSubcomponentBuilder
      extends LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent.Builder {
    private LoyaltyFragment seededInstance;

    @Override
    public LoyaltyFragmentBindingModule_ContributeLoyaltyFragment.LoyaltyFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(LoyaltyFragment.class.getCanonicalName() + " must be set");
      }
      return new LoyaltyFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoyaltyFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * The only state is the StoreSearchService provider created in initialize().
   */
  private final class StoreLocatorFragmentSubcomponentImpl
      implements StoreLocatorModule.StoreLocatorSubcomponent {
    /**
     * Scoped to this fragment subcomponent. Each StoreLocatorFragment injection gets its own
     * StoreSearchService.
     */
    private Provider<StoreSearchService> storeServiceProvider;

    private StoreLocatorFragmentSubcomponentImpl(StoreLocatorFragmentSubcomponentBuilder builder) {

      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final StoreLocatorFragmentSubcomponentBuilder builder) {

      // StoreServiceFactory takes no inputs. SingleCheck stores the service inside this
      // subcomponent, so it is not kept after this injection ends.
      this.storeServiceProvider = SingleCheck.provider(StoreServiceFactory.create());
    }

    @Override
    public void inject(StoreLocatorFragment fragment) {
      injectStoreLocatorFragment(fragment);
    }

    @CanIgnoreReturnValue
    private StoreLocatorFragment injectStoreLocatorFragment(StoreLocatorFragment instance) {
      // One get() per injection, so each StoreLocatorFragment gets the instance its own
      // subcomponent created.
      StoreLocatorFragment_MembersInjector.injectStoreService(instance, storeServiceProvider.get());
      return instance;
    }
  }

  private final class StoreLocatorFragmentSubcomponentBuilder
      extends StoreLocatorModule.StoreLocatorSubcomponent.StoreLocatorSubcomponentBuilder {
    private StoreLocatorFragment seededInstance;

    @Override
    public StoreLocatorModule.StoreLocatorSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(StoreLocatorFragment.class.getCanonicalName() + " must be set");
      }
      return new StoreLocatorFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(StoreLocatorFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Besides the shared WalletSupport, this subcomponent gives the fragment its own child-fragment
   * injector.
   */
  private final class AdsLoyaltyFragmentSubcomponentImpl
      implements AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent {
    private AdsLoyaltyFragmentSubcomponentImpl(AdsLoyaltyFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(AdsLoyaltyFragment fragment) {
      injectAdsLoyaltyFragment(fragment);
    }

    @CanIgnoreReturnValue
    private AdsLoyaltyFragment injectAdsLoyaltyFragment(AdsLoyaltyFragment instance) {
      // A new ImmutableMap and a new DispatchingAndroidInjector are built on every
      // AdsLoyaltyFragment injection. The entries match the application-level support-fragment
      // map, so any of those seven fragment classes nested inside this fragment is injected
      // through the same builder providers.
      dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(
          instance,
          dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
              ImmutableMap.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>builder()
                  .put(AdsLoyaltyFragment.class, ((Provider) adsLoyaltyFragmentBuilder))
                  .put(StoreLocatorFragment.class, ((Provider) storeLocatorFragmentBuilder))
                  .put(LoyaltyFragment.class, ((Provider) loyaltyFragmentBuilder))
                  .put(SearchResultsFragment.class, ((Provider) searchResultsFragmentBuilder))
                  .put(LandingLayoutFragment.class, ((Provider) landingLayoutFragmentBuilder))
                  .put(MessageCenterFragment.class, ((Provider) messageCenterFragmentBuilder))
                  .put(MessageInboxFragment.class, ((Provider) messageInboxFragmentBuilder))
                  .build()));
      // The appState singleton fills this member, the same WalletSupport used by MainActivity
      // and AdsLoyaltyActivity.
      AdsWrapperSetter.setAdsWrapper(instance, appState.get());
      return instance;
    }
  }

  /**
   * Seeding and build checks follow the same rule as every other builder here.
   */
  private final class AdsLoyaltyFragmentSubcomponentBuilder
      extends AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent.Builder {
    private AdsLoyaltyFragment seededInstance;

    @Override
    public AdsLoyaltyFragmentBindingModule_ContributeAdsLoyaltyFragment.AdsLoyaltyFragmentSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(AdsLoyaltyFragment.class.getCanonicalName() + " must be set");
      }
      return new AdsLoyaltyFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AdsLoyaltyFragment fragment) {
      this.seededInstance = Preconditions.checkNotNull(fragment);
    }
  }

  /**
   * Stateless. Its only member is the SubscriptionRepository.
   */
  private final class WaitForMobileConfigActivitySubcomponentImpl
      implements WaitForMobileConfigModule.WaitForMobileConfigSubcomponent {
    private WaitForMobileConfigActivitySubcomponentImpl(WaitForMobileConfigActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(WaitForMobileConfigActivity activity) {
      injectWaitForMobileConfigActivity(activity);
    }

    @CanIgnoreReturnValue
    private WaitForMobileConfigActivity injectWaitForMobileConfigActivity(WaitForMobileConfigActivity instance) {
      // This reads the same SubscriptionRepository that the application received during its own
      // injection.
      WaitForMobileConfigInjector.injectNotifyMeFacade(instance, userAccountRepository.get());
      return instance;
    }
  }

  private final class WaitForMobileConfigActivitySubcomponentBuilder
      extends WaitForMobileConfigModule.WaitForMobileConfigSubcomponent.WaitForMobileConfigSubcomponentBuilder {
    private WaitForMobileConfigActivity seededInstance;

    @Override
    public WaitForMobileConfigModule.WaitForMobileConfigSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(WaitForMobileConfigActivity.class.getCanonicalName() + " must be set");
      }
      return new WaitForMobileConfigActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WaitForMobileConfigActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. It uses a setter class of its own, AdsLoyaltyWrapperSetter, for the shared
   * WalletSupport.
   */
  private final class AdsLoyaltyActivitySubcomponentImpl
      implements AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent {
    private AdsLoyaltyActivitySubcomponentImpl(AdsLoyaltyActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(AdsLoyaltyActivity activity) {
      injectAdsLoyaltyActivity(activity);
    }

    @CanIgnoreReturnValue
    private AdsLoyaltyActivity injectAdsLoyaltyActivity(AdsLoyaltyActivity instance) {
      // This is the same WalletSupport instance given to MainActivity and AdsLoyaltyFragment.
      AdsLoyaltyWrapperSetter.setAdsWrapper(instance, appState.get());
      return instance;
    }
  }

  private final class AdsLoyaltyActivitySubcomponentBuilder
      extends AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent.Builder {
    private AdsLoyaltyActivity seededInstance;

    @Override
    public AdsLoyaltyActivityBindingModule_ContributeAdsLoyaltyActivity.AdsLoyaltyActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(AdsLoyaltyActivity.class.getCanonicalName() + " must be set");
      }
      return new AdsLoyaltyActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AdsLoyaltyActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. Its only member is the shared MessageInboxManager.
   */
  private final class MessageDetailActivitySubcomponentImpl
      implements MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent {
    private MessageDetailActivitySubcomponentImpl(MessageDetailActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MessageDetailActivity activity) {
      injectMessageDetailActivity(activity);
    }

    @CanIgnoreReturnValue
    private MessageDetailActivity injectMessageDetailActivity(MessageDetailActivity instance) {
      MessageDetailActivityInjector.injectMessageInboxFacade(instance, messageRepository.get());
      return instance;
    }
  }

  private final class MessageDetailActivitySubcomponentBuilder
      extends MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent.Builder {
    private MessageDetailActivity seededInstance;

    @Override
    public MessageDetailActivityBindingModule_ContributeMessageDetailActivity.MessageDetailActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MessageDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new MessageDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageDetailActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  private final class MessageCenterActivitySubcomponentImpl
      implements MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent {
    private MessageCenterActivitySubcomponentImpl(MessageCenterActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MessageCenterActivity activity) {
    }
  }

  private final class MessageCenterActivitySubcomponentBuilder
      extends MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent.Builder {
    private MessageCenterActivity seededInstance;

    @Override
    public MessageCenterActivityBindingModule_ContributeMessageCenterActivity.MessageCenterActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(MessageCenterActivity.class.getCanonicalName() + " must be set");
      }
      return new MessageCenterActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageCenterActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. It passes the shared ProductBundleRepository.
   */
  private final class ProductBundleActivitySubcomponentImpl
      implements ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent {
    private ProductBundleActivitySubcomponentImpl(ProductBundleActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(ProductBundleActivity activity) {
      injectProductBundleActivity(activity);
    }

    @CanIgnoreReturnValue
    private ProductBundleActivity injectProductBundleActivity(ProductBundleActivity instance) {
      // The repository is the one created during application injection, so it is already built by
      // the time this runs.
      ProductBundleActivityInjector.injectProductSearchFacade(instance, productSearchRepository.get());
      return instance;
    }
  }

  private final class ProductBundleActivitySubcomponentBuilder
      extends ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent.Builder {
    private ProductBundleActivity seededInstance;

    @Override
    public ProductBundleActivityBindingModule_ContributeProductBundleActivity.ProductBundleActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(ProductBundleActivity.class.getCanonicalName() + " must be set");
      }
      return new ProductBundleActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProductBundleActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. Unlike ProductBundleActivity, it receives the ProductBundleClient rather than the
   * repository.
   */
  private final class ProductDetailActivitySubcomponentImpl
      implements ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent {
    private ProductDetailActivitySubcomponentImpl(ProductDetailActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(ProductDetailActivity activity) {
      injectProductDetailActivity(activity);
    }

    @CanIgnoreReturnValue
    private ProductDetailActivity injectProductDetailActivity(ProductDetailActivity instance) {
      // The member name says repo, but the value passed is the ProductBundleClient singleton from
      // productRepository.
      ProductDetailActivityInjector.injectProductSearchRepo(instance, productRepository.get());
      return instance;
    }
  }

  private final class ProductDetailActivitySubcomponentBuilder
      extends ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent.Builder {
    private ProductDetailActivity seededInstance;

    @Override
    public ProductDetailActivityBindingModule_ContributeProductDetailActivity.ProductDetailActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(ProductDetailActivity.class.getCanonicalName() + " must be set");
      }
      return new ProductDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProductDetailActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. Its only member is the ProductBundleClient.
   */
  private final class SearchRefineActivitySubcomponentImpl
      implements SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent {
    private SearchRefineActivitySubcomponentImpl(SearchRefineActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(SearchRefineActivity activity) {
      injectSearchRefineActivity(activity);
    }

    @CanIgnoreReturnValue
    private SearchRefineActivity injectSearchRefineActivity(SearchRefineActivity instance) {
      // The same ProductBundleClient instance that SearchResultsFragment and ProductDetailActivity
      // receive.
      SearchRefineActivity_MembersInjector.injectProductVariantRepository(instance, productRepository.get());
      return instance;
    }
  }

  private final class SearchRefineActivitySubcomponentBuilder
      extends SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent.Builder {
    private SearchRefineActivity seededInstance;

    @Override
    public SearchRefineActivityBindingModule_ContributeSearchRefineActivity.SearchRefineActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(SearchRefineActivity.class.getCanonicalName() + " must be set");
      }
      return new SearchRefineActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SearchRefineActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  private final class ProductInstantSearchActivitySubcomponentImpl
      implements ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent {
    private ProductInstantSearchActivitySubcomponentImpl(ProductInstantSearchActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(ProductInstantSearchActivity activity) {
    }
  }

  private final class ProductInstantSearchActivitySubcomponentBuilder
      extends ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent.Builder {
    private ProductInstantSearchActivity seededInstance;

    @Override
    public ProductInstantSearchActivityBindingModule_ContributeProductInstantSearchActivity.ProductInstantSearchActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(ProductInstantSearchActivity.class.getCanonicalName() + " must be set");
      }
      return new ProductInstantSearchActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProductInstantSearchActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. Its only member is the shared LoyaltyManager.
   */
  private final class WalletConfirmationActivitySubcomponentImpl
      implements WalletConfirmationModule.WalletConfirmationSubcomponent {
    private WalletConfirmationActivitySubcomponentImpl(WalletConfirmationActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(WalletConfirmationActivity activity) {
      injectWalletConfirmationActivity(activity);
    }

    @CanIgnoreReturnValue
    private WalletConfirmationActivity injectWalletConfirmationActivity(WalletConfirmationActivity instance) {
      // The LoyaltyManager is created on first use, so the first of the four loyalty screens to be
      // injected triggers its construction.
      WalletConfirmationActivityInjector.setLoyaltyFacade(instance, checkoutRepository.get());
      return instance;
    }
  }

  private final class WalletConfirmationActivitySubcomponentBuilder
      extends WalletConfirmationModule.WalletConfirmationSubcomponent.WalletConfirmationSubcomponentBuilder {
    private WalletConfirmationActivity seededInstance;

    @Override
    public WalletConfirmationModule.WalletConfirmationSubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(WalletConfirmationActivity.class.getCanonicalName() + " must be set");
      }
      return new WalletConfirmationActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WalletConfirmationActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. It sets the LoyaltyManager through its own members-injector class.
   */
  private final class OrderConfirmationActivitySubcomponentImpl
      implements OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent {
    private OrderConfirmationActivitySubcomponentImpl(OrderConfirmationActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(OrderConfirmationActivity activity) {
      injectOrderConfirmationActivity(activity);
    }

    @CanIgnoreReturnValue
    private OrderConfirmationActivity injectOrderConfirmationActivity(OrderConfirmationActivity instance) {
      // The same LoyaltyManager instance as WalletConfirmationActivity and LoyaltyFragment
      // receive.
      OrderConfirmationActivity_MembersInjector.injectLoyaltyManager(instance, checkoutRepository.get());
      return instance;
    }
  }

  private final class OrderConfirmationActivitySubcomponentBuilder
      extends OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent.Builder {
    private OrderConfirmationActivity seededInstance;

    @Override
    public OrderConfirmationActivityBindingModule_ContributeOrderConfirmationActivity.OrderConfirmationActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(OrderConfirmationActivity.class.getCanonicalName() + " must be set");
      }
      return new OrderConfirmationActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OrderConfirmationActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Its only state is the CountryListProvider provider created in initialize().
   */
  private final class AddressActivitySubcomponentImpl
      implements AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent {
    /**
     * Scoped per subcomponent in the same way as PaymentCardActivity's CountryListProvider; the two
     * instances are never shared.
     */
    private Provider<CountryListProvider> provideStoreServiceProvider;

    private AddressActivitySubcomponentImpl(AddressActivitySubcomponentBuilder builder) {

      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AddressActivitySubcomponentBuilder builder) {

      // This uses the same factory and inputs as the PaymentCardActivity subcomponent. Resources
      // and the Application are outer singletons, but the CountryListProvider built from them is
      // new for each subcomponent.
      this.provideStoreServiceProvider =
          SingleCheck.provider(SdkModule_ProvideStoreServiceFactory.create(resourcesProvider, application));
    }

    @Override
    public void inject(AddressActivity activity) {
      injectAddressActivity(activity);
    }

    @CanIgnoreReturnValue
    private AddressActivity injectAddressActivity(AddressActivity instance) {
      // This get() creates the CountryListProvider the first time it is called for this
      // subcomponent.
      AddressActivityInjector.injectCountriesRepo(instance, provideStoreServiceProvider.get());
      return instance;
    }
  }

  private final class AddressActivitySubcomponentBuilder
      extends AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent.Builder {
    private AddressActivity seededInstance;

    @Override
    public AddressActivityBindingModule_ContributeAddressActivity.AddressActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(AddressActivity.class.getCanonicalName() + " must be set");
      }
      return new AddressActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AddressActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  private final class LayoutActivitySubcomponentImpl
      implements LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent {
    private LayoutActivitySubcomponentImpl(LayoutActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(LayoutActivityNoActionbar actionbar) {
    }
  }

  private final class LayoutActivitySubcomponentBuilder
      extends LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent.Builder {
    private LayoutActivityNoActionbar seededInstance;

    @Override
    public LayoutActivityBindingModule_ContributeLayoutActivity.LayoutActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(LayoutActivityNoActionbar.class.getCanonicalName() + " must be set");
      }
      return new LayoutActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LayoutActivityNoActionbar actionbar) {
      this.seededInstance = Preconditions.checkNotNull(actionbar);
    }
  }

  /**
   * Stateless. Its only member is the shared AddressManager.
   */
  private final class ManageAddressesActivitySubcomponentImpl
      implements ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent {
    private ManageAddressesActivitySubcomponentImpl(ManageAddressesActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(ManageAddressesActivity activity) {
      injectManageAddressesActivity(activity);
    }

    @CanIgnoreReturnValue
    private ManageAddressesActivity injectManageAddressesActivity(ManageAddressesActivity instance) {
      // The AddressManager is created on first get(), unless the application's CardRepository
      // construction already built it.
      ManageAddressesActivityInjector.injectAddressFacade(instance, addressRepository.get());
      return instance;
    }
  }

  private final class ManageAddressesActivitySubcomponentBuilder
      extends ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent.Builder {
    private ManageAddressesActivity seededInstance;

    @Override
    public ManageAddressesActivityBindingModule_ContributeManageAddressesActivity.ManageAddressesActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(ManageAddressesActivity.class.getCanonicalName() + " must be set");
      }
      return new ManageAddressesActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ManageAddressesActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Stateless. It receives two shared singletons, and one of them depends on the other.
   */
  private final class ManageCardsActivitySubcomponentImpl
      implements ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent {
    private ManageCardsActivitySubcomponentImpl(ManageCardsActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(ManageCardsActivity activity) {
      injectManageCardsActivity(activity);
    }

    @CanIgnoreReturnValue
    private ManageCardsActivity injectManageCardsActivity(ManageCardsActivity instance) {
      // CardRepository is built on the AddressManager, so the address facade passed next is the
      // same instance the card repository holds.
      ManageCardsActivityInjector.injectPaymentFacade(instance, cardRepository.get());
      ManageCardsActivityInjector.injectAddressFacade(instance, addressRepository.get());
      return instance;
    }
  }

  /**
   * Like every builder in this class, it needs seedInstance with a non-null activity before
   * build() returns a subcomponent.
   */
  private final class ManageCardsActivitySubcomponentBuilder
      extends ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent.Builder {
    private ManageCardsActivity seededInstance;

    @Override
    public ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent build() {
      if (seededInstance == null) {
        throw new IllegalStateException(ManageCardsActivity.class.getCanonicalName() + " must be set");
      }
      return new ManageCardsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ManageCardsActivity activity) {
      this.seededInstance = Preconditions.checkNotNull(activity);
    }
  }
}
