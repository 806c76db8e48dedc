/*
 * Loads the signed-in customer's closet and shows each product as a clickable summary card that
 * opens its detail screen. onCreate picks a layout model, using the closet layout or else the
 * search layout, and then checks access. With loyalty-ID login enabled a loyalty ID is required;
 * otherwise a valid session is required, and failing either closes the screen. Once access passes,
 * fetchCloset requests the closet and extracts product IDs, then fetchProductSummaries fetches
 * them and adds the cards. Both request IDs are kept so onDestroy can cancel any that are still
 * running.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetProduct;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.views.GridViewGroup;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

public class MyClosetActivity extends AbstractStyledActivity {

    @BindView(R.id.products_area)
    GridViewGroup productsArea;
    @BindView(R.id.closet_view)
    View myClosetParentView;

    /**
     * This is the closet layout from the config, or the search layout when that is null; it
     * supplies the background colour and the styling of each card.
     */
    private SearchLayoutModel layoutModel;
    /**
     * These are the request handles returned by the API helpers; either may still be null in
     * onDestroy if its request never started.
     */
    private String summaryRequestId;
    private String productsRequestId;
    /**
     * Filled from the closet response and sent as the by-ID summaries request.
     */
    private List<String> productIds;
    private String loyaltyId;

    private static final AppLogger LOG = new AppLogger(MyClosetActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycloset);
        ButterKnife.bind(this);

        loyaltyId = AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID);

        hasActionBarMenu = true;
        layoutModel = MobileConfigManager.getInstance().getConfig().getClosetLayout();

        if(layoutModel == null) {
            layoutModel = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        }

        // Branch order matters: with loyalty-ID login on, a missing loyalty ID ends the screen
        // even if a session exists. With it off, a missing session sends the user to sign-in.
        // Loyalty-ID login with an ID present skips the session check entirely.
        if(AppConfig.isEnabled(AppConfig.ConfigKey.USE_LOYALTY_ID_AS_LOGIN) && TextUtils.isEmpty(loyaltyId)) {
            Toaster.showToastResource(R.string.no_closet_message);
            finish();
        } else if(!SessionCache.hasValidSession() && !AppConfig.isEnabled(AppConfig.ConfigKey.USE_LOYALTY_ID_AS_LOGIN)) {
            Toaster.showToastResource(R.string.ui_login_must_login_err);
            startActivity(MerchantSignInActivity.createIntent(MyClosetActivity.this, false, true));
            finish();
        } else {
            myClosetParentView.setBackgroundColor(layoutModel.getImageAreaBackgroundColor().toAndroidColor());
            fetchCloset();
        }
    }

    private void fetchCloset() {
        showProgress();
        // The customer ID is preferred, and the loyalty ID is used only when no customer ID exists.
        String customerId = LoginHelper.getCustomerId().isPresent() ? LoginHelper.getCustomerId().get() : loyaltyId;
        // If there is no session token, an empty string is sent in its place.
        productsRequestId = CalvaFenApiRequests.requestMyCloset(SessionCache.getToken().or(""), customerId, new Response.Listener<MyClosetResponse>() {
            @Override
            public void onResponse(MyClosetResponse response) {
                // A null closet list ends the flow with a log entry and the spinner hidden; no
                // cards are added.
                if(response.getResponse() == null) {
                    LOG.error("response returned is null while calling my closet");
                    hideProgress();
                } else {
                    productIds = extractProductIds(response.getResponse());
                    fetchProductSummaries();
                }

            }
        },new ApiCallback(){
            // Both error paths hide progress and log the message; the screen stays open with no
            // cards.
            @Override
            public void onNetworkError(ApiResponse volleyError) {
                hideProgress();
                LOG.error(volleyError.getErrorMessage());
            }

            @Override
            public void onServiceError(ApiResponse errorResponse) {
                hideProgress();
                LOG.error(errorResponse.getErrorMessage());
            }

        });
    }

    private void fetchProductSummaries() {
        // Progress shown in fetchCloset stays visible through this second request and is hidden
        // when the summaries arrive.
        summaryRequestId = CalvaFenApiRequests.requestProductsById(productIds, new Response.Listener<List<Product2>>() {
            @Override
            public void onResponse(List<Product2> response) {
                hideProgress();
                addProductViews(response);
            }
        }, new ApiCallback());

    }

    private void addProductViews(List<Product2> products) {
        // One card is added per product, in response order; because product is final, each click
        // listener opens its own product.
        for(final Product2 product : products) {
            ProductSummaryGridView productSummaryGridView = new ProductSummaryGridView(MyClosetActivity.this, layoutModel);
            productSummaryGridView.setProduct(product);
            productSummaryGridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ProductDetailActivity.createIntentWithSourceProduct(MyClosetActivity.this, product, null);
                    startActivity(intent);
                }
            });
            productsArea.addView(productSummaryGridView);
        }
    }

    @Override
    protected void onDestroy() {
        // Both requests are cancelled before super.onDestroy.
        ApiClient.cancelAll(summaryRequestId);
        ApiClient.cancelAll(productsRequestId);
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        // Closet visits are reported under the same screen name as search.
        return "SEARCH";
    }

    /**
     * The closet's order and any duplicates are kept; an empty closet gives an empty ID list.
     */
    private List<String> extractProductIds(List<MyClosetProduct> myClosetProduct) {
        List<String> productIds = new ArrayList<>();
        for(MyClosetProduct product : myClosetProduct) {
            productIds.add(product.getProductId());
        }
        return productIds;
    }
}
