/*
 * Holds the state of a product search: keyword, multi-valued attribute filters, optional price
 * bounds, a category and a sort order. It can be filled from a deep-link style URI or through
 * setters, then turned into request fragments by toFilterString and getPriceQueryString.
 * toFilterString maps filter keys to server aliases through fieldMetadata, which is set from
 * outside. getPriceRangeLabel formats the current bounds for display and needs at least one of
 * them.
 */
package com.calvafen.mobile.consumer.search;

import android.content.Context;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class SearchQuery {

    /**
     * Sort choices shown in the refine UI; each carries a string resource for its label and the
     * token sent to the server, which is empty for relevance.
     */
    public static enum SortOrder {

        RELEVANCE (R.string.ui_search_refine_sort_relevance_label, ""),
        SALES_PRICE_ASC (R.string.ui_search_refine_sort_low_to_high_label, "SALES_PRICE_ASC"),
        SALES_PRICE_DESC(R.string.ui_search_refine_sort_high_to_low_label, "SALES_PRICE_DESC");

        private final int labelResId;
        private final String value;


        SortOrder(int labelResId, String value) {
            this.labelResId = labelResId;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }

    }

    private static final AppLogger log = new AppLogger(SearchQuery.class);

    private String keyword;
    /**
     * Maps a filter name to its values; one name can hold several values, kept in insertion order
     * for that name.
     */
    private final ArrayListMultimap<String,String> filters = ArrayListMultimap.create();

    private Optional<Integer> priceLow = Optional.absent();
    private Optional<Integer> priceHigh = Optional.absent();
    private String masterCategory;
    private SortOrder sortOrder = SortOrder.RELEVANCE;
    private boolean inStockOnly = false;

    public int pageSize = 20;
    /**
     * Alias source for toFilterString; when null, the raw filter keys are sent.
     */
    public SearchFieldMetadata fieldMetadata = null;

    public SearchQuery() {
    }

    /*
        Builds a query from the filter, price and sort parameters of a URI
     */
    public SearchQuery(Uri uri) {

        log.info(uri.toString());

        // Each "filter" parameter is "name:value", split at the last colon: "Color:Red" gives
        // Color with Red, and "a:b:c" gives name "a:b" with value "c". Repeated names add values.
        List<String> filters = uri.getQueryParameters("filter");
        for (String filter : filters) {
            String name = filter.substring(0, filter.lastIndexOf(':'));
            this.filters.put(name, filter.substring(name.length() + 1));
        }
        masterCategory = uri.getQueryParameter("masterCategory");

        String plow = uri.getQueryParameter("priceLow");
        // A missing, empty or non-integer bound becomes absent instead of failing construction.
        if (Strings.isNullOrEmpty(plow)) {
            this.priceLow = Optional.absent();
        } else {
            try {
                this.priceLow = Optional.of(Integer.valueOf(plow));
            } catch (NumberFormatException e) {
                this.priceLow = Optional.absent();
            }
        }
        String phigh = uri.getQueryParameter("priceHigh");
        if (Strings.isNullOrEmpty(phigh)) {
            this.priceHigh = Optional.absent();
        } else {
            try {
                this.priceHigh= Optional.of(Integer.valueOf(phigh));
            } catch (NumberFormatException e) {
                this.priceHigh = Optional.absent();
            }
        }


        String order = uri.getQueryParameter("sort");
        if (Strings.isNullOrEmpty(order)) {
            sortOrder = SortOrder.RELEVANCE;
        } else {
            try {
                // valueOf matches the enum constant name, such as SALES_PRICE_ASC, not the value
                // string; unknown names are logged and fall back to relevance.
                sortOrder = SortOrder.valueOf(order);
            } catch (IllegalArgumentException ex) {
                log.warn("Bad sorting string: " + order);
                sortOrder = SortOrder.RELEVANCE;
            }
        }

    }


    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the first value met while walking the keys, or "" when there are no filters.
     */
    public String getFirstFilterValue() {
        for (String key : filters.keySet()) {
            for (String value : filters.get(key)) {
                return value;
            }
        }
        return "";
    }

    /*
        Joins the filters into one string, in the separator format of the merchant
     */
    public String toFilterString() {

        String filterString = "";
        for (final String key : filters.keySet()) {
            String alias = "";
            if (fieldMetadata != null) {
                alias = fieldMetadata.resolveAlias(key);
            }
            // Entries under MerchantCategory are left out of the filter string.
            if (key.equals("MerchantCategory")) {
                continue;
            }
            for (String value : filters.get(key)) {
                // alias is empty here only when no metadata is set, and then the raw key is used.
                if (alias.isEmpty()) {
                    alias = key;
                }
                // The separator format depends on the merchant ID: one prefix gets "name:value|"
                // pairs, and every other merchant gets "name=value;".
                if (AppConfig.getValue(AppConfig.ConfigKey.MERCHANT_ID).startsWith("SAMPLEBRAND")) {
                    filterString += alias + ":" + value + "|";
                } else {
                    filterString += alias + "=" + value + ";";
                }
            }
        }
        // Drops the trailing separator: Color with Red and Blue, no metadata, builds
        // "Color=Red;Color=Blue;", which becomes "Color=Red;Color=Blue".
        if (!filterString.isEmpty()) {
            filterString = filterString.substring(0, filterString.length() - 1);
        }
        // Renames the category key anywhere in the joined string, values included.
        filterString = filterString.replaceAll("MerchantCategoryComponents", "Category");
        return filterString;
    }

    /**
     * Builds URL query pairs: low 10 and high 50 give "priceLow=10&priceHigh=50"; only high 50
     * gives "priceLow=0&priceHigh=50"; only low 10 gives "priceLow=10"; no bounds give "".
     */
    public String getPriceQueryString() {
        String filterString = "";
        if (this.priceLow != null && this.priceLow.isPresent()) {
            filterString = "priceLow=" + String.valueOf(this.priceLow.get());
        }
        if (this.priceHigh != null && this.priceHigh.isPresent()) {
            if (filterString.isEmpty()) {
                filterString = "priceLow=0&priceHigh=" + this.priceHigh.get().toString();
            } else {
                filterString += "&priceHigh=" + this.priceHigh.get().toString();
            }
        }
        return filterString;
    }


    /**
     * Returns the live multimap, so changes made through it change this query; copyFilters gives
     * an independent copy.
     */
    public ArrayListMultimap<String, String> getFilters() {
        return filters;
    }

    public ArrayListMultimap<String,String> copyFilters() {
        return ArrayListMultimap.create(filters);
    }

    public Optional<Integer> getPriceHigh() {
        return priceHigh;
    }

    public Optional<Integer> getPriceLow() {
        return priceLow;
    }

    public void setPriceHigh(Optional<Integer> priceHigh) {
        this.priceHigh = priceHigh;
    }

    public void setPriceLow(Optional<Integer> priceLow) {
        this.priceLow = priceLow;
    }

    public String getMasterCategory() {
        return masterCategory;
    }

    public boolean isInStockOnly() {
        return inStockOnly;
    }

    public void setInStockOnly(boolean inStockOnly) {
        this.inStockOnly = inStockOnly;
    }

    public boolean hasCategoryFilter () {
        // True when any filter is stored under MerchantCategoryComponents.
        return filters != null && !filters.isEmpty()? filters.keys().contains("MerchantCategoryComponents"):false;
    }

    public boolean hasPriceFilter () {
        return priceLow.isPresent() || priceHigh.isPresent();
    }

    /**
     * Chooses one of three string resources depending on which bounds are set, with each bound
     * formatted in the given currency. It throws IllegalArgumentException when neither bound is
     * set, so callers check hasPriceFilter first.
     */
    public String getPriceRangeLabel(Context context, Currency currency) {
        final String result;
        if (priceLow.isPresent() && priceHigh.isPresent()) {
            final String low = CurrencyFormatter.formatPrice(new BigDecimal(priceLow.get()), currency);
            final String high = CurrencyFormatter.formatPrice(new BigDecimal(priceHigh.get()), currency);
            result = context.getResources().getString(R.string.ui_search_refine_price_range_label, low, high);
        } else if (priceLow.isPresent() && !priceHigh.isPresent()){
            final String low = CurrencyFormatter.formatPrice(new BigDecimal(priceLow.get()), currency);
            result = context.getResources().getString(R.string.ui_search_refine_price_range_no_upper_label, low);
        } else if (!priceLow.isPresent() && priceHigh.isPresent()) {
            final String high = CurrencyFormatter.formatPrice(new BigDecimal(priceHigh.get()), currency);
            result = context.getResources().getString(R.string.ui_search_refine_price_range_no_lower_label, high);
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    public void clearPriceFilters() {
        priceLow = Optional.absent();
        priceHigh = Optional.absent();
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
