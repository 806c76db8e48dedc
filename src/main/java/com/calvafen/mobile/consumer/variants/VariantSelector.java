package com.calvafen.mobile.consumer.variants;

import android.text.TextUtils;
import android.view.View;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics.AnalyticsKeys2;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.views.swatches.AbstractVariantOptionSelectorView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Tracks the user's chosen value per variant attribute and keeps selector views, option
 * availability and listeners in step with it. Attribute keys must match the JSON field names on
 * each variant, since matching reads variant.getJson() by key.
 */
public class VariantSelector {
    private static final AppLogger LOG = new AppLogger(VariantSelector.class);
    /**
     * Only this attribute is hidden when it has exactly one option; other attributes are hidden
     * only when they have none.
     */
    private final String deliveryTypeKey = "DeliveryType";

    private Map<String, AbstractVariantOptionSelectorView> selectorViews = Maps.newHashMap();
    private List<Runnable> listeners = Lists.newLinkedList();

    private List<Product2> variants = Lists.newArrayList();
    private Map<String, String> selectedOptions = Maps.newHashMap();
    private ArrayListMultimap<String,VariantOption> optionsByAttribute = ArrayListMultimap.create();
    private Map<String, String> attributeTitles = Maps.newHashMap();

    private Double giftCardPrice;

    /**
     * <p>Live update variant selections based on the given selector view. Omitting this is acceptable where no
     * specific display is required for the options, overwise must be called for each variant attribute, so if there are
     * two attributes such as color and size, you should call this twice.</p>
     *
     * <p><b>IMPORTANT!</b> You should not perform other configuration on the selector view passed in here, the view
     * will be fully manipulated by the selector already.</p>
     *
     * @param attribute Variant attribute to provide options for
     * @param title The human-readable version of the attribute name
     * @param selector The selector to provide options on
     */
    public void addOptionSelector(final String attribute, String title,
            final AbstractVariantOptionSelectorView selector) {
        selectorViews.put(attribute, selector);
        attributeTitles.put(attribute, title);
        selector.setVariantTitle(title);
        // The callback passes true for withEvent, so only user-driven picks reach analytics;
        // programmatic selection passes false.
        selector.setSelectedRunnable(new Runnable() {
            @Override
            public void run() {
                selectOption(attribute, selector.getSelectedVariantOption(), true);
            }
        });
    }

    /**
     * Check if we have variant options loaded
     * @return true if we have variant options
     */
    public boolean hasVariants() {
        return !(variants.isEmpty());
    }

    /**
     * Determine if all selectors have a selected option.
     * @return true if there is a selection for all selectors
     */
    public boolean isAllOptionsSelected() {
        for (Entry<String,Collection<VariantOption>> ent : optionsByAttribute.asMap().entrySet()) {
            if (!selectedOptions.containsKey(ent.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Select a specific variant. This will update the individual options to match the selected variant.
     * @param variant Variant to select
     * @param groupedVariant true to take all attributes from the variant, false to select only its color
     */
    public void selectVariant(Product2 variant, boolean groupedVariant) {
        // Attributes taken from a grouped variant are written straight into selectedOptions with
        // no match check, so a variant lacking an attribute stores whatever getAttrValue returns.
        if (groupedVariant) {
            for (Entry<String,Collection<VariantOption>> e : optionsByAttribute.asMap().entrySet()) {
                // Pull all attributes from variant
                selectedOptions.put(e.getKey(), variant.getAttrValue(e.getKey()));
            }
        } else {
            // Just set the color
            selectOption("Color", Optional.of(variant.getAttrValue("Color")), false);
        }

        // Availability must be recomputed before refreshSelectors, which reads each option's
        // available flag.
        updateOptionAvailability();
        refreshSelectors();
    }

    /**
     * Select an option
     * @param attribute Attribute this option is for
     * @param selected Selected value
     * @param withEvent true to report the selection to analytics
     */
    @SuppressWarnings("deprecation")
	private void selectOption(String attribute, Optional<String> selected, boolean withEvent) {
        // An absent value deselects the attribute; no analytics event is sent in that case.
        if (!selected.isPresent()) {
            selectedOptions.remove(attribute);
        } else {
            selectedOptions.put(attribute, selected.get());

            // The new value is merged with the existing selections first, so an empty result means
            // this value conflicts with an earlier pick rather than being unavailable on its own.
            List<Product2> matchingVariants = filterByAttributes(selectedOptions, variants);
            if (matchingVariants.isEmpty()) {
                // If there are no more matching variant but there are still attributes to select, fill them in
                // with an available option
                selectOnlyOption(attribute, selected.get());
            } else {
                // With several matches, the first in variant list order stands in for reporting
                // the group id, product id and price.
                Product2 selectedVariant = matchingVariants.get(0);
                String prodInfo = selectedVariant.getVariantGroupId() + " " + attribute +": "+ selected.get();

                if (!prodInfo.isEmpty()) {
                    Map<Object, Object> vars = new HashMap<>();
                    vars.put(AnalyticsParam.SET_OPTION, prodInfo);

                    // Builds a semicolon-delimited products string, for example ";SKU1;1;19.99"
                    // for one unit at 19.99, with the price formatted to two decimals.
                    String productsVar = ";"+selectedVariant.getProductID() +";1;"+
                                            AnalyticsKeys2.formatDecimal(selectedVariant.getPriceBigDecimal(), 2);

                    if (AppConfig.getValue(AppConfig.ConfigKey.MERCHANT_ID).startsWith("ACMEAPPAREL")) {
                        productsVar += ";;";
                    }

                    vars.put(AnalyticsParam.PRODUCTS_TAG, productsVar);
                    vars.put(AnalyticsParam.CATEGORY_PROP1, "");
                    vars.put(AnalyticsParam.CATEGORY_PROP2, "");
                    vars.put(AnalyticsParam.CATEGORY_PROP3, "");
                    vars.put(AnalyticsVariable.PAGENAME_VAR, "");

                    if (withEvent) {
                        String pageCategory = "PRODUCT_DETAIL";
                        // getSelectedVariant is only present when exactly one variant matches;
                        // otherwise the generic page category is kept.
                        if (getSelectedVariant() != null && getSelectedVariant().isPresent()) {
                            pageCategory = AbstractLoggingActivity.buildBreadcrumb(
                                    getSelectedVariant().get().getName());
                        }

                        vars.put(AnalyticsParam.PAGE_CATEGORY_VALUE, pageCategory);

                        if ("color".equalsIgnoreCase(attribute)) {
                            vars.put(AnalyticsVariable.SELECTED_PRODUCT_SIZE_COLOR, selected.get());
                            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                                new TrackingEvent(pageCategory, EventType.PRODUCT,
                                    AnalyticsEvent.SET_OPTION_COLOR, prodInfo, 0), vars);
                        } else {
                            vars.put(AnalyticsVariable.SELECTED_PRODUCT_SIZE_COLOR, attribute +": "+ selected.get());
                            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                                    new TrackingEvent(pageCategory, EventType.PRODUCT,
                                        AnalyticsEvent.SET_OPTION_OTHERS, prodInfo, 0), vars);
                        }
                    }
                }
            }
        }

        // A denomination value such as "$25" has the currency symbol stripped and is parsed to
        // 25.0, then pushed onto every variant still matching.
        if ("denomination".equalsIgnoreCase(attribute) && selected.isPresent()) {
            try {
                giftCardPrice = Double.parseDouble(selected.get().replace(CalvaFenApplication.getInstance()
                        .getCurrency((JSONObject) null).getSymbol(), ""));

                for (Product2 child : getMatchingVariants()) {
                    child.setGiftCardPrice(giftCardPrice);
                }
            } catch (NumberFormatException e) {
                // Value with non-digit characters
            }
        } else if (giftCardPrice != null) {
            // Maintain the giftCardPrice across selections
            for (Product2 child : getMatchingVariants()) {
                child.setGiftCardPrice(giftCardPrice);
            }
        }

        updateOptionAvailability();
        refreshSelectors();

        // Listeners run last so they see the final selections and refreshed views.
        for (Runnable r : listeners) {
            r.run();
        }
    }

    /**
     * Update availability on all variant options
     */
    private void updateOptionAvailability() {
        LOG.debug("Updating variant options");
        for (Entry<String,Collection<VariantOption>> e : optionsByAttribute.asMap().entrySet()) {
            for (VariantOption option : e.getValue()) {
                // A copy keeps the real selections untouched while each option is probed.
                Map<String,String> testOptions = Maps.newHashMap(selectedOptions);
                testOptions.put(e.getKey(), option.getValue());

                option.setAvailable(!filterByAttributes(testOptions, variants).isEmpty());
            }
        }
    }

    /**
     * Refresh all selector views with our current set of available options.
     */
    private void refreshSelectors() {
        // Only attributes with a registered view are refreshed; attributes without a view still
        // count towards selection state.
        for (Entry<String,AbstractVariantOptionSelectorView> e : selectorViews.entrySet()) {
            String attribute = e.getKey();
            AbstractVariantOptionSelectorView selector = e.getValue();
            List<VariantOption> options = Lists.newArrayList(optionsByAttribute.get(attribute));

            selector.setVariantOptions(options);
            if (options.isEmpty() || (attribute.equalsIgnoreCase(deliveryTypeKey) && options.size() == 1)) {
                // Views are hidden here when there is nothing to pick, and shown again once a
                // later setOptions gives them options.
                selector.setVisibility(View.GONE);
            } else {
                selector.setVisibility(View.VISIBLE);
            }

            String selected = selectedOptions.get(attribute);
            // An empty or missing selection clears the view rather than selecting an empty value.
            if (!TextUtils.isEmpty(selected)) {
                selector.setSelectedVariantOption(selected);
            } else {
                selector.clearSelection();
            }
        }
    }

    /**
     * Select the given option value in its attribute, then for every other attribute select the first option
     * that still matches a variant.
     * @param attribute Attribute this option is in
     * @param selected Selected value
     */
    private void selectOnlyOption(String attribute, String selected) {
        // Set the selection and the rest will be handled as necessary
        selectedOptions.clear();
        selectedOptions.put(attribute, selected);

        for (Entry<String,Collection<VariantOption>> e : optionsByAttribute.asMap().entrySet()) {
            if (!selectedOptions.containsKey(e.getKey())) {
                // Options are tried in multimap order and the first that yields a match is kept;
                // if none does, the attribute stays unselected.
                for (VariantOption option : e.getValue()) {
                    Map<String,String> testOptions = Maps.newHashMap(selectedOptions);
                    testOptions.put(e.getKey(), option.getValue());

                    if (!filterByAttributes(testOptions, variants).isEmpty()) {
                        selectedOptions.put(e.getKey(), option.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Get the titles of all unselected attributes
     * @return List of titles
     */
    public List<String> getUnselectedTitles() {
        // Uses the title given to addOptionSelector, so an attribute without a registered selector
        // adds a null entry.
        List<String> unselected = new ArrayList<String>();
        for (String key : optionsByAttribute.keySet()) {
            if (!selectedOptions.containsKey(key)) {
                unselected.add(attributeTitles.get(key));
            }
        }
        return unselected;
    }

    /**
     * Get list of all attributes which have not been selected by the user.
     * @return List of unselected attributes
     */
    public List<String> getUnselectedAttributes() {
        List<String> ret = Lists.newArrayList();
        for (String key : optionsByAttribute.keySet()) {
            if (!selectedOptions.containsKey(key)) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * Get a list of all variants which match the current attribute selection
     * @return List of matching variants
     */
    public List<Product2> getMatchingVariants() {
        return filterByAttributes(selectedOptions, variants);
    }

    /**
     * Attach a listener for selection state changes
     * @param r Runnable to notify
     */
    public void addChangeListener(Runnable r) {
        listeners.add(r);
    }

    /**
     * Get the currently selected variant if any
     * @return Selected variant
     */
    public Optional<Product2> getSelectedVariant() {
        // Throws nothing because VARIANT_SELECTED guarantees exactly one match, making get(0) safe
        // to call.
        if (getState() != VariantState.VARIANT_SELECTED) {
            return Optional.absent();
        }
        return Optional.of(getMatchingVariants().get(0));
    }

    /**
     * Checks run in this order, so missing selections are reported even when no variants are
     * loaded, and an empty variant list with no attributes gives VARIANTS_NOT_SET.
     */
    public VariantState getState() {
        if (!getUnselectedTitles().isEmpty()) {
            return VariantState.OPTIONS_UNSELECTED;
        }
        if (!hasVariants()) {
            return VariantState.VARIANTS_NOT_SET;
        }
        // Zero matches also lands here, not only more than one.
        if (getMatchingVariants().size() != 1) {
            return VariantState.TOO_MANY_MATCHES;
        }

        return VariantState.VARIANT_SELECTED;
    }

    /**
     * The caller must pass a non-empty collection, or next() throws NoSuchElementException.
     */
    private static <T> T firstElement(Collection<T> list) {
        return list.iterator().next();
    }

    /**
     * Set the options for this variant selection
     * @param optionsByAttribute Actual options organized by attribute
     * @param variants List of variants
     */
    public void setOptions(ArrayListMultimap<String,VariantOption> optionsByAttribute, List<Product2> variants) {
        // Existing selections are not cleared, so picks from an earlier call carry over and are
        // filtered against the new variants.
        this.variants = variants;
        this.optionsByAttribute = optionsByAttribute;

        // Auto-select any option which is the only value for the attribute
        for (Entry<String,Collection<VariantOption>> e : optionsByAttribute.asMap().entrySet()) {
            // Single-value attributes are auto-selected so that the user never has to pick them
            // and getState can reach VARIANT_SELECTED.
            if (e.getValue().size() == 1) {
                selectedOptions.put(e.getKey(), firstElement(e.getValue()).getValue());
            }
        }

        updateOptionAvailability();
        refreshSelectors();
    }

    /**
     * Filter the given set of variants down to only those which match the given attribute selections.
     * @param selections Selections to check against
     * @param from Variants to check
     * @return Variants which match the given selections
     */
    private static List<Product2> filterByAttributes(Map<String, String> selections, List<Product2> from) {
        List<Product2> ret = new ArrayList<>();
        variantLoop:
        for (Product2 variant : from) {
            for (Entry<String,String> ent : selections.entrySet()) {
                if (!variant.getJson().optString(ent.getKey()).equalsIgnoreCase(ent.getValue())) {
                    continue variantLoop;
                }
            }
            ret.add(variant);
        }
        return ret;
    }
}
