/*
 * Fills MainActivity's tab strip, bottom navigation and pager fields from views found under the
 * source view, and reads one boolean resource into it. unbind sets the three view fields back to
 * null.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout
    // without these views fails at bind time.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", CustomFontBottomNavigationView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomSwipeViewPager.class);

    Resources res = source.getContext().getResources();
    target.needsStoreIdForSearch = res.getBoolean(R.bool.needs_store_id_for_search);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // needsStoreIdForSearch is a plain value, not a view, so unbind leaves it as it is.
    target.tabLayout = null;
    target.bottomNavigationView = null;
    target.viewPager = null;
  }
}
