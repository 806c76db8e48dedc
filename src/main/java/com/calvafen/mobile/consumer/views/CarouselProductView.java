/*
 * Fills a horizontal scroller with product cards from one of three sources chosen by
 * productSource: product IDs listed in deepLink, a search whose query comes from deepLink, or the
 * saved wishlist. The constructor does all the work through bindContent. The first two sources
 * load asynchronously through ProductBundleRepository, and their callbacks pass the resulting list
 * to addProductCards. That method builds one horizontal row of cards, and each card opens the
 * product detail screen. An empty wishlist gets a centered text label instead of cards.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.search.VariantGroupLookup;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

import java.util.List;

import org.json.JSONException;

public class CarouselProductView extends HorizontalScrollView {

    /**
     * The view is built and filled in one step, and the class offers no public way to change its
     * source later.
     */
    public CarouselProductView(AbstractBaseActivity context, ProductBundleRepository productBundleRepository,
                               String deepLink, String productSource) {
        super(context);
        bindContent(context, productBundleRepository, deepLink, productSource);
    }

    private void bindContent(final AbstractBaseActivity context,
                             ProductBundleRepository productBundleRepository,
                             String deepLink, String productSource) {

        // Source names match case-insensitively, so "Products" and "PRODUCTS" both take this
        // branch. An unknown or null productSource matches no branch and leaves the view empty.
        if ("products".equalsIgnoreCase(productSource)) {

            // deepLink is split on commas with no trimming: "12,34" gives {"12","34"}, but "12,
            // 34" gives {"12"," 34"} with a leading space.
            final String[] productIDs = deepLink != null ? deepLink.split(",") : null;
            if (productIDs != null) {
                // Cards are added only in the success callback, so the view stays empty until the
                // response arrives.
                productBundleRepository.getProductsById(productIDs, CalvaFenApplication.getInstance().getSearchStoreId(),
                        response -> addProductCards(context, response), new ApiCallback());
            }
        } else if ("search".equalsIgnoreCase(productSource) && deepLink != null) {
            // A null deepLink makes no search request. productQuery is null when the
            // link has no productQuery parameter, and it is passed on as is.
            Uri uri = Uri.parse(deepLink);
            String productQuery = uri.getQueryParameter("productQuery");
            productBundleRepository.searchProducts(productQuery, 0, false, null, null,
                    CalvaFenApplication.getInstance().getSearchStoreId(), r -> {
                        try {
                            // Products are read from response.docs. A missing key or a value of
                            // the wrong type throws JSONException, and then no cards are added.
                            final List<Product2> products = VariantGroupLookup
                                    .parseProducts(r.getJSONObject("response").getJSONArray("docs"));
                            addProductCards(context, products);
                        } catch (JSONException e) {
                            // Do nothing
                        }
                    }, new ApiCallback(), new SearchQuery());
        } else if ("wishlist".equalsIgnoreCase(productSource)) {
            List<Product2> wishlistProducts = ProductsManager.getInstance().getSavedProducts();
            // A null list and an empty list both show the label.
            if (wishlistProducts == null || wishlistProducts.isEmpty()) {
                TextView emptyMsgTextView = new TextView(this.getContext());
                LayoutParams emptyMsgTextViewParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                emptyMsgTextView.setLayoutParams(emptyMsgTextViewParams);
                emptyMsgTextView.setText(R.string.ui_wishlist_empty_label);
                emptyMsgTextView.setGravity(Gravity.CENTER);
                addView(emptyMsgTextView);
            } else {
                addProductCards(context, wishlistProducts);
            }
        }
    }

    /**
     * HorizontalScrollView allows only one direct child, so every card goes into a single
     * LinearLayout container. Calling this twice on the same view, or after the empty-wishlist
     * label was added, would fail when adding a second child. The container is added even when
     * products is null, which leaves an empty row.
     */
    private void addProductCards(AbstractBaseActivity context, List<Product2> products) {
        setScrollbarFadingEnabled(false);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout productCardLayoutContainer = new LinearLayout(context);
        productCardLayoutContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(productCardLayoutContainer);
        if (products != null) {
            for (int i = 0; i < products.size(); ++i) {
                Product2 product = products.get(i);
                ProductSummaryGridView productSummaryGridView = new ProductSummaryGridView(context, 0.4);
                productSummaryGridView.setProduct(product);
                // Each card is tagged with its position in the list, starting at 0.
                productSummaryGridView.setTags(i);

                // The intent is built once per product and captured by that card's listener, so
                // each tap opens the product that card shows.
                final Intent intent = ProductDetailActivity.createIntentWithSourceProduct(context, product, null);

                productSummaryGridView.setOnClickListener(v -> context.startActivity(intent));

                LinearLayout.LayoutParams catalogGridViewParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(displayMetrics);
                int widthInPixels = displayMetrics.widthPixels;
                // Padding is given in raw pixels, so it looks thinner on denser screens.
                productSummaryGridView.setPadding(5, 5, 0, 0);
                // Each card is 42% of the screen width in pixels. On a display 1080 pixels wide, a
                // card is (int)(0.42 * 1080) = 453 px, so about 2.4 cards are visible at once.
                catalogGridViewParams.width = (int)(0.42 * widthInPixels);
                productSummaryGridView.setLayoutParams(catalogGridViewParams);

                productCardLayoutContainer.addView(productSummaryGridView);
            }
        }
    }
}
