/*
 * Shows one order's details. onCreate checks the session and the order ID extra, binds the layout
 * and starts a fetch; the success callback fills the views through displayOrder, which adds one
 * row per product built by createProductView. requestId holds the pending request: onPause cancels
 * it and sets fetchCancelled, and onResume then fetches the same order again from the launch
 * intent. Other screens build the launch intent with newIntent.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.session.OrderService;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.callbacks.ModelCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.wrappers.OrderDetailsWrapper;

import java.util.Currency;

public class OrderDetailActivity extends AbstractStyledActivity {

    private static final AppLogger LOG = new AppLogger(OrderDetailActivity.class);
    @BindView(R.id.discount)
    TextView discount;
    @BindView(R.id.giftwrap)
    TextView giftWrap;
    @BindView(R.id.giftwrap_label)
    View giftWrapLabel;
    @BindView(R.id.payment_info)
    TextView paymentInfoTextView;
    @BindView(R.id.shipping_container)
    View shippingContainer;

    /**
     * Extra key under which newIntent stores the order ID and from which onCreate and onResume
     * read it back.
     */
    private static final String INTENT_EXTRA_ORDER_ID = "orderID";
    /**
     * ID returned by OrderService for the pending fetch; both callbacks reset it to null, so a
     * non-null value means a request is still in flight.
     */
    private String requestId = null;
    /**
     * Set by onPause when it cancels an in-flight fetch, so onResume knows to start it again.
     */
    private boolean fetchCancelled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a valid session the screen closes before setContentView, so no views are ever
        // bound.
        if (!SessionCache.hasValidSession()) {
            Toaster.showToastResource(R.string.ui_login_must_login_err);

            finish();
            return;
        }

        // The screen also closes when the extra is missing; a present but null value still passes
        // this check.
        if (!getIntent().hasExtra(INTENT_EXTRA_ORDER_ID)) {
            LOG.error("Activity launched without OrderID");
            Toaster.showGenericError(getApplicationContext());

            finish();
            return;
        }

        setContentView(R.layout.activity_account_order_details);
        ButterKnife.bind(this);
        String orderID = getIntent().getStringExtra(INTENT_EXTRA_ORDER_ID);

        fetchOrderDetails(orderID);
    }

    public static Intent newIntent(Activity activity, String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_ORDER_ID, orderId);
        return intent;
    }

    /**
     * Does nothing when no session token is available, leaving the screen with no progress and no
     * data. Otherwise it shows a progress message and keeps the request ID so onPause can cancel
     * it.
     */
    private void fetchOrderDetails(final String orderID) {
        String token = LoginGuard.getSessionToken(this);

        if (token == null) {
            return;
        }

        showProgressFromResource(R.string.ui_account_order_details_getting_details_msg);

        // Both callbacks hide the progress and clear requestId before acting, so a later onPause
        // does not mark a finished request for refetch.
        requestId = OrderService.fetchOrderDetails(orderID, new ModelCallback() {
            @Override
            public void onModelLoaded(OrderDetailsWrapper model) {
                hideProgress();
                requestId = null;

                displayOrder(model);
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                hideProgress();
                requestId = null;

                Toaster.showToastMessage(response.getErrorMessage());
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                // Network failures are handled exactly like service errors: the response's error
                // message is shown as a toast.
                this.onServiceError(response);
            }
        });
    }

    /**
     * Every amount is formatted with the currency code from the order's model. Each header field
     * (date, status, number, total) is written only when non-null; otherwise the layout's text
     * stays.
     */
    private void displayOrder(OrderDetailsWrapper order) {
        if (order.getCreationDate() != null) {
            ((TextView)findViewById(R.id.date)).setText(order.getCreationDate());
        }

        if (order.getDisplayStatus() != null) {
            ((TextView)findViewById(R.id.status)).setText(order.getDisplayStatus());
        }

        if (order.getOrderId() != null) {
            ((TextView)findViewById(R.id.order_number)).setText("#" + order.getOrderId());
        }

        // The header total needs both the total and the currency code. For example, order ID
        // "1234" above shows as "#1234".
        if (order.getTotal() != null && order.getModel().getCurrencyCode() != null) {
            ((TextView)findViewById(R.id.total)).setText(
                    CurrencyFormatter.formatPrice(order.getTotal(), order.getModel().getCurrencyCode()));
        }

        // Display the shipping address if we have it from the server.
        if (order.getShippingAddress() != null && order.getShippingAddress().getModel() != null) {
            ((ViewGroup)findViewById(R.id.shipping_info)).addView(order.getShippingAddress().createView(this));
        } else {
            // Without an address or its model, the whole shipping section is hidden, not just the
            // address.
            shippingContainer.setVisibility(View.GONE);
        }

        // Display shipping method details if we have them from the server.
        String shippingMethod = order.getShippingMethod();
        // An empty method string counts as missing and hides the line; a method such as "Ground"
        // is shown after the shipped-by label and a space.
        if (shippingMethod != null && !shippingMethod.isEmpty()) {
            ((TextView)findViewById(R.id.shipping_method)).setText(
                    getResources().getString(R.string
                            .ui_account_order_details_shipped_by_label) + " " + shippingMethod);
        } else {
            findViewById(R.id.shipping_method).setVisibility(View.GONE);
        }

        // Display payment card details if we have them from the server.
        if (order.getPaymentCard() != null && order.getPaymentCard().isPresent()) {
            // The card is held in an optional wrapper; the owner line is hidden when the name is
            // null or empty, and the card's last four digits fill the payment_info label format.
            String ownerName = order.getPaymentCard().get().getOwner();

            if (ownerName != null && !ownerName.isEmpty()) {
                ((TextView)findViewById(R.id.payment_name)).setText(getResources().getString(R
                        .string.ui_account_order_details_payment_card_name) + " " + ownerName);
            } else {
                findViewById(R.id.payment_name).setVisibility(View.GONE);
            }

            ((TextView)findViewById(R.id.payment_info)).setText(
                    getResources().getString(R.string.ui_account_order_details_payment_card_label,
                            order.getPaymentCard().get().getCardNumberLastFour()));
        } else {
            // With no card present, the payment line shows a generic other-payment string instead.
            paymentInfoTextView.setText(getResources().getString(R.string
                    .order_details_other_payment));
        }

        // Display the total breakdown.
        ((TextView)findViewById(R.id.items_total)).setText(
                CurrencyFormatter
                        .formatPrice(order.getProductSubtotal(), order.getModel().getCurrencyCode()));
        ((TextView)findViewById(R.id.shipping_total)).setText(CurrencyFormatter
                .formatPrice(order.getShippingSubtotal(), order.getModel().getCurrencyCode()));
        ((TextView)findViewById(R.id.tax_total)).setText(
                CurrencyFormatter
                        .formatPrice(order.getTaxSubtotal(), order.getModel().getCurrencyCode()));
        ((TextView)findViewById(R.id.order_total)).setText(
                CurrencyFormatter.formatPrice(order.getTotal(), order.getModel().getCurrencyCode()));
        // Discount and gift-wrap totals, like the breakdown above, are written on every call
        // without a null check.
        discount.setText(CurrencyFormatter.formatPrice(order.getDiscount(), order.getModel().getCurrencyCode()));

        giftWrap.setText(CurrencyFormatter.formatPrice(order.getGiftWrapTotal(), order.getModel().getCurrencyCode()));

        // Display the products bought.
        ViewGroup productsContainer = (ViewGroup)findViewById(R.id.products_list);
        // One row per product is appended to products_list; a null or empty list leaves the
        // container as it was.
        if (order.getProducts() != null && !order.getProducts().isEmpty()) {
            for (Product2 item: order.getProducts()) {
                View productView = createProductView(item, order.getModel().getCurrencyCode());

                productsContainer.addView(productView);
            }
        }
    }

    /**
     * Inflates an ordered-product row without a parent, fills name, SKU, quantity and price in the
     * given currency, and returns it for the caller to attach.
     */
    public View createProductView(Product2 item, Currency currency) {
        View productView = getLayoutInflater().inflate(R.layout.list_item_product_ordered, null);
        TextView tv;

        /*
         * Product info
         */
        tv = (TextView)productView.findViewById(fm.feed.android.playersdk.R.id.title);
        tv.setText(item.getOrderItemProductName());

        tv = (TextView)productView.findViewById(R.id.sku);
        tv.setText(getResources().getString(R.string.view_product_sku_label) + " " +
                        item.getProductID());

        tv = (TextView)productView.findViewById(R.id.quantity);
        tv.setText(getResources().getString(R.string.view_product_quantity_label, item.getQuantity()));

        tv = (TextView)productView.findViewById(R.id.price);
        tv.setText(CurrencyFormatter.formatPrice(item.getPriceBigDecimal(), currency));

        // The status line prefers the readable status text and falls back to the raw status value;
        // with neither, item_status keeps its layout text.
        if(item.getOrderStatusText() != null) {
            tv = (TextView) productView.findViewById(R.id.item_status);
            tv.setText(getString(R.string.item_status, item.getOrderStatusText()));
        }
        else if(item.getOrderStatus() != null) { // fallback to status value
            tv = (TextView) productView.findViewById(R.id.item_status);
            tv.setText(getString(R.string.item_status, item.getOrderStatus()));
        }

        View clickCollectIndicator = productView.findViewById(R.id.click_collect_indicator);
        // The click-and-collect indicator is shown with the store name only when the item has one;
        // otherwise it keeps its layout visibility.
        if(item.getStoreName() != null) {
            clickCollectIndicator.setVisibility(View.VISIBLE);
            TextView clickCollectTxt = (TextView) productView.findViewById(R.id.click_collect_indicator_store);
            clickCollectTxt.setText(item.getStoreName());
        }

        return productView;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The fetch is marked for restart only when one was in flight; cancelAll is then called
        // even when requestId is null.
        if (requestId != null) {
            fetchCancelled = true;
        }
        ApiClient.cancelAll(requestId);
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so one pause leads to one refetch, using the order ID from
        // the original launch intent.
        if (fetchCancelled) {
            fetchCancelled = false;
            fetchOrderDetails(getIntent().getStringExtra(INTENT_EXTRA_ORDER_ID));
        }
    }

    @Override
    protected String getScreenName() {
        return "ORDER_DETAILS";
    }
}
