/*
 * Shows a grid of products fetched by ID and opens a bundle or detail screen for the tapped
 * product. Grid spacing, padding and column count come from the mobile configuration. The IDs
 * arrive as a String array extra written by createIntent, and onCreate finishes early if it is
 * missing. loadProducts fills the products list and sets the adapter when the repository answers;
 * onStop cancels pending requests, and onRestart reloads only if no adapter was ever set. The
 * click handler reads products by position, so it relies on the adapter showing that same list.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.search.ProductListAdapter;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MultipleProductsActivity extends AbstractStyledActivity {

    /**
     * createIntent and validateProductIds must both use this constant as the extra key.
     */
    private static final String PRODUCTS_ARRAY_KEY = withPackagePrefix("productsArray");

    @BindView(R.id.list)
    GridView productGridView;

    /**
     * Set by AndroidInjection.inject, which runs before super.onCreate so the field is ready
     * before loadProducts uses it.
     */
    @Inject
    ProductBundleRepository productSearchFacade;

    private String[] productIds;
    /**
     * Empty until the first response; loadProducts' callback replaces it with the fetched list.
     */
    private List<Product2> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);
        // Without IDs the activity is already finishing, so no layout is set and no load starts.
        if(!validateProductIds()) {
            return;
        }
        setContentView(R.layout.activity_product_multiple_products);

        ButterKnife.bind(this);
        hasActionBarMenu = true;

        SearchLayoutModel slm = getMobileConfig().getSearchLayout();
        productGridView.setBackgroundColor(slm.getScreenBackgroundColor().toAndroidColor());

        // Cell margins map to grid spacing in pixels: HALF gives 20, NONE gives 0, and any other
        // value gives 40.
        switch (slm.getCellMargins()) {
            case HALF:
                productGridView.setHorizontalSpacing(20);
                productGridView.setVerticalSpacing(20);
                break;
            case NONE:
                productGridView.setHorizontalSpacing(0);
                productGridView.setVerticalSpacing(0);
                break;
            default:
                productGridView.setHorizontalSpacing(40);
                productGridView.setVerticalSpacing(40);
                break;
        }

        // Only NONE and DEFAULT set padding, both with 150 px at the bottom; any other value keeps
        // the padding from the layout.
        switch (slm.getScreenPadding()) {
            case NONE:
                productGridView.setPadding(0, 0, 0, 150);
                break;
            case DEFAULT:
                productGridView.setPadding(40, 0, 40, 150);
        }

        // The grid type is matched ignoring case, and an unrecognised value falls back to two
        // columns, the same as TWO_COLUMN.
        String gridualColumnStype = MobileConfigManager.getInstance().getConfig().getSearchLayoutGridType();
        if(gridualColumnStype.equalsIgnoreCase("THREE_COLUMN")) {
            productGridView.setNumColumns(3);
        } else if(gridualColumnStype.equalsIgnoreCase("TWO_COLUMN")) {
            productGridView.setNumColumns(2);
        } else if(gridualColumnStype.equalsIgnoreCase("ONE_COLUMN")) {
            productGridView.setNumColumns(1);
        } else {
            productGridView.setNumColumns(2);
        }

        productGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Without a PDP layout in the config, no detail screen opens; a toast is shown
            // instead.
            if(getMobileConfig().getPdpLayout() == null) {
                Toast.makeText(MultipleProductsActivity.this,"PDP Template Error",Toast.LENGTH_SHORT).show();
            } else {
                Product2 product = products.get(i);
                // Bundles open by bundle ID. Other products open by variant ID only if that ID is
                // non-empty, differs from the product ID and has a different colour; for example,
                // a variant ID equal to the product ID falls through to opening with the whole
                // product.
                if(product.isProductBundle()) {
                    startActivity(ProductBundleActivity.createBundleIntent(MultipleProductsActivity.this,product.getProductBundleId()));
                } else if(!product.getSelectedPLPProductVariantID().isEmpty()&&
                        !product.getSelectedPLPProductVariantID().equals(product.getProductID())&&
                        !product.getSelectedPLPProductVariantColor().equals(product.getColor())){
                    // The selected variant differs from the listed product, so open it by its own ID
                    startActivity(ProductDetailActivity.createIntentForProductId(MultipleProductsActivity.this,product.getSelectedPLPProductVariantID(),null));
                } else {
                    startActivity(ProductDetailActivity.createIntentWithSourceProduct(MultipleProductsActivity.this, product, null));
                }


            }} );
        loadProducts();
    }

    private boolean validateProductIds() {
        // This sets productIds as a side effect and returns whether the extra was present; an
        // empty array still counts as valid.
        productIds = getIntent().getStringArrayExtra(PRODUCTS_ARRAY_KEY);
        if (productIds == null) {
            finishWithError("Missing product IDs intent key!");
        }
        return productIds != null;
    }

    private void loadProducts() {
        // The callback's parameter shadows the field, so it is copied into this.products before
        // the adapter is built over that same list.
        productSearchFacade.getProductsById(productIds, CalvaFenApplication.getInstance().getSearchStoreId(), products -> {
            this.products = products;
            ProductListAdapter adapter = new ProductListAdapter(getLayoutInflater(), this.products, this);
            adapter.setGridMode(true);
            adapter.setLoadingHidden(true);
            productGridView.setAdapter(adapter);
        }, new ApiCallback());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null adapter means no load has completed, as when a request was cancelled in onStop; a
        // finished load is not repeated.
        if (productGridView.getAdapter() == null) {
            loadProducts();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending by-ID requests are dropped whenever the activity stops, so onRestart may need to
        // reload.
        productSearchFacade.cancelProductsByIdRequests();
    }

    @Override
    protected String getScreenName() {
        // If the analytics-page extra is missing or empty, the screen name is an empty string.
        return !TextUtils.isEmpty(getIntent().getStringExtra("PRODUCT_ANALYTICS_PAGE")) ?
                getIntent().getStringExtra("PRODUCT_ANALYTICS_PAGE") : "";
    }

    /**
     * The list is copied into a String array to match getStringArrayExtra in validateProductIds; a
     * null analyticsPage gives an empty screen name.
     */
    public static Intent createIntent(List<String> productIds, Context context,String analyticsPage) {
        Intent intent = new Intent(context, MultipleProductsActivity.class);
        intent.putExtra(PRODUCTS_ARRAY_KEY, productIds.toArray(new String[productIds.size()]));
        intent.putExtra("PRODUCT_ANALYTICS_PAGE",analyticsPage);
        return intent;
    }
}
