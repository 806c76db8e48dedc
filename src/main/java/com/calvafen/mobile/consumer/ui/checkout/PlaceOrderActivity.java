/*
 * Runs the last checkout step for a logged-in user with a non-empty cart. The user picks a home
 * address or a pickup store, a shipping method, a billing address, a payment card or a
 * pay-on-delivery type, gift cards and rewards, and then submits the order. Each change of
 * address, payment type or gift card goes to the server through CheckoutManager. Every
 * CartResponse passes through applyCartResponse, which copies totals into fields, redraws products
 * and totals, and rebuilds the shipping method list. Much of the state is shared with the static
 * ShoppingCart (pickup mode, pickup contact details, gift cards, last cart response) and with
 * CheckoutManager (saved selections). validateCheckout gates both the optional order preview and
 * the final submission.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.CheckoutManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.callbacks.CartCallback;
import com.calvafen.mobile.consumer.callbacks.StringCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartShippingMethodResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeliverySlotModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewFragment;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.AnalyticsState;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.views.AddressSelectorView;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.PaymentOptionSelectorView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;
import com.calvafen.mobile.consumer.wrappers.ShippingMethodWrapper;

import dagger.android.AndroidInjection;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONObject;

/**
 * Activity that displays the checkout screen. This screen is the final step when checking out;
 * user can modify payment methods, modify shipping methods, and then press the CHECKOUT button.
 */
public class PlaceOrderActivity extends AbstractStyledActivity implements PaymentTypeDialogFragment.PaymentTypeListener, DeliveryDateTimeDialog.DateTimeListener, AddressSelectorView.AddressDeleter, PaymentOptionSelectorView.CardDeleter {
    private static final AppLogger logger = new AppLogger(PlaceOrderActivity.class);

    // Products in the cart being purchased
    private List<Product2> cartItems;

    // Ordered list of ordered products
    private LinearLayout orderListContainer;

    // Ordered list of applied gift cards
    private LinearLayout giftCardList;

    // Selectors for the stored addresses of the logged-in user
    private AddressSelectorView shippingAddressSelector;
    /**
     * Holds the same saved addresses as the shipping selector. Its value is read by validation,
     * order submission, order preview, the pickup contact helpers and onPause.
     */
    private AddressSelectorView billingAddressSelector;
    /**
     * Its visibility also marks whether the cart needs a shipping method at all. When it is
     * hidden, validateCheckout does not require a method and refreshTotals shows zero shipping.
     */
    private ShippingMethodSelectorView shippingMethodSelector;
    private PaymentOptionSelectorView paymentOptionSelector;
    private AddressView storeAddressView;
    private View shippingMethodArea;
    /**
     * setupPaymentOptions shows one of these two payment containers, chosen by whether cash on
     * delivery is enabled in the mobile config.
     */
    private View paymentContainerNoCod;
    private View paymentContainerWithCod;
    /**
     * Shows the chosen pay-on-delivery option label. For credit card it shows the card option
     * label, or that label plus the chosen card's last four digits and type.
     */
    private TextView codDetailsText;
    private TextView codDisclaimerText;
    /**
     * Shown only when the config enables the delivery date picker. datePickerDetails then shows
     * the chosen slot or the default warning text.
     */
    private View datePickerContainer;
    private TextView datePickerDetails;

    /**
     * First coupon error from the latest cart response. While it is non-empty, the discounts row
     * stays visible even for a zero discount, with a warning icon that opens the message.
     */
    private String couponErrorMessage;


    /**
     * Supplies the preferred address for selectDefaultAddress and performs address deletion for
     * deleteAddress.
     */
    @Inject
    com.calvafen.mobile.consumer.v2.address.AddressManager addressFacade;

    /**
     * Hidden when a pay-on-delivery type is chosen. While it is hidden, validateCheckout does not
     * require a billing address.
     */
    @BindView(R.id.billing_address_layout)
    RelativeLayout billingAddressLayout;

    /**
     * Handed to the payment option selector in setupPaymentOptions before the cards are loaded.
     */
    @Inject
    @Named("BRAINTREE_PLACEORDER_KEY")
    com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory braintreeEncryptionWrapper;

    /**
     * Sends the chosen shipping method, with the current gift card figures, to the server when the
     * config enables cart preparation.
     */
    @Inject
    com.calvafen.mobile.consumer.v2.shipping.ShippingMethodService checkoutRepo;

    /**
     * Shown only when giftWrapTotal is non-zero.
     */
    @BindView(R.id.gift_wrap_total_container)
    View giftWrapContainer;

    @BindView(R.id.giftwrap_total)
    TextView giftWrapTextview;

    /**
     * Server cart id, taken from each cart response or reloaded from ShoppingCart after reward
     * selection. While it is null, validateCheckout starts prepareOrder instead of passing, and
     * gift card changes are not sent.
     */
    private String cartId;
    /**
     * Order number from the latest cart response, or from a cart saved in CheckoutManager. It is
     * passed to CheckoutManager.submitCardOrder.
     */
    private String orderNumber;

    /**
     * Gift card figures from cart or shipping-method responses. Each shipping-method request sends
     * both of them as doubles, using zero when a figure is null.
     */
    private BigDecimal giftCardRemainingTotal;
    /**
     * Part of getDiscountTotal. It is stored negated when a shipping reply reports a positive
     * applied total for the chosen method.
     */
    private BigDecimal giftCardAppliedTotal;

    /**
     * Shows the plural count of applied dollar rewards, but only when at least one is applied and
     * showAppliedRewards is set.
     */
    @BindView(R.id.number_rewards_text)
    TextView numberRewardsTextView;

    // Subtotal returned from the server with the latest cart response
    private BigDecimal subtotal;

    private CardView rewardInlineCard;

    // Tax from the cart response, used when the selected shipping method has no tax
    private BigDecimal defaultTax;

    /**
     * The gift card and reward cards are shown or hidden by setupGiftCards and setupRewards, based
     * on config and loyalty data.
     */
    private CardView giftCardView;
    private CardView rewardCardView;
    /**
     * Tag of the latest CheckoutManager request. onPause cancels it in the request queue, so a
     * reply cannot arrive while the screen is paused.
     */
    private String pendingRequest = null;

    /**
     * Source of the saved payment cards. It also performs card deletion.
     */
    @Inject
    com.calvafen.mobile.consumer.v2.cards.CardRepository paymentFacade;

    @BindView(R.id.rewards_detail_container)
    View rewardsDetailContainer;

    /**
     * Hidden in non-inline reward mode when the layout gave it no text.
     */
    @BindView(R.id.rewards_disclaimer_text)
    TextView rewardsDisclaimerTextView;

    /**
     * Cart currency, taken from the first product. refreshTotals formats every price row with it.
     */
    private Currency currency;

    /**
     * Resource flag that allows refreshTotals to show the count and total of applied dollar
     * rewards.
     */
    @BindBool(R.bool.showAppliedRewards)
    boolean showAppliedRewards;

    @BindView(R.id.total_rewards_text)
    TextView totalRewardsTextView;

    /**
     * Rows of the totals block, all filled by refreshTotals. The gift and rewards sections are
     * hidden when their value is zero or absent.
     */
    private TextView rewardsTotalText, giftCardTotalText, grandTotalText;

    private View giftSection, rewardsSection;

    /**
     * Reward amount applied to the cart. getGrandTotal counts it as a deduction, and the rewards
     * row shows it negated. It starts at zero so totals can be computed before any response.
     */
    private BigDecimal rewardsApplied = BigDecimal.ZERO;
    /**
     * Added to the grand total. applyCartResponse replaces it only when the response carries a
     * gift wrap total, so an earlier value survives responses without one.
     */
    private BigDecimal giftWrapTotal = BigDecimal.ZERO;

    /**
     * Cart discount. When absent, the discounts row is hidden. When present but zero, the row is
     * also hidden unless a coupon error message exists.
     */
    private Optional<BigDecimal> discountAmount = Optional.absent();

    /**
     * Once true, previewOrderIfReady does nothing. It is set from preview replies, from shipping
     * replies whose method has tax, and from cart responses without methods. It is cleared on
     * return from reward selection.
     */
    private boolean taxCalculated = false;

    // Rewards Info
    Optional<LoyaltyProfileModel> loyaltyProfile = CalvaFenApplication.getInstance().getLoyaltyProfile();

    /**
     * Null until the payment type dialog answers. placeOrder treats null the same as credit card,
     * but validateCheckout rejects null when cash on delivery is enabled.
     */
    private PaymentTypeDialogFragment.PaymentType selectedPaymentType = null;
    /**
     * Chosen delivery date and time slot, or null. It is sent with the card order.
     */
    private DeliverySlotModel deliverySlot = null;

    /**
     * Address of the chosen pickup store, used instead of the shipping selector whenever
     * ShoppingCart.storePickupMode is true. It is set only after prepareOrder gets a successful
     * reply for the store address.
     */
    private Optional<CustomerAddressModel> pickupAddress = Optional.absent();
    /**
     * Store returned by the store picker. Together with pickupAddress, it decides whether
     * showStorePickup shows the store address or the placeholder.
     */
    private StoreModel selectedStore = null;

    /**
     * True only while promptContactInfo re-runs placeOrder, so that the nested validateCheckout
     * does not open the contact dialog again.
     */
    private boolean skipContactPrompt = false;

    /**
     * Injection runs before super.onCreate. A missing session or an empty cart finishes the
     * activity before any layout or view field is set, which is why onPause checks
     * paymentOptionSelector for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inject dependencies
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        // Ensure user is logged in before checking out
        if (!SessionCache.hasValidSession()) {
            Toaster.showToastResource(R.string.ui_login_must_login_err);
            finish();
            return;
        }

        // Cart must not be empty for checkout
        if (ShoppingCart.getProducts().isEmpty()) {
            logger.warn("Got to PlaceOrderActivity without items in the cart");
            finish();
            return;
        }

        cartItems = ShoppingCart.getProducts();

        // Index zero is valid because of the empty-cart check above.
        currency = cartItems.get(0).getCurrency();

        setContentView(R.layout.activity_checkout_place_order);

        // Inject views into ButterKnife fields
        ButterKnife.bind(this);

        orderListContainer = (LinearLayout) findViewById(R.id.order_list);
        giftCardList = (LinearLayout) findViewById(R.id.gift_card_list);
        giftCardTotalText = (TextView) findViewById(R.id.gift_card_total);
        giftSection = findViewById(R.id.gift_section);
        giftCardView = (CardView) findViewById(R.id.gift_card_view);

        rewardsSection = findViewById(R.id.rewards_section);
        rewardsTotalText = (TextView) findViewById(R.id.rewards_total);
        rewardCardView = (CardView) findViewById(R.id.reward_card_view);
        rewardInlineCard = (CardView) findViewById(R.id.reward_card_inline_view);

        paymentOptionSelector = (PaymentOptionSelectorView) findViewById(R.id.payment_options_selector);
        paymentContainerNoCod = findViewById(R.id.payment_option_container_no_cod);
        paymentContainerWithCod = findViewById(R.id.payment_option_container_with_cod);
        codDetailsText = (TextView) findViewById(R.id.payment_method_cod_details);
        codDisclaimerText = (TextView) findViewById(R.id.cod_disclaimer);
        datePickerContainer = findViewById(R.id.checkout_date_picker);
        datePickerDetails = (TextView) findViewById(R.id.checkout_date_picker_details);
        shippingMethodArea = findViewById(R.id.shipping_method_clickable_area);
        grandTotalText = (TextView) findViewById(R.id.grand_total);

        // Setup views
        refreshProductList();
        setupShippingMethods();
        setupPaymentOptions();
        setupShippingOptions();
        setupBillingAddress();
        setupGiftCards();
        setupRewards();
        setupDatePicker();

        ((Button) findViewById(R.id.checkout_button)).setOnClickListener(v -> placeOrder());

        // A cart response already cached in ShoppingCart fills totals and shipping methods right
        // away, without a server call.
        if (ShoppingCart.getCartResponse() != null) {
            applyCartResponse(ShoppingCart.getCartResponse());
        }
    }

    /**
     * Blanks the CVC held on the selected card, but only when the config asks for the CVV on every
     * order. It does nothing when no card is selected.
     */
    private void clearSelectedCardCvc() {
        Optional<CustomerCardModel> selectedPayment= paymentOptionSelector.getSelectedPaymentCard();
        if (getMobileConfig().isCvvPromptAlways() && selectedPayment != null && selectedPayment.isPresent()) {
            selectedPayment.get().setCvc("");
        }
    }

    /**
     * On going back, clears any CVC codes entered and tracks the cancelled checkout.
     */
    @Override
    public void onBackPressed() {
        clearSelectedCardCvc();
        // Raw map of analytics properties describing the cart-to-checkout page. It is sent with
        // the cancel event before the normal back handling finishes the screen.
        Map speedBumpDict = new HashMap();
        speedBumpDict.put(AnalyticsParam.CATEGORY_PROP1, "Checkout");
        speedBumpDict.put(AnalyticsParam.CATEGORY_PROP2, "Checkout");
        speedBumpDict.put(AnalyticsParam.CATEGORY_PROP3, "Checkout");
        speedBumpDict.put(AnalyticsParam.PREV_PAGEVIEW_PROP, "Cart");
        speedBumpDict.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "Checkout");

        CalvaFenApplication.getInstance()
                .getAdobeAnalytics().trackEventWithParams(new TrackingEvent("CHECKOUT", EventType.NAVIGATION,
                AnalyticsEvent.CANCEL_CHECKOUT, null , 0), speedBumpDict);
        super.onBackPressed();
    }

    /**
     * Exit used after a placed order or a GO_TO_CART error. Unlike back navigation, it sends no
     * cancel event.
     */
    private void exitCheckout() {
        clearSelectedCardCvc();
        finish();
    }

    /**
     * Show in the view the list of payment options available to the user, and allow the user
     * to choose one.
     */
    private void setupPaymentOptions() {

        // With cash on delivery enabled, tapping the container opens the payment type dialog with
        // the current type preselected. The choice comes back through onPaymentTypeSelected.
        if (getMobileConfig().isCodEnabled()) {
            paymentContainerNoCod.setVisibility(View.GONE);
            paymentContainerWithCod.setVisibility(View.VISIBLE);
            paymentContainerWithCod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentTypeDialogFragment.newInstance(selectedPaymentType).show(getSupportFragmentManager(), null);
                }
            });

            // The disclaimer row is made visible only for a non-empty config text; otherwise its
            // layout visibility is kept.
            String codDisclaimer = getMobileConfig().getCodDisclaimer();
            if (codDisclaimer != null && !codDisclaimer.isEmpty()) {
                codDisclaimerText.setText(codDisclaimer);
                codDisclaimerText.setVisibility(View.VISIBLE);
            }
        }
        else {
            paymentContainerNoCod.setVisibility(View.VISIBLE);
            paymentContainerWithCod.setVisibility(View.GONE);
        }

        // Set the braintree encryption wrapper
        paymentOptionSelector.setBraintreeEncryptionWrapper(braintreeEncryptionWrapper);

        // Show the possible payment options to the user
        paymentOptionSelector.setPaymentCards(paymentFacade.getCards());
        paymentOptionSelector.setOnPaymentOptionClickedListener(new PaymentOptionSelectorView.PaymentOptionListener() {
            @Override
            public void onCardSelected(CustomerCardModel selectedCard) {
                // Finds the chosen card again in the repository list using equals. If found and
                // the type is credit card, the details text becomes the option label, last four
                // digits and type: label L, digits 1234 and type T give " L (#-1234 T)".
                List<CustomerCardModel> cards = paymentFacade.getCards();
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).equals(selectedCard)) {
                        // Found the selected card; show the details of it in the checkout view
                        if(selectedPaymentType == PaymentTypeDialogFragment.PaymentType.CREDIT_CARD){
                            String cardDetails = String.format(" %s (#-%s %s)", getString(R.string.cod_dialog_option_3), selectedCard.getCardNumberLastFour(), selectedCard.getType());
                            codDetailsText.setText(cardDetails);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onAddCardSelected() {
                openManageCards();
            }
        });

        // Auto-select a card if possible
        if (getMobileConfig().hasCvv() || paymentFacade.getCards().isEmpty()) {
            // Don't automatically select a payment option when the config requires
            // selecting the card each time, or when there are no cards
        }
        else {
            // When CheckoutManager holds a cart, or holds no saved card, the first card is
            // selected. Otherwise the saved card is reselected through setSelectedPaymentCardById.
            if ((CheckoutManager.getCart().isPresent()) || !CheckoutManager.getPaymentCard().isPresent()) {
                // No previous state for selected card; default to first one in list
                paymentOptionSelector.setSelectedPaymentCardByIndex(0);
            }
            else {
                // Retain previously-selected payment card
                CustomerCardModel selectedCard = CheckoutManager.getPaymentCard().get();
                paymentOptionSelector.setSelectedPaymentCardById(selectedCard);
            }
        }

        // The outer container forwards taps to the selector, so a tap anywhere on the row opens
        // it.
        findViewById(R.id.payment_option_container_no_cod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentOptionSelector.performClick();
            }
        });
    }

    /**
     * Fills the billing selector and, when the account has addresses, picks a restored, preferred
     * or first one. The selection listener ignores picks, because the value is read from the
     * selector when needed. It only routes "add address" to the address screen with request code
     * 4.
     */
    private void setupBillingAddress() {
        // Show the possible billing addresses options to the user
        billingAddressSelector = (AddressSelectorView) findViewById(R.id.billing_address_selector);
        billingAddressSelector.setAddresses(getSavedAddresses());
        // LoginHelper's address list, not the list just given to the selector, decides whether a
        // default is selected.
        if (!LoginHelper.getAddresses().isEmpty()) {
            if ((CheckoutManager.getCart().isPresent()) || !CheckoutManager.getBillingAddress().isPresent()) {
                // No previous state for selected address; default to the preferred or first one in list
                selectDefaultAddress(billingAddressSelector);
            } else {
                // Retain previously-selected billing address
                billingAddressSelector.setSelectedAddressById(CheckoutManager.getBillingAddress().get().getAddressId());
            }

            // Carries over the order number of a cart saved in CheckoutManager.
            if (CheckoutManager.getCart().isPresent()) {
                orderNumber = CheckoutManager.getCart().get().getOrderNo();
            }
        }

        billingAddressSelector.setOnAddressSelectorEntryClickedListener(new AddressSelectorView.AddressSelectionListener() {

            @Override
            public void onAddressSelected(CustomerAddressModel selectedAddress, boolean requestedDelete) {
            }

            @Override
            public void onAddAddress() {
                // Launch add address screen
                openManageBillingAddresses();
            }
        });


        findViewById(R.id.billing_address_clickable_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingAddressSelector.performClick();
            }
        });
    }

    /**
     * The screen starts in home delivery mode. With ship-to-store enabled, each radio switch first
     * clears the shipping methods, so no method listed for the previous address stays selectable.
     */
    private void setupShippingOptions() {
        setupShippingAddressSelector();
        if (getMobileConfig().hasShipStore()) {
            findViewById(R.id.store_clickable_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStorePicker();
                }
            });

            RadioButton home = (RadioButton) findViewById(R.id.cb_home);
            RadioButton store = (RadioButton) findViewById(R.id.cb_store);

            home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        shippingMethodSelector.setShippingMethods(null);
                        setupShippingAddressSelector();
                    }
                }
            });

            store.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        shippingMethodSelector.setShippingMethods(null);
                        showStorePickup(true);
                    }
                }
            });
        } else {
            // Without ship-to-store, the whole mode area is hidden and the screen stays in home
            // delivery mode.
            findViewById(R.id.ship_to_store_area).setVisibility(View.GONE);
        }
    }

    /**
     * Switches to store pickup mode and shows the chosen store's address, or a placeholder when no
     * store is known yet. With replaceAddress true and a store known, the pickup address is sent
     * again through selectShippingAddress. prepareOrder's handlers pass false so they do not start
     * another request.
     */
    private void showStorePickup(final boolean replaceAddress) {
        // storePickupMode decides whether pickupAddress or the
        // shipping selector is the current address.
        ShoppingCart.storePickupMode = true;

        findViewById(R.id.store_clickable_area).setVisibility(View.VISIBLE);
        findViewById(R.id.shipping_address_clickable_area).setVisibility(View.GONE);
        storeAddressView = (AddressView) findViewById(R.id.store_address);

        final View storeAddressPlaceholder = findViewById(R.id.store_address_placeholder);

        // storePickupMode was set just above, so the result depends on selectedStore and
        // pickupAddress. The store picker result and a prepareOrder success fill these.
        if (ShoppingCart.storePickupMode && selectedStore != null && pickupAddress != null && pickupAddress.isPresent()) {
            storeAddressView.setAddress(pickupAddress.get());
            storeAddressPlaceholder.setVisibility(View.GONE);
            storeAddressView.setVisibility(View.VISIBLE);

            if (replaceAddress) {
                selectShippingAddress(new AddressWrapper(pickupAddress.get()));
            }
        } else {
            storeAddressView.setVisibility(View.GONE);
            storeAddressPlaceholder.setVisibility(View.VISIBLE);
            // With no store there are no methods, so refreshTotals shows the no-data label for
            // shipping and grand total while the selector is visible.
            shippingMethodSelector.setShippingMethods(null);

            refreshTotals();
        }
    }

    /**
     * Switches to home delivery mode and refills the shipping selector. It runs at start and each
     * time the home radio is checked, rebinding the listener and reloading addresses each time.
     */
    private void setupShippingAddressSelector() {
        ShoppingCart.storePickupMode = false;
        findViewById(R.id.shipping_address_clickable_area).setVisibility(View.VISIBLE);
        findViewById(R.id.store_clickable_area).setVisibility(View.GONE);

        // Show the possible shipping addresses options to the user
        shippingAddressSelector = (AddressSelectorView) findViewById(R.id.shipping_address_selector);

        // Set listeners before adding anything
        shippingAddressSelector.setOnAddressSelectorEntryClickedListener(new AddressSelectorView.AddressSelectionListener() {
            @Override
            public void onAddressSelected(CustomerAddressModel selectedAddress, boolean requestedDelete) {
                if (requestedDelete) {
                    // Update the cart with the selected address
                    selectShippingAddress(new AddressWrapper(selectedAddress));
                }
            }

            @Override
            public void onAddAddress() {
                // Launch add address screen
                openManageAddresses();
            }
        });

        shippingAddressSelector.setAddresses(getSavedAddresses());

        shippingAddressSelector.enableShippingMode();

        if (!LoginHelper.getAddresses().isEmpty()) {
            // The selection is posted to the selector's message queue, so it runs after the
            // current UI work, once the selector holds its addresses.
            shippingAddressSelector.post(new Runnable() {
                @Override
                public void run() {
                    // A saved shipping address is restored only when CheckoutManager holds no
                    // cart. A null or empty saved id falls back to the preferred or first address.
                    if (!CheckoutManager.getCart().isPresent() && CheckoutManager.getShippingAddress().isPresent()) {
                        // Retain previously-selected shipping address
                        String addressId  = CheckoutManager.getShippingAddress().get().getAddressId();
                        if (addressId == null || addressId.isEmpty()){
                            selectDefaultAddress(shippingAddressSelector);
                        }
                        else {
                            shippingAddressSelector.setSelectedAddressById(addressId);
                        }
                    } else {
                        // No previous state for selected address; default to the preferred or first one in list
                        selectDefaultAddress(shippingAddressSelector);
                    }
                }
            });
        }

        // Forwards taps on the whole row to the selector.
        findViewById(R.id.shipping_address_clickable_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shippingAddressSelector.performClick();
            }
        });
    }

    /**
     * Selects the facade's preferred address by id, or the first entry when there is none. Callers
     * invoke it only when LoginHelper reports at least one address, so index zero is expected to
     * exist.
     */
    private void selectDefaultAddress(AddressSelectorView selectorView) {
        CustomerAddressModel defaultAddress = addressFacade.getPreferredAddress();
        if (defaultAddress != null){
            selectorView.setSelectedAddressById(defaultAddress.getAddressId());
        }
        else {
            selectorView.setSelectedAddressByIndex(0);
        }
    }

    /**
     * Counts store-valid items and virtual gift cards, and returns true when the two tallies add
     * up to the item count. For example, three items with two store-valid and one virtual give 2 +
     * 1 == 3, so true. A null cartItems returns false.
     */
    private boolean isStoreOrVirtualOnly() {
        if (cartItems != null) {
            int storeItems = 0;
            int virtualItems = 0;

            for (Product2 product: cartItems) {
                if (product.isStoreValid()) {
                    storeItems++;
                }

                // isVirtualGiftCard returns a Boolean that may be null; null counts as not
                // virtual.
                if (product.isVirtualGiftCard() != null && product.isVirtualGiftCard()) {
                    virtualItems++;
                }
            }

            if (storeItems + virtualItems == cartItems.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the whole shipping method block for store-only or virtual-only carts. validateCheckout
     * and refreshTotals read that hidden state: no method is required, and shipping shows as zero.
     */
    private void setupShippingMethods() {
        boolean showMethods = !this.isStoreOrVirtualOnly();

        shippingMethodSelector = (ShippingMethodSelectorView) findViewById(R.id.shipping_methods_selector);

        if (!showMethods) {
            findViewById(R.id.shipping_container).setVisibility(View.GONE);
            shippingMethodSelector.setVisibility(View.GONE);
            shippingMethodArea.setVisibility(View.GONE);
        }

        shippingMethodArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shippingMethodSelector.performClick();
            }
        });
    }

    /**
     * A tap opens a dialog built from the config's delivery dates and times, and the choice
     * returns through onDateTimeSelected.
     */
    private void setupDatePicker() {
        if (getMobileConfig().isDeliveryDatePickerEnabled()) {
            datePickerContainer.setVisibility(View.VISIBLE);
            datePickerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeliveryDateTimeDialog.newInstance(getMobileConfig().getDeliveryDates(),
                            getMobileConfig().getDeliveryTimes()).show(getSupportFragmentManager(), null);
                }
            });
        } else {
            datePickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Two modes are supported. Inline mode shows a checkbox that applies all rewards on the server
     * at once. Otherwise, dollar-value rewards get a card that opens reward selection, whose
     * result is read back in onActivityResult with request code 6.
     */
    private void setupRewards() {
        if (getMobileConfig().isRewardsInlineEnabled()) {
            rewardCardView.setVisibility(View.GONE);
            rewardInlineCard.setVisibility(View.GONE);

            // The inline card appears only when the loyalty profile read when the activity was
            // built has at least one reward.
            if (loyaltyProfile != null && loyaltyProfile.isPresent() && loyaltyProfile.get().getRewardsList().size() > 0) {
                rewardInlineCard.setVisibility(View.VISIBLE);
                CheckBox rewardCheckbox = (CheckBox) findViewById(R.id.reward_inline_checkbox);
                TextView rewardInlineText = (TextView) findViewById(R.id.reward_inline_text);

                // Sums each reward's amount as a float (5 and 10 give 15) and shows it after the
                // apply label. It is formatted with the application currency, not the cart
                // currency.
                float totalAmount = 0;
                if (CalvaFenApplication.getInstance().getLoyaltyProfile() != null && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
                    for (LoyaltyRewardsModel rewardsModel : CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardsList()) {
                        totalAmount += rewardsModel.getAmount();
                    }
                }
                rewardInlineText.setText(getString(R.string.apply_my_rewards) + " " + CurrencyFormatter.formatPriceWithMode(new BigDecimal(totalAmount), CalvaFenApplication.getInstance().getCurrency((JSONObject) null), PriceDecimalMode.ALWAYS_SHOW));
                rewardCheckbox.setChecked(ShoppingCart.rewardsSelected);
                rewardCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag and accountDataChanged are set before the server call. The
                        // returned cart then refreshes the shipping methods and, through
                        // applyCartResponse, the products and totals.
                        ShoppingCart.rewardsSelected = isChecked;
                        CalvaFenApplication.getInstance().accountDataChanged = true;
                        CheckoutManager.applyRewards(PlaceOrderActivity.this, null, false, null, new CartCallback() {
                            @Override
                            public void onCartLoaded(CartResponse cartResponse) {
                                updateShippingMethods(cartResponse);
                                applyCartResponse(cartResponse);
                            }
                        });
                    }
                });
            }
        } else {
            // Hides the disclaimer row when the layout gave it no text.
            if (TextUtils.isEmpty(rewardsDisclaimerTextView.getText())) {
                rewardsDisclaimerTextView.setVisibility(View.GONE);
            }
            rewardCardView.setVisibility(View.GONE);
            rewardInlineCard.setVisibility(View.GONE);
            // The tappable reward card appears only for profiles with rewards whose redemption
            // type is DOLLAR_VALUE.
            if (loyaltyProfile != null && loyaltyProfile.isPresent() && loyaltyProfile.get().getRewardsList().size() > 0 && loyaltyProfile.get().getRewardRedemptionType().equals("DOLLAR_VALUE")) {
                rewardCardView.setVisibility(View.VISIBLE);
                rewardCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalvaFenApplication.getInstance().accountDataChanged = true;
                        Optional<CustomerAddressModel> address;
                        // Before leaving for reward selection, the current pickup or shipping
                        // address is stored on ShoppingCart.
                        if (ShoppingCart.storePickupMode) {
                            address = pickupAddress;
                        } else {
                            address = shippingAddressSelector.getSelectedAddress();
                        }

                        if (address.isPresent()) {
                            ShoppingCart.setShippingAddress(new AddressWrapper(address.get()));
                        }

                        Intent intent = new Intent(getBaseContext(), RewardSelectionActivity.class);
                        startActivityForResult(intent, 6);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the gift card list from ShoppingCart: one applied row per card, then a blank entry
     * row at the bottom. It runs at start and after each gift card update, so the rows follow
     * ShoppingCart's list.
     */
    private void setupGiftCards() {
        if (!MobileConfigManager.getInstance().getConfig().hasGiftCard()) {
            giftCardView.setVisibility(View.GONE);
        } else {
            giftCardView.setVisibility(View.VISIBLE);
            giftCardList.removeAllViews();

            for (final GiftCard giftCard : ShoppingCart.getGiftCards()) {
                final View cardView = createAppliedGiftCardView(giftCard);
                // A card whose balance equals zero is dropped from the cart with a toast instead
                // of getting a row; compareTo makes 0.00 count as zero. A null balance still gets
                // a row.
                if (giftCard.getBalance() != null && BigDecimal.ZERO.compareTo(giftCard.getBalance()) == 0) {
                    ShoppingCart.removeGiftCard(giftCard);
                    Toast.makeText(this, R.string.gift_card_contains_no_balance, Toast.LENGTH_SHORT).show();
                    continue;
                } else {
                    giftCardList.addView(cardView);
                }
            }
            final View giftCardEntry = createGiftCardEntryView();
            giftCardList.addView(giftCardEntry);
        }
    }

    /**
     * Inflates a row for entering a new gift card number and PIN, styled by the config styler. The
     * PIN field is hidden when the config says so.
     */
    private View createGiftCardEntryView() {

        final ViewGroup giftCardEntry = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_gift_card, null);
        MobileConfigManager.getInstance().getStyler().styleViews(giftCardEntry);
        final EditText giftCardNumber = (EditText) giftCardEntry.findViewById(R.id.et_gift_code);
        final EditText giftCardPin = (EditText) giftCardEntry.findViewById(R.id.et_gift_pin);
        if(getMobileConfig().isGiftPinHidden()) {
           giftCardPin.setVisibility(View.GONE);
        }

        giftCardEntry.findViewById(R.id.btn_apply_gift_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failure toasts: empty number,
                // missing PIN when the config requires one, then a number already in ShoppingCart.
                if (giftCardNumber.getText() == null || giftCardNumber.getText().toString().isEmpty()) {
                    Toaster.showToastMessage(getResources().getString(R.string.ui_checkout_gift_number_empty));
                } else if (getMobileConfig().isPinRequired() && (giftCardPin.getText() == null || giftCardPin.getText().toString().isEmpty())) {
                    Toaster.showToastMessage(getResources().getString(R.string.ui_checkout_gift_pin_empty));
                }else if (ShoppingCart.findGiftCard(giftCardNumber.getText().toString()) != null) {
                    Toaster.showToastMessage(getResources().getString(R.string.ui_checkout_gift_duplicate));
                } else {
                    // On success, the keyboard is hidden, a card with the trimmed number and PIN
                    // is added to ShoppingCart, and applyGiftCard sends it to the server.
                    InputMethodManager imm = (InputMethodManager) getSystemService(PlaceOrderActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(giftCardEntry.getWindowToken(), 0);
                    GiftCard gCard = new GiftCard();
                    gCard.setCardNum(giftCardNumber.getText().toString().trim());
                    if (giftCardPin.getText() != null) {
                        gCard.setCardPin(giftCardPin.getText().toString().trim());
                    } else {
                        gCard.setCardNum("");
                    }
                    ShoppingCart.addGiftCard(gCard);
                    applyGiftCard(giftCardEntry, gCard);
                }
            }
        });

        return giftCardEntry;
    }

    /**
     * Sends the cart with the new card, then turns this entry row into an applied row and appends
     * a fresh entry row. The row changes before the server answers. On failure,
     * applyGiftCardToCart removes the card and setupGiftCards rebuilds the list.
     */
    private void applyGiftCard(final View cardEntry, GiftCard card) {
        refreshCartWithGiftCard(card);
        bindGiftCardView(cardEntry, card, true);
    }

    /**
     * Turns a row into its applied form: the balance in the application currency when known, the
     * card number, and a discard button. addNewEntryView is true only for a freshly applied entry
     * row. Rows rebuilt by setupGiftCards pass false, because that method adds its own entry row.
     */
    private void bindGiftCardView(final View cardEntry, final GiftCard giftCard, boolean addNewEntryView) {
        if (giftCard.getBalance() != null) {
            BigDecimal balance = giftCard.getBalance();
            String formattedString = CurrencyFormatter.formatPrice(balance, Currency.getInstance(CalvaFenApplication.getCurrencyCode()));
            ((TextView) cardEntry.findViewById(R.id.tv_gift_balance)).setText(formattedString);
        } else {
            cardEntry.findViewById(R.id.tv_gift_balance).setVisibility(View.GONE);
        }
        ((TextView) cardEntry.findViewById(R.id.tv_gift_num)).setText(giftCard.getCardNum());
        cardEntry.findViewById(R.id.gift_applied_frame).setVisibility(View.VISIBLE);
        cardEntry.findViewById(R.id.gift_frame).setVisibility(View.GONE);

        if (addNewEntryView) {
            View gcEntry = createGiftCardEntryView();
            ViewUtils.setBottomMargin(gcEntry, this);
            giftCardList.addView(gcEntry);
        }

        // Discarding removes the card from ShoppingCart, resends the cart and hides the row. When
        // the update runs, its callbacks rebuild the list with setupGiftCards.
        cardEntry.findViewById(R.id.btn_discard_gift).setOnClickListener(v -> {
            ShoppingCart.removeGiftCard(giftCard);
            refreshCartWithGiftCard(giftCard);
            cardEntry.setVisibility(View.GONE);
        });
    }

    /**
     * Builds an applied row for a card already in the cart, without adding an entry row.
     */
    private View createAppliedGiftCardView(GiftCard giftCard) {
        ViewGroup cardEntry = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_gift_card, null);
        bindGiftCardView(cardEntry, giftCard, false);
        return cardEntry;
    }

    /**
     * Gets a list of saved addresses for the logged in user
     *
     * @return the list containing saved addresses; empty if none are saved
     */
    private List<CustomerAddressModel> getSavedAddresses() {
        // Unwraps the application's AddressWrapper list into a new list on each call, in the same
        // order, so the last element is the newest address that onActivityResult selects.
        List<CustomerAddressModel> addressList = new LinkedList<>();
        List<AddressWrapper> wrapperList = CalvaFenApplication.getInstance().getAddresses();
        for (AddressWrapper address : wrapperList) {
            addressList.add(address.getModel());
        }
        return addressList;
    }

    /**
     * Stores the selected shipping address on ShoppingCart, then opens card management with
     * request code 2. On return, onActivityResult reloads the cards and addresses.
     */
    private void openManageCards() {
        Optional<CustomerAddressModel> currentAddress = shippingAddressSelector.getSelectedAddress();
        if (currentAddress.isPresent()) {
            ShoppingCart.setShippingAddress(new AddressWrapper(currentAddress.get()));
        }

        Intent addIntent = ManageCardsActivity.newAddIntent(this);
        startActivityForResult(addIntent, 2);
    }

    /**
     * Every address choice goes through prepareOrder, which sends it to the server and redraws the
     * cart when the reply arrives.
     */
    private void selectShippingAddress(AddressWrapper wrapper) {

        logger.debug("Saved shipping address clicked");
        // Update the cart with the selected address
        prepareOrder(wrapper);
    }

    /**
     * Updates the cart on the server with the current gift cards
     *
     * @param appliedGiftCard the gift card that was applied or removed
     */
    private void refreshCartWithGiftCard(final GiftCard appliedGiftCard) {
        // Gift card changes need a server cart. While cartId is null, the change stays only in
        // ShoppingCart and a warning is logged. The coupon argument is null because only a gift
        // card changed.
        if (cartId == null) {
            logger.warn("Quote ID is null, but user clicked on promo code changed");
        } else {
            applyGiftCardToCart(cartId, null, appliedGiftCard);
        }
    }

    /**
     * Request code 3 makes onActivityResult reload both selectors and select the newest address
     * for shipping.
     */
    private void openManageAddresses() {
        final Intent addIntent = ManageAddressesActivity.newAddIntent(this);
        startActivityForResult(addIntent, 3);
    }

    /**
     * Fills ShoppingCart's pickup contact fields before opening the store picker with request code
     * 5. Names come from earlier pickup values, the billing address or the account; email from the
     * account; phone from the billing address or the account.
     */
    private void openStorePicker() {
        ShoppingCart.pickupFirstName = getBillingFirstName();
        ShoppingCart.pickupLastName = getBillingLastName();
        ShoppingCart.pickupEmail = getBillingEmail();
        ShoppingCart.pickupPhone = getBillingPhone();

        final Intent addIntent = StoresActivity.createSelectIntent(this);
        startActivityForResult(addIntent, 5);

    }

    /**
     * Request code 4 makes onActivityResult select the newest address for billing.
     */
    private void openManageBillingAddresses() {
        final Intent addIntent = ManageAddressesActivity.newAddIntent(this);
        startActivityForResult(addIntent, 4);
    }

    /**
     * Validates the checkout and submits the order with the selected payment
     */
    private void placeOrder() {
        logger.debug("Place order clicked");
        // Pickup phone and email are copied from the billing address and account first, because
        // validateCheckout checks them for zero-total pickup orders.
        saveContactInfo();

        if (validateCheckout(true)){
            // Get the selected address, shipping method, and payment card
            Optional<CustomerAddressModel> currentAddress = billingAddressSelector.getSelectedAddress();
            Optional<CustomerCardModel> currentCard = paymentOptionSelector.getSelectedPaymentCard();

            // Outside cash-on-delivery mode, a missing card is accepted only when the total is
            // zero.
            if (!getMobileConfig().isCodEnabled() && !currentCard.isPresent() && !isOrderTotalZero()) {
                Toaster.showToastResource(R.string.ui_misc_generic_err);
            } else if (selectedPaymentType == null || selectedPaymentType == PaymentTypeDialogFragment.PaymentType.CREDIT_CARD) {
                // A card with a payment id, or any zero-total order even without a card, is sent
                // as STORED_CARD. A card without a payment id goes as ENTERED_CARD.
                if (isOrderTotalZero() || (currentCard.isPresent() && currentCard.get().getPaymentId() != null)) {
                    // currentAddress.get() relies on validateCheckout requiring a billing address
                    // while the billing layout is visible; only pay-on-delivery types hide that
                    // layout.
                    submitCardOrder(cartId, getSelectedShippingOption(), PaymentType.STORED_CARD, currentCard, new AddressWrapper(currentAddress.get()));
                } else {
                    submitCardOrder(cartId, getSelectedShippingOption(), PaymentType.ENTERED_CARD, currentCard, new AddressWrapper(currentAddress.get()));
                }
            } else {
                // Pay-on-delivery orders send no card and no billing address.
                submitCardOrder(cartId, getSelectedShippingOption(), PaymentType.PAY_ON_DELIVERY, Optional.<CustomerCardModel>absent(), null);
            }
        }
    }

    /**
     * Reports the order to analytics with the grand total and tax, the shipping price (zero
     * without a selected method), the carrier name and the shipping selector's address. That
     * address is read even in store pickup mode.
     */
    private void trackPurchase(String orderNum, List<Product2> pojoProducts) {

        final BigDecimal zero = BigDecimal.ZERO;
        ShippingMethodWrapper shippingMethod = getSelectedShippingOption();
        BigDecimal shippingCost = (shippingMethod != null) ? shippingMethod.getPrice() : zero;

        String shippingCarrier = null;
        if (getSelectedShippingOption() != null && getSelectedShippingOption().getModel() != null) {
            shippingCarrier = getSelectedShippingOption().getModel().getName();
        }

        CustomerAddressModel address = null;

        if (shippingAddressSelector.getSelectedAddress() != null
                && shippingAddressSelector.getSelectedAddress().isPresent()) {
            address = shippingAddressSelector.getSelectedAddress().get();
        }

        CalvaFenApplication.getInstance().getAdobeAnalytics().trackOrder(pojoProducts,
                orderNum,
                getGrandTotal(),
                getTaxTotal(),
                shippingCost,
                false,
                address,
                shippingCarrier);
    }

    /**
     * Runs only when the config offers order preview and tax is not yet calculated. It validates
     * silently, then submits the current selections through submitOrder, whose reply sets
     * taxCalculated. Validation may still start prepareOrder when there is no cart id yet.
     */
    public void previewOrderIfReady() {
        if (!getMobileConfig().hasPreviewOrder() || taxCalculated) {
            return;
        }

        // Validate the user has filled out the form
        if (validateCheckout(false)){
            Optional<CustomerAddressModel> address = billingAddressSelector.getSelectedAddress();
            Optional<CustomerCardModel> card = paymentOptionSelector.getSelectedPaymentCard();
            PaymentDataModel paymentData = new PaymentDataModel();
            paymentData.setPaymentCard(card.get());
            submitOrder(cartId, getSelectedShippingOption(), paymentData, address.get());
        }
    }

    /**
     * Checks selections in a fixed order and stops at the first failure; a toast appears only when
     * displayError is true. The order is: address; method, if the selector is visible; cart id;
     * billing, if its layout is visible; payment type, when cash on delivery is on.
     * Pay-on-delivery types then pass; anything else needs a card unless the total is zero.
     */
    private boolean validateCheckout(boolean displayError) {
        Optional<CustomerAddressModel> currentAddress;

        if (ShoppingCart.storePickupMode) {
            currentAddress = pickupAddress;
        } else {
            currentAddress = shippingAddressSelector.getSelectedAddress();
        }

        // Validate the user has selected the shipping address, billing address, and shipping method
        if (!currentAddress.isPresent()) {
            if (displayError) {
                Toaster.showToastResource(R.string.ui_checkout_place_order_no_shipping_err);
            }
            return false;
        } else if (shippingMethodSelector.getVisibility() == View.VISIBLE && !shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            if (displayError) {
                Toaster.showToastResource(R.string.ui_checkout_no_shipping_method_err);
            }
            return false;
        } else if (cartId == null) {
            prepareOrder(new AddressWrapper(currentAddress.get()));
            return false;
        } else if (!billingAddressSelector.getSelectedAddress().isPresent() && billingAddressLayout.getVisibility() == View.VISIBLE) {
            if (displayError) {
                Toaster.showToastResource(R.string.ui_checkout_place_order_no_billing_err);
            }
            return false;
        } else if (selectedPaymentType == null && getMobileConfig().isCodEnabled()) {
            if (displayError) {
                Toaster.showToastResource(R.string.cod_warning);
            }
            return false;
        } else if (selectedPaymentType == PaymentTypeDialogFragment.PaymentType.CASH_ON_DELIVERY || selectedPaymentType == PaymentTypeDialogFragment.PaymentType.CC_ON_DELIVERY) {
            return true;
        } else if (!paymentOptionSelector.getSelectedPaymentCard().isPresent() && !isOrderTotalZero()) {
            if (displayError) {
                Toaster.showToastResource(R.string.ui_checkout_place_order_no_payment_err);
            }
            return false;
        } else {

            // A zero-total store pickup needs both an email and a phone. On a call that shows
            // errors, without skipContactPrompt, the dialog asks for them; otherwise the check
            // fails while either is missing.
            if (ShoppingCart.storePickupMode && (!ShoppingCart.pickupEmail.isPresent() || !ShoppingCart.pickupPhone.isPresent()) && isOrderTotalZero()) {
                if (displayError && !skipContactPrompt) {
                    promptContactInfo();
                    return false;
                } else if (!ShoppingCart.pickupEmail.isPresent() || !ShoppingCart.pickupPhone.isPresent()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Copies the billing address phone and the account email into ShoppingCart's pickup fields,
     * each only when non-empty, so earlier values are otherwise kept.
     */
    private void saveContactInfo() {
        Optional<CustomerAddressModel> currentAddress = billingAddressSelector.getSelectedAddress();
        if (currentAddress.isPresent()) {
            CustomerAddressModel address = currentAddress.get();
            if (!TextUtils.isEmpty(address.getPhone())) {
                ShoppingCart.pickupPhone = Optional.fromNullable(address.getPhone());
            }
        }

        // Use the account email when known
        if (!TextUtils.isEmpty(LoginHelper.getEmail())) {
            ShoppingCart.pickupEmail = Optional.fromNullable(LoginHelper.getEmail());
        }
    }

    /**
     * Asks for email and phone in a dialog prefilled from ShoppingCart. Continue requires an email
     * accepted by AppConfig.isValidEmail, then a non-empty phone; each failure shows its own
     * toast, with the email checked first. Cancel only shows the missing-email toast.
     */
    private void promptContactInfo() {

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText email = new EditText(this);
        email.setHint(R.string.ui_account_address_email_label);
        layout.addView(email);

        final EditText phone = new EditText(this);
        phone.setHint(R.string.view_edit_address_phone_label);
        layout.addView(phone);

        if (ShoppingCart.pickupPhone.isPresent()) {
            phone.setText(ShoppingCart.pickupPhone.get());
        }

        if (ShoppingCart.pickupEmail.isPresent()) {
            email.setText(ShoppingCart.pickupEmail.get());
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.ui_customer_info_label)
                .setView(layout)
                .setPositiveButton(R.string.ui_checkout_place_order_continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String emailStr = email.getText().toString();
                        String phoneStr = phone.getText().toString();
                        if (AppConfig.isValidEmail(emailStr)) {
                            ShoppingCart.pickupEmail = Optional.fromNullable(emailStr);

                            if (!phoneStr.isEmpty()) {
                                ShoppingCart.pickupPhone = Optional.fromNullable(phoneStr);

                                if (validateCheckout(false)) {
                                    // The flag is set only around the nested placeOrder call, so
                                    // its validateCheckout does not reopen this dialog, and is
                                    // cleared right after.
                                    skipContactPrompt = true;
                                    placeOrder();
                                    skipContactPrompt = false;
                                }
                            } else {
                                Toast.makeText(PlaceOrderActivity.this, R.string.ui_invalid_number, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(PlaceOrderActivity.this, R.string.ui_invalid_email, Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(PlaceOrderActivity.this, R.string.ui_checkout_no_email_address_err, Toast.LENGTH_LONG).show();
                    }
                }).show();


    }

    /**
     * Gets the selected {@link ShippingMethodWrapper} for purchasing the cart products
     *
     * @return the shipping method currently selected by the user, or {@code null} if not known
     */
    private ShippingMethodWrapper getSelectedShippingOption() {
        // Builds a new ShippingMethodWrapper on every call. It is called several times per
        // refresh, and logs an error each time no method is selected, including while the selector
        // is hidden.
        Optional<com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel> selectedModel = shippingMethodSelector.getSelectedShippingMethod();
        if (!selectedModel.isPresent()) {
            logger.error("No shipping methods available, but selected shipping method requested");
            return null;
        } else {
            return new ShippingMethodWrapper(selectedModel.get());
        }
    }

    /**
     * Handles the results of the address, card, store and reward screens
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 2 card management, 3 shipping address screen, 4 billing address screen, 5
        // store picker, 6 reward selection. Codes 2, 3, 4 and 6 are handled whatever the result
        // code; only 5 needs RESULT_OK, because it reads the returned data.
        if (requestCode == 3) {
            Map speedBumpDict = new HashMap();
            speedBumpDict.put(AnalyticsParam.PREV_PAGEVIEW_PROP, "CART");
            speedBumpDict.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "Checkout");
            CalvaFenApplication.getInstance()
                    .getAdobeAnalytics().trackEventWithParams(new TrackingEvent("Checkout:manage_shipping_address",
                    EventType.NAVIGATION, AnalyticsEvent.ADD_ADDRESS, null ,0), speedBumpDict);
            // Both selectors reload the saved addresses. The newest is taken to be the last entry,
            // so shipping selects index size - 1 after layout, and billing does the same only if
            // nothing is selected.
            shippingAddressSelector.setAddresses(getSavedAddresses());
            billingAddressSelector.setAddresses(getSavedAddresses());
            if (!getSavedAddresses().isEmpty()) {
                shippingAddressSelector.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the newly-added address
                        shippingAddressSelector.setSelectedAddressByIndex(getSavedAddresses().size() - 1);
                    }
                });
            }
            if (!billingAddressSelector.getSelectedAddress().isPresent()) {
                billingAddressSelector.setSelectedAddressByIndex(getSavedAddresses().size() - 1);
            }

        }

        if (requestCode == 5 && resultCode == RESULT_OK) {
            // The store arrives as a JSON string under "storeModel" in the "store" bundle. Gson
            // parses the same string twice: as a StoreModel and as an address.
            Bundle bundle = data.getBundleExtra("store");
            String storeString = bundle.getString("storeModel");

            Gson gson = new Gson();
            selectedStore = gson.fromJson(storeString, StoreModel.class);
            ShoppingCart.store = selectedStore;

            if (selectedStore != null) {
                CustomerAddressModel address = gson.fromJson(storeString, CustomerAddressModel.class);
                // The store name becomes the first name and the last name is blanked, so the
                // address view shows the store. prepareOrder then sets pickupAddress only if the
                // server accepts the address.
                address.setFirstName(selectedStore.getName());
                address.setLastName("");
                storeAddressView.setAddress(address);
                prepareOrder(new AddressWrapper(address));
            } else {
                Toaster.showToastResource(R.string.ui_checkout_store_selection_error);
            }
        }

        if (requestCode == 4) {
            // In pickup mode the shipping selector is left alone, because pickupAddress is the
            // current address.
            if (!ShoppingCart.storePickupMode) {
                shippingAddressSelector.setAddresses(getSavedAddresses());
            }
            billingAddressSelector.setAddresses(getSavedAddresses());
            if (!getSavedAddresses().isEmpty()) {
                billingAddressSelector.setSelectedAddressByIndex(getSavedAddresses().size() - 1);
            }
            // If the shipping selector had no selection, it also takes the newest address once
            // laid out.
            if(!shippingAddressSelector.getSelectedAddress().isPresent()) {
                shippingAddressSelector.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the newly-added address
                        shippingAddressSelector.setSelectedAddressByIndex(getSavedAddresses().size() - 1);
                    }
                });
            }
        }

        if (requestCode == 2) {
            // After card management, cards and addresses reload. The newest card is selected only
            // when the config does not ask for a CVV, and a preview may then run.
            paymentOptionSelector.setPaymentCards(paymentFacade.getCards());

            if (!ShoppingCart.storePickupMode) {
                shippingAddressSelector.setAddresses(getSavedAddresses());
            }
            billingAddressSelector.setAddresses(getSavedAddresses());

            if (!getSavedAddresses().isEmpty()) {
                billingAddressSelector.setSelectedAddressByIndex(getSavedAddresses().size() - 1);
            }

            if (!paymentFacade.getCards().isEmpty()) {
                if (!getMobileConfig().hasCvv()) {
                    paymentOptionSelector.setSelectedPaymentCardByIndex(paymentFacade.getCards().size() - 1);
                    previewOrderIfReady();
                }
            }
        }

        if (requestCode == 6) {
            // Reward selection may have changed the cart. taxCalculated is cleared to allow a new
            // preview, and the cart id, subtotal, methods, discount and rewards are read back from
            // ShoppingCart.
            this.taxCalculated = false;
            if (ShoppingCart.getCartResponse() != null) {
                this.cartId = ShoppingCart.getCartResponse().getCartId();
                this.subtotal = ShoppingCart.getCartResponse().getSubtotal();
                if (!ShoppingCart.getCartResponse().getShippingMethodList().isEmpty()) {
                    updateShippingMethods(ShoppingCart.getCartResponse());
                }
            }

            if (ShoppingCart.getDiscountAmount() != null) {
                this.discountAmount = Optional.of(ShoppingCart.getDiscountAmount());
            }

            this.rewardsApplied = ShoppingCart.getRewardApplied();

            refreshTotals();
        }
    }

    /**
     * Redraws every totals row from the fields and the selected shipping method. It sends nothing
     * to the server, and callers invoke it after each change.
     */
    private void refreshTotals() {
        List<DollarReward> dollarRewardsList = ShoppingCart.getDollarRewards();
        int numberDollarRewardsApplied = dollarRewardsList.size();

        // Show the rewards details container, but only if we are supposed to show it
        if (numberDollarRewardsApplied > 0 && showAppliedRewards) {

            // populate the rewards applied text string
            String appliedString = getResources().getQuantityString(R.plurals.checkout_rewards_applied, numberDollarRewardsApplied, numberDollarRewardsApplied);
            numberRewardsTextView.setText(appliedString);

            // calculate and populate the total amount for applied rewards
            BigDecimal totalExtendedRewardsPrice =BigDecimal.ZERO;
            for (DollarReward appliedReward : dollarRewardsList) {
                BigDecimal dollarValue = new BigDecimal(appliedReward.getValue());
                totalExtendedRewardsPrice = totalExtendedRewardsPrice.add(dollarValue);
            }

            String totalString = getResources().getQuantityString(R.plurals.checkout_rewards_total, numberDollarRewardsApplied, CurrencyFormatter.formatPrice(totalExtendedRewardsPrice,currency));
            totalRewardsTextView.setText(totalString);

            rewardsDetailContainer.setVisibility(View.VISIBLE);
        } else {
            rewardsDetailContainer.setVisibility(View.GONE);
        }

        if (subtotal != null)
            ((TextView) findViewById(R.id.products_total)).setText(CurrencyFormatter.formatPrice(subtotal, currency));
        else
            ((TextView) findViewById(R.id.products_total)).setText(R.string.view_checkout_totals_no_data_label);

        // The discount row is hidden for an absent discount, and for a zero discount without a
        // coupon error. Otherwise it shows the amount negated by formatAmount, plus a warning icon
        // when a coupon error exists.
        if(this.discountAmount != null && this.discountAmount.isPresent()) {
            if(this.discountAmount.get().compareTo(BigDecimal.ZERO) == 0 && TextUtils.isEmpty(couponErrorMessage)) {
                findViewById(R.id.discounts_section).setVisibility(View.GONE);
                findViewById(R.id.discounts_total).setVisibility(View.GONE);
            } else {
                ImageView warningImage = (ImageView) findViewById(R.id.coupon_warning_image);
                String formatDiscount = formatAmount(this.discountAmount.get());

                ((TextView) findViewById(R.id.discounts_total)).setText(formatDiscount);
                if(!TextUtils.isEmpty(couponErrorMessage)) {
                    warningImage.setVisibility(View.VISIBLE);
                    warningImage.setOnClickListener(v -> showCouponError());
                } else {
                    warningImage.setVisibility(View.GONE);
                }
                findViewById(R.id.discounts_section).setVisibility(View.VISIBLE);
                findViewById(R.id.discounts_total).setVisibility(View.VISIBLE);
            }

        } else {
            findViewById(R.id.discounts_section).setVisibility(View.GONE);
        }

        // A zero or null rewards amount hides the rewards row.
        if(rewardsApplied != null && rewardsApplied.compareTo(BigDecimal.ZERO) != 0) {
            String formattedRewardValue = formatAmount(rewardsApplied);
            rewardsTotalText.setText(formattedRewardValue);
            rewardsSection.setVisibility(View.VISIBLE);
        } else {
            rewardsSection.setVisibility(View.GONE);
        }

        // Tax shows the no-data label while neither the selected method nor defaultTax supplies a
        // value.
        if (getTaxTotal() != null)
            ((TextView) findViewById(R.id.tax_total)).setText(CurrencyFormatter.formatPrice(getTaxTotal(), currency));
        else
            ((TextView) findViewById(R.id.tax_total)).setText(R.string.view_checkout_totals_no_data_label);

        // The gift card row shows getDiscountTotal and is hidden when that total is zero.
        if(getDiscountTotal() != null && getDiscountTotal().compareTo(BigDecimal.ZERO) != 0) {
            String formattedGiftCardValue = formatAmount(getDiscountTotal());
            giftCardTotalText.setText(formattedGiftCardValue);
            giftSection.setVisibility(View.VISIBLE);
        } else {
            giftSection.setVisibility(View.GONE);
        }

        ShippingMethodWrapper selectedShipping = getSelectedShippingOption();

        // There are three cases. A hidden selector shows zero shipping and a computed total. A
        // visible selector with nothing chosen shows no-data labels for both. Otherwise the
        // method's price and the computed total are shown.
        if(shippingMethodSelector.getVisibility() != View.VISIBLE) {
            ((TextView) findViewById(R.id.shipping_total)).setText(CurrencyFormatter.formatPrice(BigDecimal.ZERO, currency));
            grandTotalText.setText(CurrencyFormatter.formatPrice(getGrandTotal(), currency));
        } else if(selectedShipping == null) {
            ((TextView) findViewById(R.id.shipping_total)).setText(R.string.view_checkout_totals_no_data_label);
            grandTotalText.setText(R.string.view_checkout_totals_no_data_label);
        } else {
            ((TextView) findViewById(R.id.shipping_total)).setText(CurrencyFormatter.formatPrice(selectedShipping.getPrice(), currency));
            grandTotalText.setText(CurrencyFormatter.formatPrice(getGrandTotal(), currency));
        }

        // compareTo makes 0.00 count as zero.
        if(BigDecimal.ZERO.compareTo(giftWrapTotal) == 0) {
            giftWrapContainer.setVisibility(View.GONE);
        } else {
            giftWrapContainer.setVisibility(View.VISIBLE);
            giftWrapTextview.setText(CurrencyFormatter.formatPrice(giftWrapTotal, currency));
        }
    }

    /**
     * Shows the first coupon error from the latest cart response, opened by tapping the discount
     * warning icon.
     */
    private void showCouponError() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.coupon_error_title))
                .setMessage(couponErrorMessage)
                .setPositiveButton(R.string.ui_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows positive amounts as deductions: 12.50 is formatted as -12.50, while -3 stays -3 and
     * null shows zero.
     */
    private String formatAmount(BigDecimal value) {
        if(value == null ){
            return CurrencyFormatter.formatPrice(BigDecimal.ZERO, currency);
        }
        return (value.doubleValue()  > 0) ? CurrencyFormatter.formatPrice(value.negate(), currency) : CurrencyFormatter.formatPrice(value, currency);
    }

    /**
     * The selected method's tax is used when present. Without a method, or when it has no tax,
     * this falls back to defaultTax, which applyCartResponse sets only from responses without
     * methods, so the result may be null.
     */
    private BigDecimal getTaxTotal() {
        ShippingMethodWrapper selectedMethod = getSelectedShippingOption();
        if (selectedMethod == null || selectedMethod.getTax() == null) {
            return defaultTax;
        }

        return selectedMethod.getTax();
    }

    /**
     * Returns null when no method is selected, so getGrandTotal leaves shipping out.
     */
    private BigDecimal getShippingAmount() {
        ShippingMethodWrapper selectedMethod = getSelectedShippingOption();
        // The selected method's price is counted whether or not it carries a tax value, as
        // refreshTotals shows it.
        if (selectedMethod == null) {
            return null;
        }

        return selectedMethod.getPrice();
    }

    /**
     * Without a selected method, or when either gift card figure is missing, this returns the
     * activity's applied gift card total as a deduction. For example, 15 gives -15. Otherwise both
     * figures are added as deductions.
     */
    private BigDecimal getDiscountTotal() {
        ShippingMethodWrapper selectedMethod =  getSelectedShippingOption();
        if (selectedMethod == null || selectedMethod.getGiftCardAppliedTotal() == null || giftCardAppliedTotal == null) {
            return toDiscountValue(giftCardAppliedTotal);
        }
        return toDiscountValue(giftCardAppliedTotal).add(toDiscountValue(selectedMethod.getGiftCardAppliedTotal()));

    }

    /**
     * Subtotal plus tax, gift wrap and shipping, minus the discount, gift card total and rewards,
     * clamped at zero. Example: 100 + 8 - 10 - 15 + 5 - 5 + 7 = 90. If the deductions exceed the
     * charges, it returns 0. It starts from subtotal, so subtotal must be set.
     */
    private BigDecimal getGrandTotal() {
        BigDecimal appliedTotal = subtotal;
        if (getTaxTotal() != null) {
            appliedTotal = appliedTotal.add(getTaxTotal());
        }

        if (this.discountAmount != null && this.discountAmount.isPresent()) {
            appliedTotal = appliedTotal.add(toDiscountValue(this.discountAmount.get()));
        }

        if(getDiscountTotal() != null) {
            appliedTotal = appliedTotal.add(toDiscountValue(getDiscountTotal()));
        }

        if(giftWrapTotal != null) {
            appliedTotal = appliedTotal.add(giftWrapTotal);
        }

        appliedTotal = appliedTotal.add(toDiscountValue(rewardsApplied));

        if(getShippingAmount() != null) {
            appliedTotal = appliedTotal.add(getShippingAmount());
        }

        if(appliedTotal.compareTo(BigDecimal.ZERO) < 0) {
            return BigDecimal.ZERO;
        }

        return appliedTotal;
    }

    /**
     * Turns any amount into a deduction: null gives 0, 4 gives -4, and -4 stays -4. Values from
     * the server can therefore arrive with either sign.
     */
    private BigDecimal toDiscountValue(BigDecimal value) {
        value = (value == null) ? BigDecimal.ZERO : value;
        return (value.doubleValue()  > 0) ? value.negate() : value;
    }

    /**
     * Counts a total inside the open range -0.01 to 0.01 as zero: 0.004 is zero, 0.01 is not.
     * getGrandTotal never returns a negative value.
     */
    private boolean isOrderTotalZero() {
        BigDecimal orderTotal = getGrandTotal();
        if (orderTotal.doubleValue() < 0.01 && orderTotal.doubleValue() > -0.01){
            return true;
        }
        return false;
    }

    /**
     * Stores the given cart response and shows its shipping methods for the current address.
     *
     * @param cartResponse the cart containing the shipping methods
     */
    private void updateShippingMethods(CartResponse cartResponse) {
        // The stored response is the one applyGiftCardToCart reads the gift message from, and the
        // one the reward result handler reads back.
        ShoppingCart.setCartResponse(cartResponse);

        Optional<CustomerAddressModel> currentAddress;
        if (ShoppingCart.storePickupMode) {
            currentAddress = pickupAddress;
        } else {
            currentAddress = shippingAddressSelector.getSelectedAddress();
        }

        List<ShippingMethodModel> shippingMethods = new LinkedList<>();
        // Methods are listed only while a shipping or pickup address is present; otherwise the
        // selector receives an empty list.
        if (currentAddress != null && currentAddress.isPresent()) {

            // Update the shipping options to use the latest saved shipping methods for the shopping cart
            List<ShippingMethodWrapper> wrappedShipping = new ArrayList<>();
            for (com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel methodModel : cartResponse.getShippingMethodList()) {
                wrappedShipping.add(new ShippingMethodWrapper(methodModel));
            }

            for (ShippingMethodWrapper wrapper : wrappedShipping) {
                shippingMethods.add(wrapper.getModel());
            }
        }

        // The selection listener is replaced on every update, before the new list is given to the
        // selector.
        shippingMethodSelector.setOnSelectedShippingMethodChangedListener(new Runnable() {
            @Override
            public void run() {
                // The shipping method was updated, so inform the server of the
                // newly-selected shipping method

                final com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel selectedMethod;
                if (shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
                    selectedMethod = shippingMethodSelector.getSelectedShippingMethod().get();
                } else {
                    selectedMethod = null;
                }

                // Totals and preview use the new method right away, before the server returns its
                // tax and gift card figures.
                refreshTotals();
                previewOrderIfReady();

                // With cart preparation enabled, the method is sent together with the current gift
                // card figures. The reply's version of the method replaces the one in the
                // selector, so its tax and gift card totals feed the next refresh.
                if (getMobileConfig().hasPrepareCart() && selectedMethod != null) {

                    final String shipId = selectedMethod.getShippingMethodId();

                    showProgressFromResource(R.string.ui_checkout_place_order_preparing_order_msg);
                    Response.Listener<CartShippingMethodResponse> successListener = new Response.Listener<CartShippingMethodResponse>() {
                        @Override
                        public void onResponse(CartShippingMethodResponse response) {
                            handleShippingResponse(response);
                        }

                        private void handleShippingResponse(CartShippingMethodResponse response) {
                            if (response.getShippingMethodModelList() != null) {
                                com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel selected = null;
                                for (com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel shipping : response.getShippingMethodModelList()) {
                                    // Finds the reply's entry whose id matches the requested
                                    // method.
                                    if (shipId.equals(shipping.getShippingMethodId())) {
                                        selected = shipping;
                                        break;
                                    }
                                }

                                shippingMethodSelector.replaceMethod(shipId, selected);

                                // The remaining gift card total is stored as sent and goes out
                                // with the next shipping-method request.
                                giftCardRemainingTotal = response.getGiftCardRemainingTotal();

                                // A reply whose method carries tax sets taxCalculated, which stops
                                // further previews.
                                if (selected.getTax() != null) {
                                    taxCalculated = true;
                                }

                                // When the chosen method reports a positive applied gift card
                                // total, the reply's applied total is stored with its sign flipped
                                // (20 becomes -20). Otherwise it is stored as sent.
                                if (selected.getGiftCardAppliedTotal() != null && selected.getGiftCardAppliedTotal().doubleValue() > 0) {
                                    giftCardAppliedTotal = response.getGiftCardAppliedTotal().negate();
                                } else {
                                    giftCardAppliedTotal = response.getGiftCardAppliedTotal();
                                }

                                refreshTotals();
                            }

                            hideProgress();
                        }
                    };

                    ApiCallback errorListener = new ApiCallback() {
                        @Override
                        public void onServiceError(ApiResponse error) {
                            handleError(error);
                        }

                        @Override
                        public void onNetworkError(ApiResponse error) {
                            handleError(error);
                        }

                        // Errors only close the progress dialog; the selected method keeps its
                        // earlier figures.
                        private void handleError(ApiResponse error) {
                            hideProgress();
                        }
                    };

                    // Figures go out as doubles, with zero for unknown values. A null remaining
                    // total and an applied total of -20 send 0 and -20.0.
                    double giftCardRemBal = 0;
                    if (giftCardRemainingTotal != null)
                        giftCardRemBal = giftCardRemainingTotal.doubleValue();

                    double giftCardAppBal = 0;
                    if (giftCardAppliedTotal != null)
                        giftCardAppBal = giftCardAppliedTotal.doubleValue();

                    checkoutRepo.requestShippingMethod(cartId, selectedMethod.getShippingMethodId(), giftCardRemBal, giftCardAppBal, successListener, errorListener);
                }
            }
        });

        shippingMethodSelector.setShippingMethods(shippingMethods);
    }

    /**
     * Asynchronously update the current shopping cart products, and apply the given shipping address
     *
     * @param addressWrapper the shipping address to apply to the cart
     */
    private void prepareOrder(final AddressWrapper addressWrapper) {
        // A visible progress dialog means another request is running, so this call is dropped
        // rather than queued. Callers such as validateCheckout then fail until the user tries
        // again.
        if (isProgressShowing()) {
            return;
        }

        showProgressFromResource(R.string.ui_checkout_place_order_preparing_order_msg);

        final CartCallback cartResponseSuccessListener = new CartCallback() {
            @Override
            public void onCartLoaded(CartResponse response) {
                // In pickup mode, the accepted address becomes pickupAddress, and the store view
                // is redrawn without sending it again.
                if (ShoppingCart.storePickupMode) {
                    pickupAddress = Optional.fromNullable(addressWrapper.getModel());
                    showStorePickup(false);
                }

                applyCartResponse(response);
                refreshTotals();
                hideProgress();
            }
        };
        final ApiCallback cartResponseErrorListener = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse error) {
                // A rejected store address clears the store and the pickup address, and shows the
                // placeholder. Cart items are then reset from the error's item list, and its
                // message is shown.
                if (ShoppingCart.storePickupMode) {
                    ShoppingCart.store = null;
                    selectedStore = null;
                    pickupAddress = Optional.absent();
                    showStorePickup(false);
                }

                ShoppingCart.resetProductsOnLogin(error.getCartItems());
                Toaster.showToastMessage(error.getErrorMessage());


                hideProgress();
                refreshTotals();
            }

            @Override
            public void onNetworkError(ApiResponse error) {
                Toaster.showGenericError(getApplicationContext());
                hideProgress();
                refreshTotals();
            }
        };

        // Indicate that we want to pay on delivery
        PaymentDataModel paymentData = new PaymentDataModel();
        // A pay-on-delivery type also sends its label as the method. Anything else, including no
        // type chosen yet, is sent as an entered card.
        if (getMobileConfig().isCodEnabled()
                && selectedPaymentType != null
                && selectedPaymentType != PaymentTypeDialogFragment.PaymentType.CREDIT_CARD) {
            paymentData.setMethod(selectedPaymentType.getLabel());
            paymentData.setPaymentType(PaymentType.PAY_ON_DELIVERY);
        } else {
            paymentData.setPaymentType(PaymentType.ENTERED_CARD);
        }

        // Update the cart on the server with the given shipping address
        pendingRequest = CheckoutManager.prepareCart(cartItems,
                addressWrapper,
                ShoppingCart.getGiftCards(),
                cartResponseSuccessListener,
                cartResponseErrorListener,
                paymentData);
    }

    /**
     * Render the updated products, totals, and shipping methods based on the given cart response
     *
     */
    private void applyCartResponse(CartResponse response) {
        // Every cart reply lands here. It copies ids, totals, rewards, discount and coupon error
        // into fields, then redraws products and totals before rebuilding the shipping methods.
        this.orderNumber = response.getOrderNo();
        this.giftCardRemainingTotal = response.getGiftCardRemainingTotal();
        this.giftCardAppliedTotal = response.getGiftCardAppliedTotal();
        this.cartId = response.getCartId();
        this.subtotal = response.getSubtotal();
        this.rewardsApplied = response.getRewardApplied();
        this.discountAmount = Optional.fromNullable(response.getDiscount());
        this.couponErrorMessage = response.getFirstCouponErrorMessage();
        // Gift wrap is replaced only when the response carries it.
        if(response.getGiftWrapTotal() != null) {
            this.giftWrapTotal = response.getGiftWrapTotal();
        }
        refreshProductList();
        refreshTotals();
        // Tax state from the response is taken only when it lists no methods; otherwise
        // getTaxTotal reads tax from the selected method.
        if (response.getShippingMethodList() == null || response.getShippingMethodList().isEmpty()) {
            this.taxCalculated = response.getTaxCalculationDone();
            this.defaultTax = response.getTax();
        }

        updateShippingMethods(response);
    }

    /**
     * Asynchronously update the current shopping cart with its gift cards and coupon codes
     *
     * @param quoteId    the unique key for this quote
     * @param couponCode the coupon code to remove if the update fails
     * @param giftCard   the gift card to remove if the update fails
     */
    private void applyGiftCardToCart(final String quoteId, final String couponCode, final GiftCard giftCard) {
        // Skipped while another request shows progress, as in prepareOrder.
        if (isProgressShowing()) {
            return;
        }

        Optional<CustomerAddressModel> currentAddress;
        if (ShoppingCart.storePickupMode) {
            currentAddress = pickupAddress;
        } else {
            currentAddress = shippingAddressSelector.getSelectedAddress();
        }

        // The update needs a shipping or pickup address; without one it stops with the no-shipping
        // toast before any progress is shown.
        if (!currentAddress.isPresent()) {
            Toaster.showToastResource(R.string.ui_checkout_place_order_no_shipping_err);
            return;
        }
        showProgressFromResource(R.string.ui_checkout_place_order_preparing_order_msg);

        // Update the shopping cart for this quote
        String shipMethodId = null;
        // The selected method's id, or null, is sent with the update.
        if (getSelectedShippingOption() != null && getSelectedShippingOption().getModel() != null) {
            shipMethodId = getSelectedShippingOption().getModel().getShippingMethodId();
        }
        pendingRequest = CheckoutManager.updateCart(
                quoteId,
                cartItems,
                ShoppingCart.getCouponCodes(),
                ShoppingCart.getOneTimePromoCodes(),
                ShoppingCart.getGiftCards(),
                new AddressWrapper(currentAddress.get()),
                shipMethodId,
                ShoppingCart.getCartResponse().getGiftMessage(),
                new CartCallback() {
                    @Override
                    public void onCartLoaded(CartResponse response) {
                        // On success, the cart is redrawn and the gift list rebuilt from
                        // ShoppingCart.
                        applyCartResponse(response);
                        setupGiftCards();
                        hideProgress();
                    }
                },
                new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse error) {
                        // On failure, the given coupon and gift card are removed from ShoppingCart
                        // before the list is rebuilt. Gift card callers pass a null coupon.
                        ShoppingCart.removeCouponCode(couponCode);
                        ShoppingCart.removeGiftCard(giftCard);
                        ShoppingCart.resetProductsOnLogin(error.getCartItems());
                        setupGiftCards();
                        Toaster.showToastMessage(error.getErrorMessage());
                        hideProgress();
                    }

                    @Override
                    public void onNetworkError(ApiResponse error) {
                        Toaster.showGenericError(getApplicationContext());
                        hideProgress();
                        ShoppingCart.removeCouponCode(couponCode);
                        ShoppingCart.removeGiftCard(giftCard);
                        setupGiftCards();
                    }
                });
    }

    /**
     * Asynchronously submits the current order for processing based on the shopping cart already
     * updated with the shipping method
     *
     * @param quoteId        the unique key for this quote
     * @param shippingOption the shipping method to associate with the cart
     * @param paymentData    the data required to place the payment for the order
     * @param billingAddress the billing address for the order
     */
    private void submitOrder(final String quoteId, final ShippingMethodWrapper shippingOption, final PaymentDataModel paymentData, final CustomerAddressModel billingAddress) {
        // Used for order preview. It sends the selections with the current subtotal and discount,
        // and the reply sets taxCalculated, applies server price adjustments to cart products and
        // redraws the cart. currentShippingAddress.get() relies on validateCheckout having found
        // an address.
        showDefaultProgress();

        Optional<CustomerAddressModel> currentShippingAddress;
        if (ShoppingCart.storePickupMode) {
            currentShippingAddress = pickupAddress;
        } else {
            currentShippingAddress = shippingAddressSelector.getSelectedAddress();
        }

        pendingRequest = CheckoutManager.submitOrder(quoteId,
                subtotal,
                discountAmount,
                shippingOption,
                paymentData,
                billingAddress,
                currentShippingAddress.get(),
                cartItems,
                ShoppingCart.getGiftCards(),
                new CartCallback() {
                    @Override
                    public void onCartLoaded(CartResponse response) {
                        taxCalculated = response.getTaxCalculationDone();
                        if (response != null && response.getProductPriceAdjustments() != null) {
                            ShoppingCart.applyPriceAdjustments(response.getProductPriceAdjustments());
                        }
                        applyCartResponse(response);
                        hideProgress();
                    }
                }, new ApiCallback() {
                    @Override
                    public void onNetworkError(ApiResponse error) {
                        hideProgress();
                        showPaymentError(error.getErrorMessage());
                    }

                    @Override
                    public void onServiceError(ApiResponse error) {
                        showPaymentError(error.getErrorMessage());
                        hideProgress();
                    }
                });

        // When CheckoutManager returns no request tag, the error path runs at once: adjusted
        // prices are cleared and progress is hidden.
        if (pendingRequest == null) {
            showPaymentError("");
            hideProgress();
        }
    }

    /**
     * Clears the adjusted prices held by ShoppingCart before showing the message.
     */
    private void showPaymentError(String error) {
        ShoppingCart.clearAdjustedPrices();
        Toaster.showToastMessage(error);
    }

    /**
     * Asynchronously submits the current order for processing
     *
     * @param quoteId        the unique key for this quote
     * @param shippingOption the shipping method to associate with the cart
     * @param paymentType    the type of payment for the order
     * @param selectedCard   the selected card to associate with the cart
     * @param billingAddress the selected billing address to associate with the cart
     */
    private void submitCardOrder(final String quoteId, final ShippingMethodWrapper shippingOption, final PaymentType paymentType, final Optional<CustomerCardModel> selectedCard, AddressWrapper billingAddress) {
        // Submits the final order. It first records the customer id, shipping address and selected
        // method on ShoppingCart, then sends everything through CheckoutManager.submitCardOrder. A
        // success opens the confirmation screen and clears the cart.
        showProgressFromResource(R.string.ui_checkout_place_order_submitting_order_msg);
        // With the single-pixel config on, a hidden web view fragment loads the configured URL
        // with the device fingerprint injected.
        if (getMobileConfig().hasSinglePixel()) {
            String fingerPrintUrl = CheckoutManager.injectDeviceFingerprint(getMobileConfig().getSinglePixelUrl(), ShoppingCart.promoOptional.get());
            WebViewFragment pixel = WebViewFragment.newInstance(fingerPrintUrl, false, null, false, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.single_pixel_fragment_view, pixel)
                    .commit();
        }
        Optional<CustomerAddressModel> currentShippingAddress;
        if (ShoppingCart.storePickupMode) {
            currentShippingAddress = pickupAddress;
        } else {
            currentShippingAddress = shippingAddressSelector.getSelectedAddress();
        }

        Optional<String> sessionToken = LoginHelper.getCustomerId();
        if (sessionToken != null && sessionToken.isPresent()) {
            ShoppingCart.customerId = sessionToken.get();
        }
        if (currentShippingAddress.isPresent()) {
            ShoppingCart.customerAddress = currentShippingAddress.get();
        }

        // selectMethodWithTax runs before the selected method is copied to ShoppingCart, so the
        // copy reflects any change it makes.
        shippingMethodSelector.selectMethodWithTax();
        if (shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            ShoppingCart.shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
        }

        CustomerCardModel selectedPaymentCard = selectedCard != null && selectedCard.isPresent() ? selectedCard.get() : null;
        final CustomerCardModel selectedPaymentCardFinal = selectedPaymentCard;
        final Optional<CustomerAddressModel> currentShippingAddressFinal = currentShippingAddress;
        pendingRequest = CheckoutManager.submitCardOrder(orderNumber, quoteId, getTaxTotal() , subtotal, discountAmount, paymentType, selectedPaymentType, shippingOption, selectedPaymentCard, billingAddress, new AddressWrapper(currentShippingAddress.get()), cartItems, ShoppingCart.getGiftCards(),giftWrapTotal, deliverySlot, new StringCallback() {
            @Override
            public void onValue(String value) {
                // For a paid card order the display name is type plus last four digits, such as
                // T-1234 for type T and digits 1234. Other non-delivery payments show "OTHER".
                // Pay-on-delivery leaves it null.
                String cardDisplayName = null;
                if (selectedPaymentCardFinal != null && selectedCard.isPresent() && !isOrderTotalZero()) {
                    cardDisplayName = selectedCard.get().getType() + "-" + selectedCard.get().getCardNumberLastFour();
                    ShoppingCart.orderPaymentType = selectedCard.get().getType();
                } else if (paymentType != PaymentType.PAY_ON_DELIVERY) {
                    cardDisplayName = "OTHER";
                    ShoppingCart.orderPaymentType = "other";
                }
                trackPurchase(value, cartItems);

                CustomerAddressModel address = null;
                // The confirmation screen gets no address, and so no phone, for store-only or
                // virtual-only carts.
                if (!isStoreOrVirtualOnly() && currentShippingAddressFinal.isPresent()) {
                    address = currentShippingAddressFinal.get();
                }

                String toPhone = null;
                if (address != null) {
                    toPhone = address.getPhone();
                }

                Intent intent = OrderConfirmationActivity.createIntent(PlaceOrderActivity.this,
                        address,
                        cardDisplayName,
                        value,
                        getStoreNames(),
                        toPhone);

                CalvaFenApplication.getInstance()
                        .getAdobeAnalytics().trackEvent(new TrackingEvent("CHECKOUT",
                        EventType.NAVIGATION,
                        AnalyticsEvent.PLACED_ORDER_THANK_YOU,
                        "" ,
                        0));
                // The confirmation intent already holds every value it needs, so the cart is
                // cleared and checkout exits after starting it.
                startActivity(intent);
                ShoppingCart.clearCart();
                AnalyticsState.placeOrdercomplete = true;
                exitCheckout();
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse error) {
                hideProgress();
                // With CVV required, a failed order clears the entered code and resets the card
                // selection, so the user must choose and confirm again.
                if (MobileConfigManager.getInstance().getConfig().hasCvv()) {
                    Optional<CustomerCardModel> selectedPayment= paymentOptionSelector.getSelectedPaymentCard();
                    if (selectedPayment != null && selectedPayment.isPresent()) {
                        selectedPayment.get().setCvc("");
                    }
                    paymentOptionSelector.resetSelection();
                }
                String errorKey = error.getErrorCode();
                // A GO_TO_CART error code resets the cart items from the error's item list and
                // leaves checkout; the message toast still follows.
                if (errorKey != null && errorKey.equals("GO_TO_CART")) {
                    ShoppingCart.resetProductsOnLogin(error.getCartItems());
                    PlaceOrderActivity.this.exitCheckout();
                }
                Toaster.showToastMessage(error.getErrorMessage());
            }

            @Override
            public void onNetworkError(ApiResponse error) {
                hideProgress();
                Toaster.showDefaultError();
            }
        });
    }

    /**
     * Collects each product's non-null store name, keeping duplicates. It returns null only when
     * cartItems is null.
     */
    private ArrayList<String> getStoreNames(){
        ArrayList<String> storeNameList = null;
        if (cartItems != null){
            storeNameList = new ArrayList<>();
            for (int i = 0; i < cartItems.size(); i++) {
                String storeName = cartItems.get(i).getStoreName();
                if (storeName != null){
                    storeNameList.add(storeName);
                }
            }
        }
        return storeNameList;
    }

    /**
     * Products that already carry JSON are drawn at once. The others are fetched and appended when
     * their reply arrives, so they may appear out of cart order. Products whose fetch fails are
     * not drawn.
     */
    private void refreshProductList() {
        logger.debug("refreshProductList");
        orderListContainer.removeAllViews();
        // Add all the products to the list
        for (Product2 product : cartItems) {
            if (product.getJson() != null && product.getJson().length() != 0) {
                ViewGroup productView = CartActivity.createProductView(product, this);
                orderListContainer.addView(productView);
            } else {
                ProductsManager.getInstance().fetchProduct(product.getProductID(), response -> {
                    if (response.getJson() != null) {
                        product.setJson(response.getJson());
                        ViewGroup productView = CartActivity.createProductView(product, this);
                        orderListContainer.addView(productView);
                    }
                }, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse error) {

                    }

                    @Override
                    public void onNetworkError(ApiResponse error) {

                    }
                });
            }
        }
    }

    /**
     * Cancels the pending request by its tag and saves the current selections in CheckoutManager
     * with an absent cart. The setup methods check CheckoutManager.getCart() when choosing between
     * a restored selection and a default.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgress();
        if (pendingRequest != null) {
            ApiClient.getRequestQueue().cancelAll(pendingRequest);
        }

        // Null when onCreate finished early, before any views were bound.
        if (paymentOptionSelector != null) {
            CheckoutManager.setCheckoutState(Optional.<CartResponse>absent(),
                    shippingAddressSelector.getSelectedAddress(),
                    paymentOptionSelector.getSelectedPaymentCard(),
                    billingAddressSelector.getSelectedAddress(),
                    Optional.fromNullable(LoginHelper.getEmail()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }


    @Override
    protected String getScreenName() {
        return "CHECKOUT";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ui_checkout_place_order_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CalvaFenApplication.getInstance()
                .getAdobeAnalytics().trackEvent(new TrackingEvent("CHECKOUT", EventType.NAVIGATION,
                AnalyticsEvent.CANCEL_CHECKOUT, "" ,0));
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null date or slot clears the slot and shows the default warning. Otherwise the date is
     * formatted in medium style for the device locale and combined with the slot text. Either way
     * a preview may run.
     */
    private void onDeliverySlotSelected(Date date, String timeSlot) {
        if (date == null || timeSlot == null) {
            deliverySlot = null;
            datePickerDetails.setText(R.string.datepicker_delivery_slot_warning_default);
            previewOrderIfReady();
        } else {
            deliverySlot = new DeliverySlotModel(date, timeSlot);
            String dateStringFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
            String deliverySlotString = getString(R.string.checkout_datepicker_details_format, dateStringFormat, timeSlot);
            datePickerDetails.setText(deliverySlotString);
            previewOrderIfReady();
        }
    }

    @Override
    public void onDateTimeSelected(Date date, String slot) {
        onDeliverySlotSelected(date, slot);
        previewOrderIfReady();
    }

    /**
     * Credit card shows the billing layout, opens the card selector and clears the delivery slot.
     * Pay-on-delivery types hide the billing layout and show their option label.
     */
    @Override
    public void onPaymentTypeSelected(PaymentTypeDialogFragment.PaymentType paymentType) {
        if (paymentType == PaymentTypeDialogFragment.PaymentType.CREDIT_CARD) {
            billingAddressLayout.setVisibility(View.VISIBLE);
            codDetailsText.setText(R.string.cod_dialog_option_3);
            paymentOptionSelector.performClick();
            selectedPaymentType = paymentType;
            onDeliverySlotSelected(null, null);
        } else {
            billingAddressLayout.setVisibility(View.GONE);
            selectedPaymentType = paymentType;
            if(paymentType == PaymentTypeDialogFragment.PaymentType.CC_ON_DELIVERY){
                codDetailsText.setText(R.string.cod_dialog_option_2);
            }
            else if (paymentType == PaymentTypeDialogFragment.PaymentType.CASH_ON_DELIVERY){
                codDetailsText.setText(R.string.cod_dialog_option_1);
            }
        }
        // The type is stored before this call, so prepareOrder sends payment data that matches the
        // new choice with the current address.
        Optional<CustomerAddressModel> currentAddress = ShoppingCart.storePickupMode ? pickupAddress : shippingAddressSelector.getSelectedAddress();
        if (currentAddress != null && currentAddress.isPresent()) {
            prepareOrder(new AddressWrapper(currentAddress.get()));
        }
    }

    @Override
    public void deleteCard(CustomerCardModel card, Response.Listener<DeleteCardResponse> callback, ApiCallback errorListener){
        // Deletes the card through the repository using the application's customer id.
        paymentFacade.deleteCard(CalvaFenApplication.getInstance().getCustomerId().get(), card, callback, errorListener);
    }

    @Override
    public void deleteAddress(CustomerAddressModel address, Response.Listener<DeleteAddressResponse> callback, ApiCallback errorListener){
        // Wraps the caller's callback so both address selectors reload the saved addresses before
        // the caller hears of the deletion.
        Response.Listener<DeleteAddressResponse> customCallback = deleteAddressResponse -> {
            shippingAddressSelector.setAddresses(getSavedAddresses());
            billingAddressSelector.setAddresses(getSavedAddresses());
            if (callback != null) {
                callback.onResponse(deleteAddressResponse);
            }
        };
        addressFacade.deleteAddress(getMobileConfig().getAddressSaveMode(), CalvaFenApplication.getInstance().getCustomerId().get(), address, customCallback, errorListener);
    }

    /**
     * Preference order: an existing non-empty pickup first name, then the selected billing
     * address's first name, then the account's first name. The account name is used only when no
     * billing address is selected; a selected address with an empty first name yields absent.
     */
    private Optional<String> getBillingFirstName() {
        if (ShoppingCart.pickupFirstName.isPresent() && !ShoppingCart.pickupFirstName.get().isEmpty()) {
            return ShoppingCart.pickupFirstName;
        } else {
            Optional<CustomerAddressModel> currentAddress = billingAddressSelector.getSelectedAddress();
            if (currentAddress.isPresent()) {
                CustomerAddressModel address = currentAddress.get();
                if (address.getFirstName() != null && !address.getFirstName().isEmpty()) {
                    return Optional.fromNullable(address.getFirstName());
                }
            } else {
                if (LoginHelper.getFirstName().isPresent()) {
                    return LoginHelper.getFirstName();
                }
            }
            return Optional.absent();
        }
    }

    /**
     * Same preference order as getBillingFirstName, applied to the last name.
     */
    private Optional<String> getBillingLastName() {
        if (ShoppingCart.pickupLastName.isPresent() && !ShoppingCart.pickupLastName.get().isEmpty()) {
            return ShoppingCart.pickupLastName;
        } else {
            Optional<CustomerAddressModel> currentAddress = billingAddressSelector.getSelectedAddress();
            if (currentAddress.isPresent()) {
                CustomerAddressModel address = currentAddress.get();
                if (address.getLastName() != null && !address.getLastName().isEmpty()) {
                    return Optional.fromNullable(address.getLastName());
                }
            } else {
                if (LoginHelper.getLastName().isPresent()) {
                    return LoginHelper.getLastName();
                }
            }
            return Optional.absent();
        }
    }

    /**
     * Uses the account email when it is non-empty, else absent.
     */
    private Optional<String> getBillingEmail() {
        if (!LoginHelper.getEmail().isEmpty()) {
            return Optional.fromNullable(LoginHelper.getEmail());
        } else {
            return Optional.absent();
        }
    }

    /**
     * Uses the selected billing address's phone when non-empty. The account mobile phone is used
     * only when no billing address is selected.
     */
    private Optional<String> getBillingPhone() {
        Optional<CustomerAddressModel> currentAddress = billingAddressSelector.getSelectedAddress();
        if (currentAddress.isPresent()) {
            CustomerAddressModel address = currentAddress.get();
            if (address.getPhone() != null && !address.getPhone().isEmpty()) {
                return Optional.fromNullable(address.getPhone());
            }
        } else {
            if (LoginHelper.getMobilePhone().isPresent()) {
                return LoginHelper.getMobilePhone();
            }
        }
        return Optional.absent();
    }
}
