/*
 * Handles a tap on a product's add-to-cart control. When the mobile config enables native
 * checkout, it works out which item to add from the variant selector's state and the target
 * quantity from the cart and the quantity view. It then applies any gift card amount and custom
 * fields and asks ShoppingCart to change the quantity. The outcome goes back through the Boolean
 * listener, and toasts tell the user what happened. Without native checkout it records a web-link
 * analytics event and opens the product URL in a web view instead. setCustomFields can swap the
 * custom fields between clicks.
 */
package com.calvafen.mobile.consumer.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.variants.VariantSelector;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.util.analytics.CartTracker;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.PdpQuantityView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the detail screen's custom-fields listener, so fields the user edits after
 * construction are the ones sent on the next click.
 */
public class AddToCartClickListener implements View.OnClickListener, ProductDetailActivity.CustomFieldsListener {
    /********** DATA ***********/

    private static final AppLogger log = new AppLogger(AddToCartClickListener.class);

    private final AbstractStyledActivity activity;
    private final Product2 product;

    /**
     * Absent when the caller passed a null selector; in that case the base product is always
     * added.
     */
    private final Optional<VariantSelector> variantSelection;
    /**
     * Only the second constructor sets this. It is the variant key for the cart lookup and the
     * quantity change, and a non-null value also turns on the Adobe product-string event.
     */
    private String analyticsVariant;
    private View addToCartView;
    private PdpQuantityView quantityView;
    private EditText giftCardAmountInput;
    private boolean quickAdd;
    /**
     * Receives true once the cart accepts the item (or it is kept locally only) and false on the
     * rejection paths that call it.
     */
    private Response.Listener<Boolean> addToCartListener;
    private String sourceTag;
    /**
     * A non-null value marks the gift card flow: it picks the gift card wording for unselected
     * options and, together with the amount input, enables the amount and id handling.
     */
    private final ProductGroup.SelectionFilter giftCardSelection;
    /**
     * Not final because setCustomFields replaces the array after construction.
     */
    private Product2.CustomField[] customFields;
    /********** CONSTRUCTORS ***********/

    public AddToCartClickListener(VariantSelector variantSelector,
                                  AbstractStyledActivity activity,
                                  Product2 product,
                                  View addToCartView,
                                  PdpQuantityView quantityView,
                                  EditText giftCardAmountInput,
                                  boolean quickAdd,
                                  String sourceTag,
                                  ProductGroup.SelectionFilter giftCardSelection, Product2.CustomField[] customFields, Response.Listener<Boolean> addToCartListener) {
        // fromNullable turns a null selector into an absent Optional instead of throwing.
        this.variantSelection = Optional.fromNullable(variantSelector);
        this.activity = activity;
        this.product = product;
        this.addToCartView = addToCartView;
        this.quantityView = quantityView;
        this.giftCardAmountInput = giftCardAmountInput;
        this.quickAdd = quickAdd;
        this.addToCartListener = addToCartListener;
        this.sourceTag = sourceTag;
        this.giftCardSelection = giftCardSelection;
        this.customFields = customFields;
    }

    /**
     * Same as the first constructor plus an analytics variant; note that quickAdd and sourceTag
     * come before quantityView here, unlike the first signature.
     */
    public AddToCartClickListener(VariantSelector variantSelector,
                                  AbstractStyledActivity activity,
                                  Product2 product,
                                  String analyticsVariant, View addToCartView,
                                  boolean quickAdd,
                                  String sourceTag,
                                  PdpQuantityView quantityView,
                                  EditText giftCardAmountInput,
                                  ProductGroup.SelectionFilter giftCardSelection, Product2.CustomField[] customFields, Response.Listener<Boolean> addToCartListener) {
        this(variantSelector, activity, product, addToCartView, quantityView, giftCardAmountInput, quickAdd, sourceTag, giftCardSelection, customFields, addToCartListener);
        this.analyticsVariant = analyticsVariant;
    }

    @Override
    public void onClick(View v) {

        // Declared final so the cart callbacks can capture it; each branch that does not return
        // assigns it exactly once.
        final Product2 addedItem;
        // See if the item already exists in the cart
        final Product2 existingItem = ShoppingCart.findProduct(product.getProductID(), analyticsVariant, true);

        //user selected the same quantity as in the cart - should not add to cart (if quantityView is null ignore that check)
        if (quantityView != null && quantityView.getVisibility() == View.VISIBLE && // the quantity dropdown is used
                existingItem != null && quantityView.getQuantity() == existingItem.getQuantity()) {
            // Example: the cart already holds 2 and the visible picker shows 2, so no request is
            // sent; the caller gets false and a same-quantity toast.
            addToCartListener.onResponse(false);
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.add_to_cart_same_quantity), Toast.LENGTH_SHORT).show();
            return;
        }
        // Read only by the web-link branch at the end.
        QueuedTracker adobeAnalyticsTracker = CalvaFenApplication.getInstance().getAdobeAnalytics();

        // Config switch between the in-app cart flow and opening the product page on the web.
        if (MobileConfigManager.getInstance().getConfig().isNativeCheckout()) {
            // Figure out how to handle the add-to-cart request, based on whether or not the product
            // has variants and which ones have been selected by the user

            if (AppConfig.hasProductVariants() && variantSelection.isPresent()) {
                // The selector state decides what is added: a single matching variant, the base
                // product, or nothing, with a message.
                switch (variantSelection.get().getState()) {
                    case VARIANTS_NOT_SET:
                        // The variants have not been loaded yet
                        log.debug("User tried to add item to cart without variants being loaded");
                        Toaster.showToastResource(R.string.ui_product_detail_data_loading_err);
                        return;
                    // Takes the first entry of the selector's matching variants as the item to
                    // add.
                    case VARIANT_SELECTED: {
                        // Add the matching variant.
                        addedItem = variantSelection.get().getMatchingVariants().get(0);
                        if (activity.getResources().getBoolean(R.bool.hasAddToCartAnimation) && addToCartView != null) {
                        }
                        break;
                    }
                    case TOO_MANY_MATCHES:
                        // Add the base product
                        addedItem = product;
                        break;
                    case OPTIONS_UNSELECTED: {
                        // Add the base product if only the gift card denomination is missing and an amount was entered,
                        // otherwise show a message naming the first unselected option
                        List<String> options = variantSelection.get().getUnselectedTitles();
                        // Example: a gift card whose only unselected attribute is "denomination"
                        // (compared case-insensitively) and whose amount field holds "25" adds the
                        // base product; the typed amount is applied further down.
                        if (options.size() == 1 && "denomination".equalsIgnoreCase(variantSelection.get().getUnselectedAttributes().get(0))
                                && giftCardAmountInput != null && !giftCardAmountInput.getText().toString().isEmpty()) {
                            addedItem = product;
                            break;
                        }
                        // Builds the message from the first unselected title, trimmed before any
                        // colon.
                        String optionName = stripVariantSuffix(options.get(0));
                        // Only the wording differs between gift cards and other products; both
                        // paths report false and stop.
                        if (giftCardSelection != null) {
                            Toaster.showToast(activity.getApplicationContext(),
                                    v.getResources().getString(R.string.ui_giftcard_detail_variant_unselected_err, optionName));
                        } else {
                            Toaster.showToast(activity.getApplicationContext(),
                                    v.getResources().getString(R.string.ui_product_detail_variant_unselected_err, optionName));
                        }
                        addToCartListener.onResponse(false);
                        return;
                    }
                    default: {
                        // Log as a What a Terrible Failure
                        log.wtf("Unknown variant selection state: " + variantSelection.get().getState());
                        addToCartListener.onResponse(false);
                        Toaster.cancelToast();
                        return;
                    }
                }
            } else {
                // Just add the product if it doesn't have variants
                addedItem = product;
            }
            // Start from the quantity already in the cart, if any
            int newQuantity;
            // The item carries the current cart quantity and the target is one more. Example: none
            // in the cart gives 0 and target 1; 2 in the cart gives 2 and target 3.
            if (existingItem == null) {

                addedItem.setQuantity(0);
                newQuantity = 1;
            } else {
                newQuantity = existingItem.getQuantity() + 1;
                addedItem.setQuantity(existingItem.getQuantity());
            }

            // When the layout shows a quantity picker, its value replaces the increment. Example:
            // cart 2, picker 4, target 4.
            if (MobileConfigManager.getInstance().getConfig().getPdpLayout().isShowQuantity() && quantityView != null) {
                // Use the quantity chosen in the quantity view
                newQuantity = quantityView.getQuantity();
            }
            // Track add to cart
            final String pageName = AbstractLoggingActivity.buildBreadcrumb(product.getName());

            if (this.analyticsVariant != null) {
                //new Adobe Analytics
                final String product = QueuedTracker.buildKey(this.product.getProductID(), quantityView.getQuantity(), this.product.getCartPriceDouble());
                Map<Object, Object> props = new HashMap<>();
                StringBuilder builder = new StringBuilder();
                // Product string takes the form key;;eVar57=variant, for example K;;eVar57=red for
                // key K and variant red.
                builder.append(product);
                builder.append(";;");
                final String eventKey = "eVar57";
                builder.append(eventKey);
                builder.append("=");
                builder.append(analyticsVariant);
                props.put(AnalyticsParam.PRODUCTS_TAG, builder.toString());
                // Page name and category props are sent empty; only the page category value
                // carries the breadcrumb.
                props.put(AnalyticsVariable.PAGENAME_VAR, "");
                props.put(AnalyticsParam.CATEGORY_PROP1, "");
                props.put(AnalyticsParam.CATEGORY_PROP2, "");
                props.put(AnalyticsParam.CATEGORY_PROP3, "");
                props.put(AnalyticsParam.PAGE_CATEGORY_VALUE, pageName);
                CalvaFenApplication.getInstance().getAdobeAnalytics().
                        trackEventWithParams(new TrackingEvent(pageName, EventType.PRODUCT, AnalyticsEvent.ADD_TO_BAG_STOREPICKUP, this.product.getProductID(), 0), props);
            }
            // Gift card handling runs only when both an amount field and a selection filter were
            // supplied.
            if (giftCardAmountInput != null && giftCardSelection != null) {
                // The latest custom fields are copied onto the product before it checks whether
                // they are all filled in.
                if (customFields != null)
                    product.setCustomFieldsForRequest(customFields);
                // Stops before any cart request when required gift card fields are blank.
                if (!product.areCustomFieldsFilled()) {
                    Toast.makeText(giftCardAmountInput.getContext(), R.string.gift_card_fields_not_filled, Toast.LENGTH_SHORT).show();
                    return;
                }
                double price;
                try {
                    String amount = giftCardAmountInput.getText().toString();
                    // Example: an empty field with a preset price uses the preset; an empty field
                    // with none shows an error; "25.50" parses to 25.5; "abc" throws
                    // NumberFormatException, which the catch below turns into a toast.
                    if (amount.isEmpty() && product.getGiftCardPrice() != null) {
                        price = product.getGiftCardPrice();
                    } else if (amount.isEmpty()) {
                        // Let the user know what is wrong
                        Toast.makeText(giftCardAmountInput.getContext(), R.string.gift_card_not_a_number, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        price = Double.valueOf(amount);

                        // The selection may use a different product id and variant group id
                        if (!TextUtils.isEmpty(giftCardSelection.getProductId())) {
                            addedItem.setProductID(giftCardSelection.getProductId());
                        }

                        if (!TextUtils.isEmpty(giftCardSelection.getVariantGroupId())) {
                            addedItem.setVariantGroupID(giftCardSelection.getVariantGroupId());
                        }
                    }
                    // Copied onto addedItem because it may be a variant object rather than the
                    // product that holds the price and fields.
                    addedItem.setGiftCardPrice(price);
                    addedItem.setCustomFieldsForRequest(product.getCustomFieldsForRequest());
                } catch (NumberFormatException e) {
                    // Let the user know what is wrong
                    Toast.makeText(giftCardAmountInput.getContext(), R.string.gift_card_not_a_number, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // This check applies to every product. When fields are missing it only shows a toast
            // and sends no request.
            if (!product.areCustomFieldsFilled()) {
                Toast.makeText(activity, R.string.gift_card_fields_not_filled, Toast.LENGTH_SHORT).show();
            } else {
                addedItem.setCustomFieldsForRequest(product.getCustomFieldsForRequest());
                // Final copy of the target so the anonymous callbacks can read it.
                final int requestedQuantity = newQuantity;
                ShoppingCart.changeQuantity(addedItem, newQuantity, this.analyticsVariant, false,
                        new Response.Listener<CartResponse>() {
                            @Override
                            public void onResponse(CartResponse cartResponse) {
                                showAddedToCartMessage(addedItem);

                                // On a positive quantity with a non-empty server cart, the
                                // server's items replace the local cart. Cart entries with this
                                // product id and no custom attributes then get the detail JSON,
                                // and the cart is reset again so those updated objects are the
                                // ones kept.
                                if (cartResponse != null && requestedQuantity > 0 && cartResponse.getCartItemList() != null && cartResponse.getCartItemList().size() > 0) {
                                    ShoppingCart.resetProductsOnLogin(cartResponse.getCartItemList());
                                    for (Product2 p : ShoppingCart.getProducts()) {
                                        if (p.getProductID().equals(product.getProductID()) && product.getJson() != null && !p.hasProductCustomAttributes()) {
                                            // Sales price is adjusted on the source product before
                                            // its JSON is shared with the cart entry.
                                            product.nullOutSalesPriceIfNecessary();
                                            p.setJson(product.getJson());
                                        }
                                    }
                                    ShoppingCart.resetProductsOnLogin(ShoppingCart.getProducts());
                                }

                                addToCartListener.onResponse(true);
                                CartTracker cartTracker = new CartTracker();
                                // Analytics uses the requested target quantity, not the increment.
                                cartTracker.trackAddToCart(product, requestedQuantity, analyticsVariant, quickAdd, pageName, sourceTag);

                            }
                        },
                        new ApiCallback() {
                            @Override
                            public void onNetworkError(ApiResponse response) {
                                // Network failures show a generic error rather than the server's
                                // text.
                                addToCartListener.onResponse(false);
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.ui_misc_generic_err),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onServiceError(ApiResponse response) {

                                String errorString = response.getErrorMessage();
                                // An expired session opens the login dialog and reports failure.
                                if (response.getErrorCode() != null && response.getErrorCode().equals("SESSION_EXPIRED")) {
                                    LoginGuard.showSessionExpiredDialog(activity);
                                    addToCartListener.onResponse(false);
                                } else if (errorString.equals("Method not implemented yet")) {
                                    // Treat the item as added locally
                                    CalvaFenApplication.getInstance().localCartOnly = true;
                                    showAddedToCartMessage(addedItem);
                                    addedItem.setOldQuantity(addedItem.getQuantity());
                                    ShoppingCart.setProductQuantity(addedItem, requestedQuantity, analyticsVariant);
                                    addToCartListener.onResponse(true);
                                } else {
                                    // Any other service error shows the server's message as is.
                                    Toast.makeText(activity.getApplicationContext(), response.getErrorMessage(),
                                            Toast.LENGTH_SHORT).show();
                                    addToCartListener.onResponse(false);
                                }
                            }
                        });
            }

        }
        else {
            // Without native checkout, a web-link event carrying the product URL is tracked and
            // the URL opens in the in-app web view.
            Map<Object, Object> props = new HashMap<>();
            props.put(AnalyticsParam.WEB_LINK, product.getProductUrl());
            adobeAnalyticsTracker.trackProductEvent(new TrackingEvent("PRODUCT_DETAIL", EventType.NAVIGATION, AnalyticsEvent.WEB_LINK, product.getProductUrl(), 0), props, product, null);
            activity.startActivity(WebViewActivity.createIntent(activity, product.getProductUrl(), false, null, "PRODUCT_WEB_VIEW", false));
        }
    }

    /**
     * Shows the popup saying that the item was added to the cart.
     */
    private void showAddedToCartMessage(Product2 product) {
        // Refresh the toolbar menu before showing the toast message
        activity.invalidateOptionsMenu();

        // Uses the name of the item actually added, which can be a variant rather than the base
        // product.
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.ui_product_detail_added_to_cart_msg, product.getName()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: "Size: Small" becomes "Size". Text with no colon, empty text, or text whose part
     * before the colon is empty (":Small") comes back unchanged.
     */
    private String stripVariantSuffix(String optionName) {
        if (!TextUtils.isEmpty(optionName) && optionName.contains(":")) {
            String[] parts = optionName.split(":");
            if (parts != null && !TextUtils.isEmpty(parts[0]))
                optionName = parts[0].trim();
        }
        return optionName;
    }

    @Override
    public void setCustomFields(Product2.CustomField[] customFields) {
        // Takes effect on the next click, when the fields are copied onto the product.
        this.customFields = customFields;
    }
}
