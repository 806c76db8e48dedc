/*
 * Shows the shopping cart and keeps it in step with the backend. render() redraws every row, code,
 * gift message and total from ShoppingCart and the last stored CartResponse. priceCart() sends the
 * cart for pricing and renders again when the answer comes back. Quantity, code and gift message
 * changes all go through priceCart, so the totals always come from the newest answer. checkout()
 * picks native, web or hybrid checkout from the MobileConfig checkout type.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.giftmessage.GiftMessageManager;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.session.CheckoutManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.AppRater;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.calvafen.mobile.consumer.views.PromoCodeAlertEntryView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The cart: its lines with quantity change and removal, promo codes, a gift message, the totals
 * priced by the backend, and checkout in the way the config's checkout type says.
 */
public class CartActivity extends AbstractStyledActivity {

    /**
     * Only the two pricing failure callbacks use this logger.
     */
    private static final AppLogger log = new AppLogger(CartActivity.class);

    private LinearLayout linesLayout;
    private LinearLayout codesLayout;
    private TextView emptyView;
    private TextView giftMessageText;
    private CheckoutTotalsView totalsView;
    private Button checkoutButton;
    /**
     * Holds the handle of the latest request started by priceCart or the hybrid checkout. Each new
     * request overwrites it, so onStop cancels only the most recent one.
     */
    private String pendingRequest;

    /**
     * A compact row for one cart line: image, name, variant, price and quantity.
     */
    public static ViewGroup createProductView(Product2 product, Activity activity) {
        ProductSummaryView view = new ProductSummaryView(activity);
        view.setProduct(product);
        view.setQuantity(product.getQuantity());
        // The row only displays a line that is already in the cart, so its buy button is hidden.
        view.hideBuyButton(true);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        AppRater.recordLaunch(this);

        linesLayout = (LinearLayout) findViewById(R.id.cart_lines);
        codesLayout = (LinearLayout) findViewById(R.id.cart_codes);
        emptyView = (TextView) findViewById(R.id.cart_empty);
        giftMessageText = (TextView) findViewById(R.id.cart_gift_message_text);
        totalsView = (CheckoutTotalsView) findViewById(R.id.cart_totals);
        checkoutButton = (Button) findViewById(R.id.cart_checkout);

        final PromoCodeAlertEntryView promoCodeView = (PromoCodeAlertEntryView) findViewById(R.id.cart_promo_code);
        // The promo entry is hidden unless the config has coupon codes, but its listener is
        // attached either way.
        promoCodeView.setVisibility(getMobileConfig().hasCouponCodes() ? View.VISIBLE : View.GONE);
        promoCodeView.setOnPromoCodeChangedListener(() -> {
            Optional<String> code = promoCodeView.getPromoCode();
            // An absent code, or one that is only whitespace, is ignored without any message.
            if (code.isPresent() && !code.get().trim().isEmpty()) {
                int max = getMobileConfig().getMaxCouponCount();
                // A negative max means there is no limit. With max 2 and two codes already stored,
                // a third code only shows the toast and is never added.
                if (max >= 0 && ShoppingCart.getCouponCodes().size() >= max) {
                    Toast.makeText(this, R.string.cart_max_codes, Toast.LENGTH_SHORT).show();
                } else {
                    // The code is stored trimmed. Repricing returns any error for the code, and
                    // render then shows that error next to it.
                    ShoppingCart.addCouponCode(code.get().trim());
                    priceCart();
                }
            }
        });

        View giftButton = findViewById(R.id.cart_gift_message);
        giftButton.setVisibility(getMobileConfig().isGiftingEnabled() ? View.VISIBLE : View.GONE);
        giftButton.setOnClickListener(v -> editGiftMessage());

        checkoutButton.setOnClickListener(v -> checkout());

        View googlePayButton = findViewById(R.id.cart_google_pay);
        // The wallet button shows only when the config enables it, and it opens the wallet
        // confirmation screen directly.
        googlePayButton.setVisibility(getMobileConfig().hasAndroidPay() ? View.VISIBLE : View.GONE);
        googlePayButton.setOnClickListener(v -> startActivity(new Intent(this, WalletConfirmationActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering first shows the local cart and the last stored response at once. The pricing
        // call then replaces them when its answer arrives.
        render();
        priceCart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the outstanding request so its callbacks do not update a screen that is no
        // longer visible.
        LoginGuard.cancelRequests(pendingRequest);
    }

    @Override
    protected String getScreenName() {
        return "CART";
    }

    private void render() {
        // Rows are rebuilt from scratch on every render, so repeated renders never duplicate
        // lines.
        linesLayout.removeAllViews();
        for (final Product2 product : ShoppingCart.getProducts()) {
            View line = getLayoutInflater().inflate(R.layout.list_item_cart_line, linesLayout, false);
            ((FrameLayout) line.findViewById(R.id.cart_line_product)).addView(createProductView(product, this));
            ((TextView) line.findViewById(R.id.cart_line_quantity)).setText(String.valueOf(product.getQuantity()));
            line.findViewById(R.id.cart_line_minus).setOnClickListener(v -> {
                // The minus button stops at 1; a line can only be taken out through the remove
                // button, which passes quantity 0.
                if (product.getQuantity() > 1) {
                    changeQuantity(product, product.getQuantity() - 1);
                }
            });
            line.findViewById(R.id.cart_line_plus).setOnClickListener(v -> {
                // The product's own limit applies first, then the config's.
                Integer max = product.getMaxAllowedCount();
                // Product max 3 with config 10 gives a limit of 3. Product max 12 with config 10
                // gives 10. A null or zero product max gives 10.
                int limit = max != null && max > 0 ? Math.min(max, getMobileConfig().getMaxProductCount()) : getMobileConfig().getMaxProductCount();
                if (product.getQuantity() < limit) {
                    changeQuantity(product, product.getQuantity() + 1);
                }
            });
            line.findViewById(R.id.cart_line_remove).setOnClickListener(v -> changeQuantity(product, 0));
            linesLayout.addView(line);
        }
        boolean empty = ShoppingCart.getProducts().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // An empty cart disables checkout; checkout() also returns early on an empty cart.
        checkoutButton.setEnabled(!empty);

        CartResponse cart = ShoppingCart.getCartResponse();
        codesLayout.removeAllViews();
        for (final String code : new ArrayList<>(ShoppingCart.getCouponCodes())) {
            // Code errors come from the last pricing answer, so no errors show before the first
            // answer arrives.
            String error = cart != null ? cart.getErrorMessageForCouponCode(code) : null;
            TextView codeView = new TextView(this);
            codeView.setText(TextUtils.isEmpty(error) ? getString(R.string.cart_code_label, code)
                                                      : getString(R.string.cart_code_error_label, code, error));
            // Tapping a code removes it and reprices, and the answer redraws the code list.
            codeView.setOnClickListener(v -> {
                ShoppingCart.removeCouponCode(code);
                priceCart();
            });
            codesLayout.addView(codeView);
        }

        String giftMessage = GiftMessageManager.getGiftMessage();
        // The label is hidden for an empty message, but its text is still set.
        giftMessageText.setVisibility(TextUtils.isEmpty(giftMessage) ? View.GONE : View.VISIBLE);
        giftMessageText.setText(getString(R.string.cart_gift_message_label, giftMessage));

        BigDecimal subtotal = ShoppingCart.getCartTotal();
        totalsView.setProductsTotal(subtotal);
        totalsView.showNoDataLabels();
        // With no pricing answer, meaning before the first one or after the cart was emptied, no
        // discount row is shown and the grand total equals the subtotal.
        if (cart == null) {
            totalsView.setDiscountTotalView(null);
            totalsView.setGrandTotal(subtotal);
        } else {
            // The discount is taken as an absolute value, so either sign from the backend lowers
            // the total. Subtotal 100, discount -15, gift wrap 5 and tax 7.20 (only once tax
            // calculation is done) give 97.20. Subtotal 10 with discount 20 is clamped to 0.
            BigDecimal discount = cart.getDiscount() != null ? cart.getDiscount().abs() : BigDecimal.ZERO;
            BigDecimal total = subtotal.subtract(discount);
            totalsView.setDiscountTotalWithCoupon(discount, cart.getFirstCouponErrorMessage());
            totalsView.setGiftWrapTotal(cart.getGiftWrapTotal());
            if (cart.getGiftWrapTotal() != null) {
                total = total.add(cart.getGiftWrapTotal());
            }
            if (cart.getTaxCalculationDone() && cart.getTax() != null) {
                totalsView.setTaxTotal(cart.getTax());
                total = total.add(cart.getTax());
            }
            totalsView.setGrandTotal(total.max(BigDecimal.ZERO));
        }
    }

    private void changeQuantity(final Product2 product, int quantity) {
        showDefaultProgress();
        // The quantity change runs with a progress indicator. On success it redraws the cart and
        // reprices it.
        ShoppingCart.changeQuantity(product, quantity, product.getStoreId(), true, response -> {
            hideProgress();
            // A server cart answers with its lines, which replace the local ones.
            if (response != null && response.getCartItemList() != null) {
                // The server's lines replace the local list before render reads ShoppingCart.
                ShoppingCart.resetProductsOnLogin(response.getCartItemList());
            }
            // Rebuilds the options menu against the changed cart.
            invalidateOptionsMenu();
            render();
            priceCart();
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                // On failure the progress is hidden and a toast is shown. The cart is not
                // re-rendered, so the rows keep what the last render drew.
                hideProgress();
                Toast.makeText(CartActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                hideProgress();
                Toast.makeText(CartActivity.this, R.string.ui_misc_generic_err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prices the cart with its codes, gift cards and gift message; the answer replaces the
     * lines and gives the discount, tax and code errors.
     */
    private void priceCart() {
        // An empty cart is never sent for pricing. Clearing the stored response makes render fall
        // back to the subtotal-only totals.
        if (ShoppingCart.getProducts().isEmpty()) {
            ShoppingCart.setCartResponse(null);
            render();
            return;
        }
        // A null gift message or installation id becomes an absent Optional, so the request can be
        // built without either.
        PrepareCartRequest request = new PrepareCartRequest(
                null,
                null,
                LoginHelper.getCustomerId(),
                ShoppingCart.getProducts(),
                Optional.absent(),
                ShoppingCart.getCouponCodes(),
                ShoppingCart.getOneTimePromoCodes(),
                ShoppingCart.getGiftCards(),
                LoginHelper.getEmail(),
                Optional.fromNullable(GiftMessageManager.getGiftMessage()),
                Optional.fromNullable(DeviceRegistrar.getInstallationId()));
        // The response is stored and the gift card balances are updated before render, because
        // render reads the response from ShoppingCart.
        pendingRequest = CheckoutManager.sendPrepareCart(request, cart -> {
            ShoppingCart.setCartResponse(cart);
            ShoppingCart.updateGiftCardBalances(cart);
            render();
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                // Pricing failures are only logged. render keeps showing the previously stored
                // response, if there is one.
                log.warn("Cart pricing failed: " + response.getErrorMessage());
                render();
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                log.warn("Cart pricing failed: " + response.getErrorMessage());
                render();
            }
        });
    }

    private void editGiftMessage() {
        final EditText input = new EditText(this);
        input.setText(GiftMessageManager.getGiftMessage());
        new AlertDialog.Builder(this)
                .setTitle(R.string.cart_gift_message_title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A blank entry clears the message and deactivates the manager. Both cases
                    // reprice, because the message is part of the pricing request.
                    String message = input.getText().toString().trim();
                    GiftMessageManager.setGiftMessage(message.isEmpty() ? null : message);
                    GiftMessageManager.getInstance().setActive(!message.isEmpty());
                    priceCart();
                })
                .show();
    }

    /**
     * NATIVE checks out in the app (after login); WEB opens the configured checkout page; the
     * hybrid types (NATIVEHYBRID included), and WEB without a page, get a hybrid checkout URL.
     */
    private void checkout() {
        // Guards the click, since the button could still be pressed before render disables it.
        if (ShoppingCart.getProducts().isEmpty()) {
            return;
        }
        MobileConfig config = getMobileConfig();
        switch (config.getCheckoutType()) {
            case NATIVE:
                // PlaceOrderActivity starts only when promptLoginIfNeeded returns false.
                if (!LoginGuard.promptLoginIfNeeded(this)) {
                    startActivity(new Intent(this, PlaceOrderActivity.class));
                }
                return;
            case WEB:
                // WEB with a configured URL opens that page with the cart's cookies. WEB without a
                // URL breaks out to the hybrid path below, like every other type.
                if (config.getCheckoutUrl().isPresent()) {
                    startActivity(WebViewActivity.createIntent(this, config.getCheckoutUrl().get(), false,
                            ShoppingCart.getCookies(), "CHECKOUT", false));
                    return;
                }
                break;
            default:
                break;
        }
        showDefaultProgress();
        // Hybrid checkout asks the backend for a URL and cookies for the current lines.
        pendingRequest = CheckoutManager.submitHybridCheckout(ShoppingCart.getProducts(), (uri, cookies) -> {
            hideProgress();
            // The returned cookies are added to the cart before the page opens with them.
            ShoppingCart.addCookies(cookies);
            startActivity(WebViewActivity.createIntent(this, uri.toString(), false, cookies, "CHECKOUT", false));
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                hideProgress();
                Toast.makeText(CartActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                hideProgress();
                Toast.makeText(CartActivity.this, R.string.ui_misc_generic_err, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
