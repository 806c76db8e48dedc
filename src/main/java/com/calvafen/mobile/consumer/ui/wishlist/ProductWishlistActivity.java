/*
 * Hosts a WishlistFragment in the wishlist_root container and acts as its WishlistListener,
 * rebuilding the action bar menu whenever the fragment reports a wishlist action.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;

public class ProductWishlistActivity extends AbstractStyledActivity implements WishlistFragment.WishlistListener {

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);


        // replace swaps out whatever fragment the container already holds, including one restored
        // after recreation, so only one WishlistFragment sits there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wishlist_root, new WishlistFragment())
                .commit();

        hasActionBarMenu = true;
    }

    @Override
    public void onWishlistAction() {
        // Makes the platform rebuild the options menu so it reflects the fragment's new state.
        invalidateOptionsMenu();
    }

}
