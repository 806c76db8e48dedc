/*
 * Builds its view in code: a TabLayout styled from the mobile config above a ViewPager that fills
 * the rest. The pager's pages come from the layout rows of the home tab whose index was given to
 * newInstance. The tab strip takes its titles and its selection from the pager. The pager is
 * exposed so the host can reach or switch the sub tabs.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.MainTabsAdapter;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

/**
 * A home tab made of sub tabs: its own tab strip over a pager of the tab's sub layouts.
 */
public class ParentTabFragment extends Fragment {
    private static final String ARG_TAB_INDEX = "tabIndex";

    /**
     * Set in onCreateView; null before that runs.
     */
    private ViewPager viewPager;

    public static ParentTabFragment newInstance(int tabIndex) {
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);
        ParentTabFragment fragment = new ParentTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(getContext());
        tabLayout.setBackgroundColor(config.getTabColor());
        // Selected and unselected text share one color, so only the indicator, in the primary
        // button color, marks the selected tab.
        tabLayout.setTabTextColors(config.getTabTextColor(), config.getTabTextColor());
        tabLayout.setSelectedTabIndicatorColor(config.getPrimaryButtonColor());
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(getContext());
        // The pager needs a fixed id so that its state and its page fragments can be restored.
        viewPager.setId(R.id.parent_tab_pager);
        // Without arguments the first tab, index 0, is used.
        int tabIndex = getArguments() != null ? getArguments().getInt(ARG_TAB_INDEX) : 0;
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewPager.setAdapter(new MainTabsAdapter(config.parseLayoutRows(MainActivity.getTabJson(tabIndex)),
                getChildFragmentManager(), config.hasLoyalty()));
        // A height of 0 with weight 1 gives the pager all the height left below the tab strip.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void selectTab(int position) {
        // Before onCreateView has run, the call does nothing; false jumps to the page without the
        // scroll animation.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }
}
