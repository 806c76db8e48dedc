/*
 * Hosts product search results in one fragment container and picks the first search from the
 * launch intent. The choices are a bundle listing, a search URI, or a barcode scan from an
 * external scanner app whose result runs as a keyword search. Keywords typed in the search box run
 * on the keyboard's search action or Enter. Each search goes through showResults, which replaces
 * the shown fragment. As the results' listener, it opens a bundle or product detail screen for a
 * tapped product and hides the keyboard on scroll. It accepts results' titles only when the intent
 * brought none.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;

import dagger.android.AndroidInjection;

/**
 * Product search: typed keywords, a search deep link, a scanned barcode, or bundles. The results
 * are a SearchResultsFragment.
 */
public class ProductInstantSearchActivity extends AbstractStyledActivity implements SearchResultsFragment.SearchResultsListener {

    private static final String URI_KEY = withPackagePrefix("searchUri");
    private static final String HIDE_SEARCH_KEY = withPackagePrefix("hideSearch");
    private static final String TITLE_KEY = withPackagePrefix("title");
    private static final String BARCODE_KEY = withPackagePrefix("barcode");
    private static final String BUNDLE_KEY = withPackagePrefix("bundles");
    private static final String BUNDLE_SKUS_KEY = withPackagePrefix("bundleSkus");
    private static final String BUNDLE_TYPE_KEY = withPackagePrefix("bundleType");
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    /**
     * Matched in onActivityResult to recognise the scanner's reply.
     */
    private static final int SCAN_REQUEST = 1;

    private EditText searchInput;

    /**
     * @param hideSearch hides the keyword box, e.g. for a category's products
     * @param title      the screen title, or null for the keyword
     */
    public static Intent createDeepLinkIntent(Context context, Uri uri, boolean hideSearch, String title) {
        return new Intent(context, ProductInstantSearchActivity.class)
                .putExtra(URI_KEY, uri)
                .putExtra(HIDE_SEARCH_KEY, hideSearch)
                .putExtra(TITLE_KEY, title);
    }

    public static Intent createBarcodeScanIntent(Context context) {
        return new Intent(context, ProductInstantSearchActivity.class).putExtra(BARCODE_KEY, true);
    }

    /**
     * @param skus comma-separated bundle ids, or null for every bundle
     */
    public static Intent createProductBundleIntent(Context context, String skus, String type) {
        return new Intent(context, ProductInstantSearchActivity.class)
                .putExtra(BUNDLE_KEY, true)
                .putExtra(BUNDLE_SKUS_KEY, skus)
                .putExtra(BUNDLE_TYPE_KEY, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection precedes super.onCreate, as the Dagger Android pattern expects, so injected
        // members are set before the base class's setup runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_instant_search);
        hasActionBarMenu = true;

        searchInput = (EditText) findViewById(R.id.search_query);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null for plain IME actions. A hardware Enter counts only on key-down,
            // so one press does not search twice on down and up.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                // The action is consumed even when the trimmed text is empty; searchKeyword then
                // does nothing.
                searchKeyword(searchInput.getText().toString().trim());
                return true;
            }
            return false;
        });

        // An intent title takes precedence over any title the results report later through
        // setTitle.
        if (getIntent().getStringExtra(TITLE_KEY) != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_KEY));
        }
        // The shown fragment is restored on recreation.
        if (savedInstanceState != null) {
            // Returning here stops a recreated activity from starting the search or the scanner
            // again.
            return;
        }
        Uri uri = getIntent().getParcelableExtra(URI_KEY);
        // Precedence is bundles, then a URI, then a barcode scan. With none of these, the screen
        // opens with the search box and no results.
        if (getIntent().getBooleanExtra(BUNDLE_KEY, false)) {
            searchInput.setVisibility(View.GONE);
            showResults(SearchResultsFragment.newBundleInstance(getIntent().getStringExtra(BUNDLE_SKUS_KEY),
                    getIntent().getStringExtra(BUNDLE_TYPE_KEY)));
        } else if (uri != null) {
            // A URI without productQuery, such as a category link, leaves the box empty.
            searchInput.setText(uri.getQueryParameter("productQuery"));
            searchInput.setVisibility(getIntent().getBooleanExtra(HIDE_SEARCH_KEY, false) ? View.GONE : View.VISIBLE);
            showResults(SearchResultsFragment.newInstance(uri));
        } else if (getIntent().getBooleanExtra(BARCODE_KEY, false)) {
            scanBarcode();
        }
    }

    /**
     * Scanning needs a camera and a scanner app; without them the user is told so.
     */
    private void scanBarcode() {
        Intent scan = new Intent(SCAN_ACTION);
        // The camera is checked first, then whether any app handles the scan action. Either
        // failure shows a toast and leaves the screen without results.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(this, R.string.search_no_camera, Toast.LENGTH_LONG).show();
        } else if (scan.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.search_no_scanner, Toast.LENGTH_LONG).show();
        } else {
            startActivityForResult(scan, SCAN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code, or a missing SCAN_RESULT leaves the current
        // screen as it is.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            searchInput.setText(data.getStringExtra("SCAN_RESULT"));
            searchKeyword(data.getStringExtra("SCAN_RESULT"));
        }
    }

    private void searchKeyword(String keyword) {
        // An empty keyword keeps the current results and leaves the keyboard open.
        if (keyword.isEmpty()) {
            return;
        }
        hideKeyboard();
        // Uri.Builder encodes the keyword, so "red dress" becomes productQuery=red%20dress.
        showResults(SearchResultsFragment.newInstance(new Uri.Builder().scheme("com.calvafen").authority("search")
                .appendQueryParameter("productQuery", keyword).build()));
    }

    private void showResults(Fragment fragment) {
        // The old results fragment is replaced without a back-stack entry, so Back leaves the
        // activity instead of stepping through earlier searches.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_results_container, fragment)
                .commit();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the service
        // exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onProductSelected(Product2 product) {
        // Bundles open by bundle id. Other products open with this screen's name, "SEARCH", as
        // their source.
        if (product.isProductBundle()) {
            startActivity(ProductBundleActivity.createBundleIntent(this, product.getProductBundleId()));
        } else {
            startActivity(ProductDetailActivity.createIntentWithSourceProduct(this, product, getScreenName()));
        }
    }

    @Override
    public void onScrollStarted() {
        hideKeyboard();
    }

    @Override
    public void setTitle(String title) {
        // A title given with the intent stays.
        if (title != null && getIntent().getStringExtra(TITLE_KEY) == null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected String getScreenName() {
        return "SEARCH";
    }
}
