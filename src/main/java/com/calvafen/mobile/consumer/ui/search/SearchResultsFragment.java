/*
 * Shows product search results in a grid, a page at a time, or a list of bundles. onCreateView
 * reads the fragment arguments into query, keyword and the bundle fields, and builds the adapter
 * over the shared products list. onStart runs the first search. search() either asks
 * productSearchFacade for the bundles of a SKU list or asks productSearchRepo for the page at
 * offset start. Every page ends in showPage, which appends to products and advances start. The
 * loading and searched flags keep requests from overlapping and let onStart retry a first search
 * that onStop cancelled. The refine button's result URI replaces the query and restarts from page
 * one.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.search.ProductListAdapter;
import com.calvafen.mobile.consumer.search.SearchFieldMetadata;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.search.VariantGroupLookup;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product search results, a page at a time, with sort and filter through SearchRefineActivity;
 * or the bundle list, or the bundles of a SKU list.
 */
public class SearchResultsFragment extends AbstractBaseFragment {

    private static final AppLogger log = new AppLogger(SearchResultsFragment.class);
    /**
     * Argument keys. onActivityResult also rewrites URI_KEY, so a recreated view reads the refined
     * search.
     */
    private static final String URI_KEY = "SEARCH_URI_KEY";
    private static final String BUNDLE_MODE_KEY = "BUNDLE_MODE_KEY";
    private static final String BUNDLE_SKUS_KEY = "BUNDLE_SKUS_KEY";
    private static final String BUNDLE_TYPE_KEY = "BUNDLE_TYPE_KEY";
    /**
     * Request code that onActivityResult matches for the SearchRefineActivity result.
     */
    private static final int REFINE_REQUEST = 1;

    /**
     * The host activity implements this. onAttach sets the listener only when the context
     * implements it, so every call checks for null.
     */
    public interface SearchResultsListener {
        void onProductSelected(Product2 product);

        void onScrollStarted();

        void setTitle(String title);
    }

    /**
     * Filled by AndroidSupportInjection in onAttach, before the first search can run.
     */
    @Inject
    ProductBundleClient productSearchRepo;
    @Inject
    ProductBundleRepository productSearchFacade;

    private SearchResultsListener listener;
    private SearchQuery query;
    private String keyword;
    private boolean bundleMode;
    private String bundleSkus;
    private String bundleType;
    /**
     * Holds every page loaded since the last reset. The adapter was built over this same list, so
     * it is changed in place and then notifyDataSetChanged is called; it is never replaced.
     */
    private final List<Product2> products = new ArrayList<>();
    private ProductListAdapter adapter;
    private TextView countView;
    private View emptyView;
    /**
     * Offset of the next page. It equals the number of products appended since the last reset;
     * after two pages of 20 it is 40.
     */
    private int start = 0;
    /**
     * True while a request is out. It stops load-more and onStart from sending a second one.
     */
    private boolean loading = false;
    /**
     * Set once any page or error arrives. onStart reads it to decide whether the first search
     * still has to run.
     */
    private boolean searched = false;
    /**
     * Tag returned by searchProducts. onStop uses it to cancel that request.
     */
    private String searchTag;

    /**
     * A search from a search URI (productQuery, filter, masterCategory, priceLow, priceHigh, sort).
     */
    public static SearchResultsFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(URI_KEY, uri);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundles of a comma-separated SKU list, or every bundle when skus is null.
     */
    public static SearchResultsFragment newBundleInstance(String skus, String type) {
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_MODE_KEY, true);
        // A null skus is read back as null in onCreateView. That sends search() down the
        // all-bundles searchProducts path instead of fetchBundles.
        args.putString(BUNDLE_SKUS_KEY, skus);
        args.putString(BUNDLE_TYPE_KEY, type);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, the order dagger.android uses for support
        // fragments.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        if (context instanceof SearchResultsListener) {
            listener = (SearchResultsListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);
        // A fragment created without arguments falls back to these defaults: not bundle mode, no
        // SKUs, no URI and an empty SearchQuery.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        bundleMode = args.getBoolean(BUNDLE_MODE_KEY, false);
        bundleSkus = args.getString(BUNDLE_SKUS_KEY);
        bundleType = args.getString(BUNDLE_TYPE_KEY);
        Uri uri = args.getParcelable(URI_KEY);
        query = uri != null ? new SearchQuery(uri) : new SearchQuery();
        // Only the productQuery parameter becomes the keyword. When it is null, the search is
        // driven by the other query fields, such as the master category.
        keyword = uri != null ? uri.getQueryParameter("productQuery") : null;

        countView = (TextView) view.findViewById(R.id.search_results_count);
        emptyView = view.findViewById(R.id.search_results_empty);
        View refineButton = view.findViewById(R.id.search_refine);
        // Refining only applies to product searches, so the button is hidden in bundle mode.
        refineButton.setVisibility(bundleMode ? View.GONE : View.VISIBLE);
        refineButton.setOnClickListener(v ->
                startActivityForResult(SearchRefineActivity.createIntent(getActivity(), keyword, query), REFINE_REQUEST));

        GridView grid = (GridView) view.findViewById(R.id.search_results_grid);
        adapter = new ProductListAdapter(inflater, products, getActivity());
        // In GRID layout the column count comes from the config: THREE_COLUMN gives 3, ONE_COLUMN
        // gives 1, and any other value, including null, gives 2. Every other layout is a single
        // column.
        if ("GRID".equalsIgnoreCase(getMobileConfig().getDefaultSearchLayout())) {
            adapter.setGridMode(true);
            String columns = getMobileConfig().getSearchLayoutGridType();
            grid.setNumColumns("THREE_COLUMN".equalsIgnoreCase(columns) ? 3 : "ONE_COLUMN".equalsIgnoreCase(columns) ? 1 : 2);
        } else {
            grid.setNumColumns(1);
        }
        // The adapter calls this when it wants more rows. The call is ignored while a request is
        // out, and in bundle mode, where one response is the whole list.
        adapter.setLoadMoreCallback(() -> {
            if (!loading && !bundleMode) {
                search(false);
            }
        });
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> {
            Product2 product = (Product2) adapter.getItem(position);
            if (product != null && listener != null) {
                listener.onProductSelected(product);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                // Fires only when the user starts dragging, not on flings or programmatic scrolls.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && listener != null) {
                    listener.onScrollStarted();
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A first search that was cancelled by onStop runs again.
        if (!searched && !loading) {
            search(true);
        }
    }

    /**
     * Runs the search from its first page (reset) or fetches the next page.
     */
    private void search(boolean reset) {
        // A reset starts from offset 0 with an empty list, shows the load-more row again and shows
        // the spinner. A next-page call keeps what is already loaded.
        if (reset) {
            start = 0;
            products.clear();
            adapter.setLoadingHidden(false);
            showLoading();
        }
        // Set for both paths. Only showPage, showError or onStop clear it.
        loading = true;
        String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
        // One callback serves both the bundle and the product request. Either failure ends in
        // showError.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                showError(response);
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                showError(response);
            }
        };
        // A SKU list selects the bundle-details request. Without one, bundleMode chooses between a
        // product search and an all-bundles search.
        if (bundleSkus != null) {
            // Bundle details need a login.
            if (!productSearchFacade.fetchBundles(bundleSkus, storeId, bundleType, this::showPage, callback)) {
                // A false return means no request was sent. The empty page still clears loading
                // and shows the empty view before the login prompt appears.
                showPage(new ArrayList<>());
                LoginGuard.promptLoginIfNeeded(getActivity());
            }
        } else {
            // In bundle mode, start is also passed as the fourth argument; otherwise that argument
            // is null. Strings.nullToEmpty turns a missing keyword into an empty string.
            searchTag = productSearchRepo.searchProducts(Strings.nullToEmpty(keyword), start, bundleMode, bundleMode ? start : null,
                    getMobileConfig().getSnsSearchConfigName(), storeId, this::onSearchResponse, callback, query);
        }
    }

    /**
     * Reads {"response":{"numFound", "docs":[…]}, "SearchFieldMetadata":[…]}.
     */
    private void onSearchResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("response");
        JSONArray docs = result != null ? result.optJSONArray("docs") : null;
        JSONArray fields = response.optJSONArray("SearchFieldMetadata");
        // Storing the metadata on query lets the refine screen use the latest fields. A
        // JSONException is logged and the earlier metadata is kept.
        if (fields != null) {
            try {
                query.fieldMetadata = new SearchFieldMetadata(fields);
            } catch (JSONException e) {
                log.logJsonError(response, e);
            }
        }
        List<Product2> page = docs != null ? VariantGroupLookup.parseProducts(docs) : new ArrayList<>();
        // When numFound is missing, the total is start plus this page: start 20 with 15 docs gives
        // 35. With no response object the total is 0. start has not yet been advanced here.
        int found = result != null ? result.optInt("numFound", start + page.size()) : 0;
        showPage(page);
        // Runs after showPage has appended the page. The load-more row is hidden in bundle mode,
        // when the page is shorter than query.pageSize, or once products reach the total. With
        // pageSize 20, 20 docs and 40 of 100 loaded, it stays visible.
        adapter.setLoadingHidden(bundleMode || page.size() < query.pageSize || products.size() >= found);
        countView.setText(getString(R.string.search_results_count, found));
    }

    private void showPage(List<Product2> page) {
        // A response can arrive after the fragment has been detached. In that case it returns
        // before touching any view or state.
        if (getActivity() == null) {
            return;
        }
        hideLoading();
        loading = false;
        searched = true;
        products.addAll(page);
        // Advancing by the page size sets the offset of the next request.
        start += page.size();
        // The SKU bundle path never goes through onSearchResponse. So the load-more row and the
        // count are set here, from the list size.
        if (bundleSkus != null) {
            adapter.setLoadingHidden(true);
            countView.setText(getString(R.string.search_results_count, products.size()));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            // The title is the keyword when there is one, otherwise the query's master category.
            listener.setTitle(!TextUtils.isEmpty(keyword) ? keyword : query.getMasterCategory());
        }
    }

    /**
     * Ends the request like showPage but keeps any products already loaded, and hides the
     * load-more row.
     */
    private void showError(ApiResponse response) {
        if (getActivity() == null) {
            return;
        }
        hideLoading();
        loading = false;
        searched = true;
        adapter.setLoadingHidden(true);
        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        log.warn("Search failed: " + response.getErrorMessage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result that carries a URI.
        if (requestCode == REFINE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (getArguments() != null) {
                // Storing the refined URI in the arguments makes a later onCreateView rebuild this
                // query instead of the original one.
                getArguments().putParcelable(URI_KEY, data.getData());
            }
            query = new SearchQuery(data.getData());
            keyword = data.getData().getQueryParameter("productQuery");
            search(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing loading lets onStart run the first search again if searched is still false. A
        // page that did arrive leaves searched true, so it is not fetched again.
        productSearchRepo.cancelRequests(searchTag);
        loading = false;
        hideLoading();
    }

    @Override
    protected AppLogger getLogger() {
        return log;
    }
}
