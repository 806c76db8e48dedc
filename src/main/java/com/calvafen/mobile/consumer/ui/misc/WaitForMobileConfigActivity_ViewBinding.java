/*
 * ButterKnife uses this binding for WaitForMobileConfigActivity. Constructing it copies two
 * boolean resources into the activity's fields. It holds no views, so unbind has nothing to
 * release.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.gpshopper.charlotterusse.R;

public class WaitForMobileConfigActivity_ViewBinding implements Unbinder {
    @Deprecated
    public WaitForMobileConfigActivity_ViewBinding(WaitForMobileConfigActivity target, View source) {
        // Delegates to the Context constructor using the view's own context.
        this(target, source.getContext());
    }

    public WaitForMobileConfigActivity_ViewBinding(WaitForMobileConfigActivity target, Context context) {
        Resources res = context.getResources();
        target.shouldSignOutAndStartMain = res.getBoolean(R.bool.signOutStartMain);
        target.needsStoreIdForSearch = res.getBoolean(R.bool.needsStoreIdForSearch);
    }

    @Override
    public void unbind() {
    }
}
