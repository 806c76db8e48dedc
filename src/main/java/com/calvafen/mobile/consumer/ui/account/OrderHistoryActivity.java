/*
 * Lists the signed-in user's orders and opens the detail screen for a tapped one. onCreate binds
 * the layout, then either sends a user without a valid session to sign-in and closes, or starts
 * fetchOrders. fetchOrders clears the list, requests the orders and, on success, adds one
 * clickable row per order built by createOrderView. requestId and reloadOnResume let onPause
 * cancel a pending request and onResume start it again.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.OrderService;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.callbacks.ListCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.wrappers.OrderSummaryWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderHistoryActivity extends AbstractStyledActivity {

    @BindView(R.id.no_orders)
    View noOrdersView;
    /**
     * ID of the pending order-list request; null when none is in flight.
     */
    private String requestId = null;
    /**
     * Set when onPause cancels an in-flight request, telling onResume to fetch again.
     */
    private boolean reloadOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_order_history);
        ButterKnife.bind(this);

        // The layout is bound before this check, so the sign-in screen starts while this activity
        // finishes.
        if (!SessionCache.hasValidSession()) {
            Toaster.showToastResource(R.string.ui_login_must_login_err);

            startActivity(MerchantSignInActivity.createIntent(this, false, true));
            finish();
        } else {
            fetchOrders();
        }
    }

    private void fetchOrders() {
        String token = LoginGuard.getSessionToken(this);

        // With no token, no request is sent, no progress shows and the list keeps its rows.
        if (token == null) {
            return;
        }

        showProgressFromResource(R.string.ui_account_order_history_getting_orders_msg);

        LinearLayout listLayout = (LinearLayout)findViewById(R.id.list);
        // Old rows are removed first, so a refetch after onResume replaces the list instead of
        // appending to it.
        listLayout.removeAllViews();

        requestId = OrderService.fetchOrderList(new ListCallback() {
            @Override
            public void onListLoaded(List<OrderSummaryWrapper> orders) {
                hideProgress();
                requestId = null;
                // An empty result shows the no-orders view; one or more orders hide it.
                if (orders.size() > 0) {
                    noOrdersView.setVisibility(View.GONE);
                } else {
                    noOrdersView.setVisibility(View.VISIBLE);
                }

                for (final OrderSummaryWrapper order : orders) {
                    // The ID is captured per row, so each click listener opens its own order.
                    final String orderId = order.getOrderId();

                    View orderView = createOrderView(order);
                    orderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap sends a navigation tracking event carrying the order ID,
                            // both as the event value and in the params map under ORDER_ID_VALUE,
                            // before opening the detail screen.
                            Map<Object, Object> eventData = new HashMap<>();
                            eventData.put(AnalyticsVariable.ORDER_ID_VALUE, orderId);
                            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams
                                    (
                                            new TrackingEvent
                                                    (
                                                            "ORDER_HISTORY",
                                                            EventType.NAVIGATION,
                                                            AnalyticsEvent.ORDER_DETAIL,
                                                            orderId,
                                                            0
                                                    )
                                            ,
                                            eventData
                                    );
                            Intent intent = OrderDetailActivity.newIntent(OrderHistoryActivity.this, orderId);

                            startActivity(intent);
                        }
                    });

                    listLayout.addView(orderView);
                }
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                // Any failure shows the response's error message and the no-orders view; the list
                // stays empty because it was cleared before the request.
                hideProgress();
                requestId = null;

                Toaster.showToastMessage(response.getErrorMessage());
                noOrdersView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                // Network failures follow the same path as service errors.
                this.onServiceError(response);
            }
        });
    }

    /**
     * Builds one order row with date and formatted order ID; the total is hidden when null,
     * otherwise formatted in the order's currency.
     */
    private View createOrderView(OrderSummaryWrapper order) {
        View orderView = getLayoutInflater().inflate(R.layout.list_item_order, null);
        TextView tv = (TextView)orderView.findViewById(R.id.date);
        tv.setText(order.getCreationDate());

        tv = (TextView)orderView.findViewById(R.id.order_number);
        tv.setText(getResources().getString(R.string.view_order_id_label, order.getOrderId()));

        if (order.getTotal() == null) {
            orderView.findViewById(R.id.total).setVisibility(View.GONE);
        } else {
            tv = (TextView)orderView.findViewById(R.id.total);
            tv.setText(CurrencyFormatter.formatPrice(order.getTotal(), order.getModel().getCurrencyCode()));
        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Each row fills the width, wraps its height and gets a 10 dp bottom margin, converted to
        // pixels for the screen density.
        params.bottomMargin = ViewUtils.dpToPx(10, this);
        orderView.setLayoutParams(params);

        return orderView;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancelAll runs before the check, with a null ID when nothing is pending. A pending
        // request is forgotten here and a reload is scheduled for onResume.
        ApiClient.cancelAll(requestId);
        if (requestId != null) {
            requestId = null;
            reloadOnResume = true;
        }
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the refetch, so one pause leads to one reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            fetchOrders();
        }
    }

    @Override
    protected String getScreenName() {
        return "ORDER_HISTORY";
    }
}
