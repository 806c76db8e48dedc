/*
 * Lets the user refine a search and returns it as a search URI. The incoming data URI is parsed
 * into a SearchQuery, which prefills the sort radio buttons and the price fields. The same search
 * runs again through the bundle client to fetch facets, which are drawn as checkboxes tagged with
 * their filter key and value. Apply rebuilds the filters from the boxes and reads the prices and
 * sort into the query. It then returns the query through toUri as the result data. Clear only
 * resets the controls, and the pending search is cancelled by its tag on destroy.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.search.SearchFieldMetadata;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refines a search: sort order, price range and the facet values of the current results. The
 * refined search goes back to the caller as a search URI.
 */
public class SearchRefineActivity extends AbstractStyledActivity {

    private static final AppLogger log = new AppLogger(SearchRefineActivity.class);
    /**
     * Values of hierarchy fields filter under this key instead of under their facet name.
     */
    private static final String CATEGORY_FILTER = "MerchantCategoryComponents";

    @Inject
    ProductBundleClient productSearchRepo;

    /**
     * Parsed once from the intent and mutated by apply just before it is returned.
     */
    private SearchQuery query;
    private String keyword;
    /**
     * Tag returned by the facet request, used on destroy to cancel it.
     */
    private String searchTag;
    private RadioGroup sortGroup;
    private EditText priceLow;
    private EditText priceHigh;
    /**
     * Filled as the facets arrive, so it stays empty until the facet search succeeds.
     */
    private final List<CheckBox> facetBoxes = new ArrayList<>();

    public static Intent createIntent(Context context, String keyword, SearchQuery query) {
        // The screen receives its search in the same URI form it returns, so one parser reads
        // both.
        return new Intent(context, SearchRefineActivity.class).setData(toUri(keyword, query));
    }

    /**
     * The search as a URI that SearchQuery(Uri) reads back: productQuery, filter, masterCategory,
     * priceLow, priceHigh and sort.
     */
    public static Uri toUri(String keyword, SearchQuery query) {
        Uri.Builder builder = new Uri.Builder().scheme("com.calvafen").authority("search");
        if (keyword != null) {
            builder.appendQueryParameter("productQuery", keyword);
        }
        // Each filter entry becomes its own repeated parameter, so Color→Red and Color→Blue give
        // filter=Color:Red&filter=Color:Blue.
        for (Map.Entry<String, String> filter : query.getFilters().entries()) {
            builder.appendQueryParameter("filter", filter.getKey() + ":" + filter.getValue());
        }
        if (query.getMasterCategory() != null) {
            builder.appendQueryParameter("masterCategory", query.getMasterCategory());
        }
        if (query.getPriceLow().isPresent()) {
            builder.appendQueryParameter("priceLow", query.getPriceLow().get().toString());
        }
        if (query.getPriceHigh().isPresent()) {
            builder.appendQueryParameter("priceHigh", query.getPriceHigh().get().toString());
        }
        // RELEVANCE is left out as the default; any other order is written by its enum name.
        if (query.getSortOrder() != SearchQuery.SortOrder.RELEVANCE) {
            builder.appendQueryParameter("sort", query.getSortOrder().name());
        }
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_refine);

        // The intent must carry a data URI, as createIntent always sets one.
        query = new SearchQuery(getIntent().getData());
        keyword = getIntent().getData().getQueryParameter("productQuery");

        sortGroup = (RadioGroup) findViewById(R.id.refine_sort);
        // One radio button per sort order, in enum order; the query's current order is checked.
        // Clear relies on this order and checks the first constant.
        for (SearchQuery.SortOrder order : SearchQuery.SortOrder.values()) {
            RadioButton button = new RadioButton(this);
            button.setText(order.getLabel(this));
            button.setTag(order);
            sortGroup.addView(button);
            button.setChecked(order == query.getSortOrder());
        }
        priceLow = (EditText) findViewById(R.id.refine_price_low);
        priceHigh = (EditText) findViewById(R.id.refine_price_high);
        if (query.getPriceLow().isPresent()) {
            priceLow.setText(query.getPriceLow().get().toString());
        }
        if (query.getPriceHigh().isPresent()) {
            priceHigh.setText(query.getPriceHigh().get().toString());
        }

        // Clear only resets the controls and sends nothing back; Apply or Back decides what the
        // caller gets.
        findViewById(R.id.refine_clear).setOnClickListener(v -> {
            ((RadioButton) sortGroup.getChildAt(0)).setChecked(true);
            priceLow.setText("");
            priceHigh.setText("");
            for (CheckBox box : facetBoxes) {
                box.setChecked(false);
            }
        });
        findViewById(R.id.refine_apply).setOnClickListener(v -> apply());

        // The facets come from the current search, so it is run once more for them.
        showDefaultProgress();
        // Page 0 is requested for the keyword, with null sent as empty. Facets go to showFacets,
        // and errors hide the progress and show a toast. The request gets its own SearchQuery
        // parsed from the same URI rather than the field that apply changes.
        searchTag = productSearchRepo.searchProducts(Strings.nullToEmpty(keyword), 0, false, null, getMobileConfig().getSnsSearchConfigName(),
                CalvaFenApplication.getInstance().getSearchStoreId(), this::showFacets, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        hideProgress();
                        Toast.makeText(SearchRefineActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        hideProgress();
                        Toast.makeText(SearchRefineActivity.this, R.string.ui_misc_generic_err, Toast.LENGTH_SHORT).show();
                    }
                }, new SearchQuery(getIntent().getData()));
    }

    /**
     * Facets are [{Name, Values:[{Value, Count}]}]; hierarchy fields filter as categories.
     */
    private void showFacets(JSONObject response) {
        hideProgress();
        SearchFieldMetadata metadata = null;
        // Missing or unparsable metadata leaves facet names raw and marks no field as a hierarchy.
        // A parse error is logged and the facets are still drawn.
        try {
            JSONArray fields = response.optJSONArray("SearchFieldMetadata");
            metadata = fields != null ? new SearchFieldMetadata(fields) : null;
        } catch (JSONException e) {
            log.logJsonError(response, e);
        }
        LinearLayout facetsLayout = (LinearLayout) findViewById(R.id.refine_facets);
        JSONArray facets = response.optJSONArray("facets");
        for (int i = 0; facets != null && i < facets.length(); i++) {
            JSONObject facet = facets.optJSONObject(i);
            JSONArray values = facet != null ? facet.optJSONArray("Values") : null;
            // Facets without values get neither a header nor boxes.
            if (values == null || values.length() == 0) {
                continue;
            }
            String name = facet.optString("Name");
            // A hierarchy field "Category" with value "Tops" filters as
            // MerchantCategoryComponents:Tops, while "Color" with "Red" stays Color:Red.
            String key = metadata != null && metadata.isHierarchyField(name) ? CATEGORY_FILTER : name;
            TextView header = new TextView(this);
            header.setText(metadata != null ? metadata.resolveAlias(name) : name);
            facetsLayout.addView(header);
            for (int j = 0; j < values.length(); j++) {
                JSONObject value = values.optJSONObject(j);
                CheckBox box = new CheckBox(this);
                box.setText(getString(R.string.search_facet_value, value.optString("Value"), value.optInt("Count")));
                // apply reads the filter key and value back from this tag.
                box.setTag(new String[]{key, value.optString("Value")});
                // A box starts checked when the incoming query already holds that exact entry.
                box.setChecked(query.getFilters().containsEntry(key, value.optString("Value")));
                facetBoxes.add(box);
                facetsLayout.addView(box);
            }
        }
    }

    private void apply() {
        // Filters are rebuilt only when boxes exist. If the facets failed or have not arrived, the
        // incoming filters pass through unchanged instead of being wiped.
        if (!facetBoxes.isEmpty()) {
            query.getFilters().clear();
        }
        for (CheckBox box : facetBoxes) {
            if (box.isChecked()) {
                String[] filter = (String[]) box.getTag();
                query.getFilters().put(filter[0], filter[1]);
            }
        }
        // parsePrice reads "25" as 25. A blank field, "19.99", or a number too large for an int
        // all become absent, which drops that bound.
        query.setPriceLow(parsePrice(priceLow));
        query.setPriceHigh(parsePrice(priceHigh));
        // With nothing checked the id is -1, findViewById finds no view, and the sort falls back
        // to RELEVANCE.
        RadioButton sort = (RadioButton) findViewById(sortGroup.getCheckedRadioButtonId());
        query.setSortOrder(sort != null ? (SearchQuery.SortOrder) sort.getTag() : SearchQuery.SortOrder.RELEVANCE);
        setResult(RESULT_OK, new Intent().setData(toUri(keyword, query)));
        finish();
    }

    private static Optional<Integer> parsePrice(EditText field) {
        try {
            return Optional.of(Integer.valueOf(field.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    @Override
    protected void onDestroy() {
        // The facet request is cancelled by its tag before the activity is torn down.
        productSearchRepo.cancelRequests(searchTag);
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "SEARCH_REFINE";
    }
}
