/*
 * Loads the signed-in customer's orders from the API and wraps the results for callers. Both fetch
 * methods require a valid SessionCache session, whose token is sent with the request;
 * fetchOrderDetails also needs a login customer ID, while fetchOrderList accepts a configured
 * loyalty ID instead. When a list callback is given, fetchOrderList replaces the application's
 * stored order list on each successful response, and refreshOrders uses it only to refresh that
 * stored list, with no error callback.
 */
package com.calvafen.mobile.consumer.session;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.callbacks.ListCallback;
import com.calvafen.mobile.consumer.callbacks.ModelCallback;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderSummaryModel;
import com.calvafen.mobile.consumer.wrappers.OrderDetailsWrapper;
import com.calvafen.mobile.consumer.wrappers.OrderSummaryWrapper;

import java.util.List;

public class OrderService {
    public static String fetchOrderDetails(String orderId, final ModelCallback callback, final ApiCallback errorCallback) {
        // Returns null without calling either callback when there is no valid session or no
        // customer ID, so a null request ID means nothing was sent.
        if (!SessionCache.hasValidSession() || !LoginHelper.getCustomerId().isPresent()) {
            return null;
        } else {
            return CalvaFenApiRequests.requestCustomerOrder(SessionCache.getToken().get(),
                    LoginHelper.getCustomerId().get(),
                    orderId,
                    new Response.Listener<GetOrderResponse>() {
                        @Override
                        public void onResponse(GetOrderResponse response) {
                            // A null response reaches neither callback; a response with a null or
                            // invalid order goes to the error callback.
                            if (response != null && response.getOrder() != null && response.getOrder().isValid()) {
                                callback.onModelLoaded(new OrderDetailsWrapper(response.getOrder()));
                            } else if (response != null) {
                                errorCallback.onServiceError(ApiResponse.invalidModel(response.getOrder()));
                            }
                        }
                    }, errorCallback);
        }
    }

    public static String fetchOrderList(final ListCallback callback, final ApiCallback errorCallback) {
        String requestId = null;
        // Orders can be fetched with either a login customer ID or a configured loyalty ID; with
        // neither, or no valid session, a network error is reported if an error callback was
        // given.
        if (!SessionCache.hasValidSession() || (!LoginHelper.getCustomerId().isPresent() && TextUtils.isEmpty(AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID)))) {
            if (errorCallback != null)
                errorCallback.onNetworkError(new ApiResponse("INVALID", CalvaFenApplication.getInstance().getResources().getString(R.string.try_again)));
        } else {
            // The login customer ID takes precedence over the loyalty ID.
            String sessionValue = LoginHelper.getCustomerId().isPresent() ? LoginHelper.getCustomerId().get() : AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID);
            // The session token is sent together with whichever ID was chosen above.
            requestId = CalvaFenApiRequests.requestCustomerOrders(SessionCache.getToken().get(),
                    sessionValue,
                    new Response.Listener<OrderListResponse>() {
                        @Override
                        public void onResponse(OrderListResponse response) {
                            if (callback != null) {
                                List<OrderSummaryWrapper> orders = Lists.newArrayList();

                                // The application's orders are set to this list before it is
                                // filled, so they are replaced even when the response holds no
                                // orders. A null callback skips all handling, including this.
                                CalvaFenApplication.getInstance().setOrders(orders);

                                if (response.getOrderList() != null && response.getOrderList() != null && !response.getOrderList().isEmpty()) {
                                    for (OrderSummaryModel model : response.getOrderList()) {
                                        orders.add(new OrderSummaryWrapper(model));
                                    }
                                }
                                // An empty or missing order list still calls onListLoaded, with an
                                // empty list.
                                callback.onListLoaded(orders);
                            }
                        }
                    }, errorCallback);
        }
        return requestId;
    }

    /**
     * With a null error callback, a missing session or missing IDs report nothing.
     */
    public static void refreshOrders() {
        OrderService.fetchOrderList(new ListCallback() {
            @Override
            public void onListLoaded(List list) {
                // The stored orders are set twice per refresh, first inside fetchOrderList and
                // then here, both times with the same list object.
                CalvaFenApplication.getInstance().setOrders(list);
            }
        }, null);
    }
}
