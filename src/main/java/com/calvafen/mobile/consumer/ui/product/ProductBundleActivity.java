/*
 * Shows one product bundle: a header with title, image, HTML description and price, then a
 * tappable summary row for each product. The screen starts in one of two ways. It may get the
 * bundle and its products as JSON strings in the intent, which are parsed and shown at once. Or it
 * may get only a bundle id, and the bundle is then fetched from the injected repository. For a
 * fetched bundle, products that belong to a variant group are replaced by their groups, loaded in
 * a second request. The loading flag marks a fetch still in progress, so a fetch cancelled in
 * onStop is sent again in onRestart.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.model.AddToCartClickListener;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundle;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;

import dagger.android.AndroidInjection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product bundle: fetched by its id (with each product's variant group), or given with its
 * products, e.g. from a chat attachment. Each product opens its detail screen.
 */
public class ProductBundleActivity extends AbstractStyledActivity {

    private static final String BUNDLE_ID_KEY = withPackagePrefix("bundleId");
    private static final String BUNDLE_JSON_KEY = withPackagePrefix("bundleJson");
    private static final String PRODUCTS_KEY = withPackagePrefix("bundleProducts");
    private static final String BUYABLE_KEY = withPackagePrefix("buyable");
    /**
     * Request code for the login screen started through LoginGuard; onActivityResult matches it to
     * retry the fetch or close.
     */
    private static final int LOGIN_REQUEST = 1;

    @Inject
    ProductBundleRepository productSearchFacade;

    /**
     * True from the start of a bundle fetch until the products are shown or the request could not
     * be sent; onRestart fetches again while it is set.
     */
    private boolean loading;

    public static Intent createBundleIntent(Context context, String bundleId) {
        return new Intent(context, ProductBundleActivity.class).putExtra(BUNDLE_ID_KEY, bundleId);
    }

    /**
     * @param buyable each product gets its own add-to-cart button
     */
    public static Intent createProductsIntent(Activity activity, Product2 bundle, List<Product2> products, boolean buyable) {
        // Each product travels as a JSON string, so onCreate can rebuild it with new
        // Product2(JSONObject) on the other side.
        ArrayList<String> productJson = new ArrayList<>();
        for (Product2 product : products) {
            productJson.add(toJson(product));
        }
        return new Intent(activity, ProductBundleActivity.class)
                .putExtra(BUNDLE_JSON_KEY, toJson(bundle))
                .putStringArrayListExtra(PRODUCTS_KEY, productJson)
                .putExtra(BUYABLE_KEY, buyable);
    }

    private static String toJson(Product2 product) {
        // The product's own JSON is preferred; a product without one is serialized from its fields
        // with Gson instead.
        return product.getJson() != null ? product.getJson().toString() : new Gson().toJson(product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the injected repository field before super.onCreate, so productSearchFacade is set
        // before any later step uses it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_bundle);
        hasActionBarMenu = true;

        // The JSON path wins over the id path when both extras are present.
        JSONObject bundleJson = getIntentExtraJson(BUNDLE_JSON_KEY);
        if (bundleJson != null) {
            Product2 bundle = new Product2(bundleJson);
            // The min and max variant prices are wrapped in BigDecimal so the same priceRange also
            // serves the fetched ProductBundle.
            showHeader(bundle.getName(), bundle.getProductBundleImage(), bundle.getDescription(),
                    priceRange(new BigDecimal(bundle.getMinVariantPrice()), new BigDecimal(bundle.getMaxVariantPrice()), bundleJson));
            List<Product2> products = new ArrayList<>();
            for (String json : getIntent().getStringArrayListExtra(PRODUCTS_KEY)) {
                try {
                    products.add(new Product2(new JSONObject(json)));
                } catch (JSONException e) {
                    // One unparseable product closes the screen instead of showing a partial
                    // bundle.
                    finishWithError("Bad bundle product: " + json);
                    return;
                }
            }
            showProducts(products);
        } else if (getIntent().getStringExtra(BUNDLE_ID_KEY) != null) {
            loadBundle();
        } else {
            finishWithError("Missing bundle intent keys!");
        }
    }

    /**
     * Bundle details need a login; without one the user is asked to sign in first.
     */
    private void loadBundle() {
        showDefaultProgress();
        loading = true;
        // Searches in the current store; a result goes to showBundle, and a service or network
        // error closes the screen with the response's message.
        boolean sent = productSearchFacade.fetchBundle(getIntent().getStringExtra(BUNDLE_ID_KEY),
                CalvaFenApplication.getInstance().getSearchStoreId(), null, this::showBundle, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        finishWithError(response.getErrorMessage());
                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        finishWithError(response.getErrorMessage());
                    }
                });
        // A false result means the request was not sent. Progress and the loading flag are undone,
        // and LoginGuard may prompt for login with LOGIN_REQUEST, whose result comes back to
        // onActivityResult.
        if (!sent) {
            loading = false;
            hideProgress();
            LoginGuard.promptLoginIfNeeded(this, this::finish, LOGIN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the login screen returns, a valid session retries the fetch; without one the screen
        // closes, since the bundle cannot be loaded.
        if (requestCode == LOGIN_REQUEST) {
            if (SessionCache.hasValidSession()) {
                loadBundle();
            } else {
                finish();
            }
        }
    }

    private void showBundle(ProductBundle bundle) {
        // A null bundle in a successful answer means the id matched nothing.
        if (bundle == null) {
            finishWithError("Bundle not found: " + getIntent().getStringExtra(BUNDLE_ID_KEY));
            return;
        }
        showHeader(bundle.getTitle(), bundle.getImageUrl(), bundle.getDescription(),
                priceRange(bundle.getVariantMinPrice(), bundle.getVariantMaxPrice(), bundle.json));

        // A bundled product with a variant group is shown as that group, with that group's price
        // range; one without a group is shown as it is.
        List<String> variantGroups = new ArrayList<>();
        for (Product2 product : bundle.getProducts()) {
            // Each group id is kept once, in first-seen order. For example, products in groups A,
            // A and B plus one ungrouped product give [A, B].
            if (product.getVariantGroupId() != null && !variantGroups.contains(product.getVariantGroupId())) {
                variantGroups.add(product.getVariantGroupId());
            }
        }
        // With no grouped products the bundle's own products are shown at once, with no second
        // request and progress hidden here.
        if (variantGroups.isEmpty()) {
            hideProgress();
            showProducts(bundle.getProducts());
        } else {
            productSearchFacade.loadVariantGroups(variantGroups, getMobileConfig().getSnsSearchConfigName(), products -> {
                hideProgress();
                // Progress stays up until the groups arrive. The loaded group products come first,
                // followed by the ungrouped bundle products in bundle order.
                List<Product2> shown = new ArrayList<>(products);
                for (Product2 product : bundle.getProducts()) {
                    if (product.getVariantGroupId() == null) {
                        shown.add(product);
                    }
                }
                showProducts(shown);
            });
        }
    }

    /**
     * The bundle's price: its min price, or the min-max range when the max is higher.
     */
    private String priceRange(BigDecimal min, BigDecimal max, JSONObject json) {
        String price = CurrencyFormatter.formatPrice(min, CalvaFenApplication.getInstance().getCurrency(json));
        // Both ends use the currency read from the same JSON. For example, min 20 and max 35 give
        // the bundle_price_range string with both formatted prices, while min 20 and max 20 give
        // just the formatted 20.
        if (max.compareTo(min) > 0) {
            price = getString(R.string.bundle_price_range, price,
                    CurrencyFormatter.formatPrice(max, CalvaFenApplication.getInstance().getCurrency(json)));
        }
        return price;
    }

    /**
     * A null description shows as empty text; otherwise it is rendered from HTML. The action bar
     * title repeats the bundle title when there is an action bar.
     */
    private void showHeader(String title, String imageUrl, String description, String price) {
        ((TextView) findViewById(R.id.bundle_title)).setText(title);
        ((NetworkImageView) findViewById(R.id.bundle_image)).setImageUrl(imageUrl, ApiClient.getImageLoader());
        ((TextView) findViewById(R.id.bundle_description)).setText(description == null ? "" : Html.fromHtml(description));
        ((TextView) findViewById(R.id.bundle_price)).setText(price);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void showProducts(List<Product2> products) {
        // Clearing the flag here marks the fetch as done, so onRestart does not reload a bundle
        // that is already shown.
        loading = false;
        LinearLayout list = (LinearLayout) findViewById(R.id.bundle_products);
        // Rows are rebuilt from scratch, so showing the list again does not append duplicates.
        list.removeAllViews();
        // createBundleIntent never sets this extra, so bundles opened by id default to no buy
        // buttons.
        boolean buyable = getIntent().getBooleanExtra(BUYABLE_KEY, false);
        for (final Product2 product : products) {
            ProductSummaryView view = new ProductSummaryView(this);
            view.setProduct(product);
            view.hideBuyButton(!buyable);
            if (buyable) {
                // The listener's callback rebuilds the options menu after each add, whatever its
                // outcome.
                view.findViewById(R.id.btn_buy).setOnClickListener(new AddToCartClickListener(null, this, product,
                        view, null, null, true, getScreenName(), null, null, added -> invalidateOptionsMenu()));
            }
            view.setOnClickListener(v -> openProduct(product));
            list.addView(view);
        }
    }

    /**
     * A product known only by its variant group opens by that group.
     */
    private void openProduct(Product2 product) {
        // Because && binds tighter than ||, this reads as valid, or JSON present and non-empty.
        // Such a product opens with its own data; any other product opens by a "variant==" id
        // built from its group id.
        if (product.isValid() || product.getJson() != null && product.getJson().length() > 0) {
            startActivity(ProductDetailActivity.createIntentWithSourceProduct(this, product, getScreenName()));
        } else {
            startActivity(ProductDetailActivity.createIntentForProductIdNoAutosave(this, "variant==" + product.getVariantGroupId()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending fetches are cancelled while the screen is hidden; loading stays set, so
        // onRestart sends the fetch again.
        productSearchFacade.cancelAllRequests();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (loading) {
            loadBundle();
        }
    }

    @Override
    protected String getScreenName() {
        // Also used as the source when a product row opens its detail screen or adds to cart.
        return "PRODUCT_BUNDLE";
    }
}
