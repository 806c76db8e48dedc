/*
 * Shows one level of the application's loaded category tree as a tappable list, with an optional
 * hero image above it. onCreateView turns the category argument into a node by a depth-first,
 * case-insensitive match on path, id or name, after stripping the root prefix. The rows are the
 * node's subcategories, or the top-level list. Tapping a row with subcategories opens another
 * browse screen for that category. Tapping a leaf row, or the leading "all" row, starts a product
 * search limited to that master category.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the category tree loaded at start: a category's subcategories (or the top level),
 * each opening its own level, and its products through a category search.
 */
public class CategoryBrowseFragment extends AbstractBaseFragment {

    private static final AppLogger log = new AppLogger(CategoryBrowseFragment.class);
    private static final String CATEGORY_KEY = "CATEGORY_KEY";
    private static final String IMAGE_KEY = "IMAGE_KEY";
    private static final String ROOT_NAME = "Root Category";
    /**
     * Stripped wherever it appears in the argument, so "Root Category > Tops" is looked up as
     * "Tops".
     */
    private static final String ROOT_PREFIX = ROOT_NAME + " > ";

    /**
     * @param category a category path, id or name; null or empty for the top level
     * @param imageUrl a hero image shown above the list, or null
     */
    public static CategoryBrowseFragment newInstance(String category, String imageUrl) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_KEY, category);
        args.putString(IMAGE_KEY, imageUrl);
        CategoryBrowseFragment fragment = new CategoryBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_browse, container, false);
        String category = getArguments().getString(CATEGORY_KEY);
        final String imageUrl = getArguments().getString(IMAGE_KEY);

        if (!TextUtils.isEmpty(imageUrl)) {
            NetworkImageView hero = (NetworkImageView) view.findViewById(R.id.category_hero);
            hero.setImageUrl(imageUrl, ApiClient.getImageLoader());
            hero.setVisibility(View.VISIBLE);
        }

        // Null both for an empty argument and for a category that matches nothing in the tree.
        final CategoryModel node = TextUtils.isEmpty(category) ? null
                : find(CalvaFenApplication.categories, category.replace(ROOT_PREFIX, ""));
        // Three cases: a found node gives its subcategories, which may be null. No argument, or
        // "Root Category" in any case, gives the top level. Any other unmatched name gives null,
        // which leaves the list empty and shows the empty view.
        final List<CategoryModel> children = node != null ? node.getSubCategories()
                : TextUtils.isEmpty(category) || category.equalsIgnoreCase(ROOT_NAME) ? CalvaFenApplication.categories : null;

        final List<String> labels = new ArrayList<>();
        // The "all" row exists only for a found node and sits at position 0, which shifts every
        // child row down by one.
        if (node != null) {
            labels.add(getString(R.string.category_browse_all, node.getDisplayName()));
        }
        if (children != null) {
            for (CategoryModel child : children) {
                labels.add(child.getDisplayName());
            }
        }
        view.findViewById(R.id.category_empty).setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
        if (labels.isEmpty()) {
            log.warn("No categories under " + category);
        }

        ListView list = (ListView) view.findViewById(R.id.category_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, row, position, id) -> {
            // With a node, tapping position 3 picks child index 2, and position 0 gives -1, the
            // node's own products. Without a node there is no "all" row, so the position is the
            // index. Here children is non-null, because child rows only come from it.
            int index = node != null ? position - 1 : position;
            if (index < 0) {
                showProducts(node);
                return;
            }
            CategoryModel child = children.get(index);
            if (child.getSubCategories() != null && !child.getSubCategories().isEmpty()) {
                // The next level gets the path, or the display name when the path is empty, and
                // carries the same hero image forward.
                startActivity(CategoryBrowseActivity.createCategoryIntent(getActivity(), child,
                        TextUtils.isEmpty(child.getCategoryPath()) ? child.getDisplayName() : child.getCategoryPath(), imageUrl));
            } else {
                showProducts(child);
            }
        });
        return view;
    }

    private void showProducts(CategoryModel category) {
        // The path is preferred and the id is the fallback. The result is a masterCategory search
        // URI, opened with the keyword box hidden and the category's name as title.
        String key = TextUtils.isEmpty(category.getCategoryPath()) ? category.getCategoryId() : category.getCategoryPath();
        Uri uri = new Uri.Builder().scheme("com.calvafen").authority("search")
                .appendQueryParameter("masterCategory", key).build();
        startActivity(ProductInstantSearchActivity.createDeepLinkIntent(getActivity(), uri, true, category.getDisplayName()));
    }

    /**
     * Depth-first search by path, id or name, ignoring case.
     */
    private static CategoryModel find(List<CategoryModel> categories, String category) {
        // A null subcategory list ends that branch of the recursion.
        if (categories == null) {
            return null;
        }
        // Pre-order in list order: a parent matches before its descendants, and the first of any
        // duplicate matches wins. The caller ensures category is non-empty.
        for (CategoryModel model : categories) {
            if (category.equalsIgnoreCase(model.getCategoryPath()) || category.equalsIgnoreCase(model.getCategoryId())
                    || category.equalsIgnoreCase(model.getDisplayName())) {
                return model;
            }
            CategoryModel found = find(model.getSubCategories(), category);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    protected AppLogger getLogger() {
        return log;
    }
}
