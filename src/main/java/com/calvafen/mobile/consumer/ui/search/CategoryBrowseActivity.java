/*
 * Hosts a category-browsing fragment and reports each browse screen to analytics. An intent
 * selects the category in one of two ways: createCategoryIntent passes a Gson-serialized
 * CategoryModel plus a breadcrumb history, and createRootIntent passes a root name. onCreate
 * creates the fragment, or restores the one saved by onSaveInstanceState. onResume records the
 * screen name and, once per instance, sends a page event. The category fields of that event come
 * from buildPageTrackingParams, which reads only the static currentCategoryPath.
 * resolveCategoryPath therefore has to run first to set that path.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryBrowseActivity extends AbstractStyledActivity {

    /**
     * Static and shared by all instances. resolveCategoryPath sets it, and buildPageTrackingParams
     * and findCategoryIdByName read it, so they follow the most recently resumed browse screen.
     */
    public static String currentCategoryPath = "";

    private static String fragmentKey = "CURRENT_FRAGMENT_KEY";
    /**
     * Not saved in onSaveInstanceState, so a recreated activity starts at false again and sends
     * its page event once more.
     */
    private boolean pageTracked = false;

    private CategoryBrowseFragment categoryFragment;

    private CategoryModel categoryModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category_browse);

        String categoryId = null;

        categoryModel = null;

        // When a serialized model is present, its category path takes priority over the root extra
        // when choosing the fragment.
        String categoryModelString = getIntent().getStringExtra(EXTRA_CAT_MODEL);

        if (categoryModelString != null) {
            categoryModel = new Gson().fromJson(
                    categoryModelString,
                    CategoryModel.class);

            categoryId = categoryModel.getCategoryPath();
        }

        // On restore, the saved fragment is reused and the intent-derived id is ignored.
        if (savedInstanceState != null) {
            categoryFragment =
                    (CategoryBrowseFragment) getSupportFragmentManager().getFragment(
                            savedInstanceState,
                            fragmentKey
                    );
        } else {
            if (categoryId != null) {
                categoryFragment = CategoryBrowseFragment.newInstance(
                        categoryId,
                        getIntent().getStringExtra(EXTRA_IMAGE)
                );
            } else {
                // Reached for root intents. If neither extra was supplied, the fragment receives a
                // null root.
                categoryFragment = CategoryBrowseFragment.newInstance(
                        getIntent().getStringExtra(EXTRA_ROOT),
                        getIntent().getStringExtra(EXTRA_IMAGE)
                );
            }
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.category_search_root, categoryFragment)
                .commit();

        hasActionBarMenu = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resolveCategoryPath also stores the path in the static field. It must run before
        // buildPageTrackingParams below, which reads only that field.
        setCurrentScreen(resolveCategoryPath());

        if (!this.pageTracked) {
            this.pageTracked = true;

            String pageName = resolveCategoryPath();

            Map<Object, Object> params = buildPageTrackingParams(
                    this.categoryModel,
                    false
            );

            params.put(AnalyticsVariable.SEARCH_KEYWORD, "non-search");
            params.put(AnalyticsVariable.PRODUCT_BROWSE, "browse");

            CalvaFenApplication.getInstance().getAdobeAnalytics()
                    .trackPageWithParams(pageName, params);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the fragment under fragmentKey so that onCreate can fetch the same instance when
        // the activity is recreated.
        getSupportFragmentManager().putFragment(
                outState,
                fragmentKey,
                categoryFragment
        );
    }

    @Override
    protected String getScreenName() {
        return "CATEGORY_BROWSE";
    }

    public String resolveCategoryPath() {
        // History is preferred over the root name. Example: "Root Category > Tops > Tees" becomes
        // "Tops > Tees". A null or empty value becomes "", which buildPageTrackingParams then
        // splits into one empty level.
        String path = getIntent().getStringExtra(EXTRA_HISTORY);

        if (path == null) {
            path = getIntent().getStringExtra(EXTRA_ROOT);
        }

        if (!TextUtils.isEmpty(path)) {
            path = path.replace(
                    "Root Category > ",
                    ""
            );
        } else {
            path = "";
        }

        currentCategoryPath = path;
        return path;
    }

    private static final String EXTRA_ROOT = "EXTRA_ROOT";
    private static final String EXTRA_HISTORY = "EXTRA_HISTORY";
    private static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    private static final String EXTRA_CAT_MODEL = "EXTRA_CAT_MODEL";

    public static Intent createRootIntent(Context context, String root,
                                          String imagePath) {
        Intent intent = new Intent(context, CategoryBrowseActivity.class);

        intent.putExtra(EXTRA_ROOT, root);

        if (imagePath != null) {
            intent.putExtra(EXTRA_IMAGE, imagePath);
        }

        return intent;
    }

    /**
     * If history is null, resolveCategoryPath falls back to EXTRA_ROOT, which this intent never
     * sets, so the path resolves to "".
     */
    public static Intent createCategoryIntent(Context context, CategoryModel category,
                                              String history, String imagePath) {
        Intent categoryIntent = new Intent(context, CategoryBrowseActivity.class)
                .putExtra(EXTRA_CAT_MODEL, new Gson().toJson(category))
                .putExtra(EXTRA_HISTORY, history);

        if (imagePath != null) {
            categoryIntent.putExtra(EXTRA_IMAGE, imagePath);
        }

        return categoryIntent;
    }

    /**
     * Any ">" in categoryName marks it as a SubCategory. The full name is then used for both PROP2
     * and PROP3. The model's id is added only when a model exists and includeCategoryId is false.
     * categoryName must be non-null because contains is called on it.
     */
    public Map<Object, Object> buildCategoryTrackingParams(String categoryName,
                                                                  boolean includeCategoryId) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        if (this.categoryModel != null && !includeCategoryId) {
            params.put(
                    AnalyticsVariable.CATEGORY_ID_VAR,
                    this.categoryModel.getCategoryId()
            );

            params.put(
                    AnalyticsParam.CATEGORY_ID_PROP,
                    this.categoryModel.getCategoryId()
            );
        }

        if (categoryName.contains(">")) {
            params.put(
                    AnalyticsParam.CATEGORY_PROP1,
                    "SubCategory"
            );
        } else {
            params.put(
                    AnalyticsParam.CATEGORY_PROP1,
                    "Category"
            );
        }

        params.put(AnalyticsParam.CATEGORY_PROP2, categoryName);
        params.put(AnalyticsParam.CATEGORY_PROP3, categoryName);

        return params;
    }

    /**
     * Derives page-level category fields from currentCategoryPath. For "Tops > Tees > Graphic": L1
     * is "Tops", L2 is "Tops > Tees", L3 is the full path, and the previous page is L2. For "Tops
     * > Tees": L1 is "Tops", L2 stays the full path, so the previous page is "Tops". For "Tops" or
     * "": every name is the path itself, and the previous page is the default screen.
     */
    public static Map<Object, Object> buildPageTrackingParams(
            CategoryModel category,
            boolean includeCategoryId) {

        String currentCategory = null;
        String categoryL2Name = null;
        String categoryL1Name = null;

        Map<Object, Object> params = new HashMap<Object, Object>();

        if (category != null) {
            params.put(
                    AnalyticsVariable.CATEGORY_ID_VAR,
                    category.getCategoryId()
            );

            params.put(
                    AnalyticsParam.CATEGORY_ID_PROP,
                    category.getCategoryId()
            );
        } else if (null != CalvaFenApplication.categories
                && !CalvaFenApplication.categories.isEmpty()) {
            String categoryId = findCategoryIdByName(
                    CalvaFenApplication.categories
            );

            if (!TextUtils.isEmpty(categoryId)) {
                params.put(
                        AnalyticsVariable.CATEGORY_ID_VAR,
                        categoryId
                );

                params.put(
                        AnalyticsParam.CATEGORY_ID_PROP,
                        categoryId
                );
            }
        }

        if (!includeCategoryId) {
            if (currentCategoryPath.contains(">")) {
                params.put(
                        AnalyticsParam.CATEGORY_PROP1,
                        "SubCategory"
                );
            } else {
                params.put(
                        AnalyticsParam.CATEGORY_PROP1,
                        "Category"
                );
            }
        }

        String[] categoryLevels = currentCategoryPath.split(" > ");
        // lengthOffset is the index of the last level. Each block below only narrows names that
        // the earlier blocks set.
        int lengthOffset = categoryLevels.length - 1;

        if (lengthOffset >= 0) {
            currentCategory = currentCategoryPath;
            categoryL2Name = currentCategoryPath;
            categoryL1Name = currentCategoryPath;
        }

        if (lengthOffset >= 1) {
            // Removes " > last level" from the path, leaving its parent. For a two-level path that
            // parent is the top level.
            categoryL1Name = currentCategoryPath
                    .replace(" > " + categoryLevels[lengthOffset], "");
        }

        if (lengthOffset >= 2) {
            // For three or more levels, L2 drops the last level and L1 drops the last two. For a
            // deeper path, L1 therefore keeps every level above those two.
            categoryL2Name = currentCategoryPath
                    .replace(" > " + categoryLevels[lengthOffset], "");

            categoryL1Name = currentCategoryPath
                    .replace(
                            " > " + categoryLevels[lengthOffset - 1]
                                    + " > " + categoryLevels[lengthOffset],
                            ""
                    );

            if (!includeCategoryId) {
                params.put(AnalyticsVariable.CATEGORY_L3_VAR, currentCategory);
            }
        }

        params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, categoryL1Name);
        params.put(AnalyticsVariable.CATEGORY_L1_VAR, categoryL1Name);
        params.put(AnalyticsParam.CATEGORY_PROP2, categoryL1Name);

        // Without includeCategoryId, L2 is always sent. With it, L2 is sent only when it differs
        // from L1, which excludes single-level paths.
        if (!includeCategoryId || (categoryL1Name != null &&
                !categoryL1Name.equals(categoryL2Name))) {
            params.put(AnalyticsVariable.CATEGORY_L2_VAR, categoryL2Name);
        }

        // A single level has no parent page, so the app's default screen is used as the previous
        // page.
        if (categoryLevels.length <  2) {
            params.put(AnalyticsParam.PREV_PAGEVIEW_PROP, AbstractLoggingActivity.defaultScreen);
        } else {
            if (currentCategoryPath.equals(categoryL2Name)) {
                params.put(AnalyticsParam.PREV_PAGEVIEW_PROP, categoryL1Name);
            } else {
                params.put(AnalyticsParam.PREV_PAGEVIEW_PROP, categoryL2Name);
            }
        }

        params.put(AnalyticsParam.CATEGORY_PROP3, currentCategory);

        return params;
    }

    /**
     * Matches currentCategoryPath case-insensitively against display names, so a multi-level path
     * matches only a display name that spells out the whole path. Only the first category's
     * subtree is searched below each level, so an entry under a later sibling is not reached.
     */
    private static String findCategoryIdByName(
            List<CategoryModel> categories) {

        // Returns "" for a null or empty list. That ends the recursion, and
        // buildPageTrackingParams treats "" as no id found.
        if (null == categories || categories.isEmpty()) {
            return "";
        }

        for (CategoryModel category: categories) {
            if (category.getDisplayName().equalsIgnoreCase(
                    currentCategoryPath)) {
                return category.getCategoryId();
            }
        }

        // No match on this level: continue in the first category's subcategories.
        for (CategoryModel category: categories) {
            return findCategoryIdByName(category.getSubCategories());
        }

        return "";
    }
}
