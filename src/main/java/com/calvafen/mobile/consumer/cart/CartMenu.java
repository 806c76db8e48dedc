package com.calvafen.mobile.consumer.cart;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.util.IconHelper;

/**
 * Action bar menu for the cart icon
 * 
 */
public class CartMenu {
	/**
	 * Updates the item on the {@link android.support.v7.app.ActionBar} at the top where the shopping cart
	 * Icon is located. This will figure out if the icon needs to be visible or not.
	 * @param activity The calling activity
	 * @param item The menu item to be updated with visible or invisible
	 */
	public static void updateCartMenuItem(final AbstractStyledActivity activity, MenuItem item) {
        // Remote config can be null before it loads; the cart item is then hidden.
        MobileConfig mConfig = MobileConfigManager.getInstance().getConfig();
		if (item != null) {
            // The cart item is shown only for native checkout; when config is loaded but checkout
            // is not native, the item is hidden too.
            if (mConfig != null && mConfig.isNativeCheckout()) {
				// Assumes the menu item's action view is the cart layout holding the badge text
				// and icon.
				ViewGroup actionView = (ViewGroup) item.getActionView();
				setupCartView(activity, actionView);
			} else {
				item.setVisible(false);
			}
		}
	}

	/**
	 * Cart Icon The last icon at the right in the {@link android.support.v7.app.ActionBar}
	 * @param activity The calling activity
	 * @param actionView The view for the menu icon
	 */
	public static void setupCartView(final AbstractStyledActivity activity, ViewGroup actionView) {
		final TextView cartText = (TextView)actionView.findViewById(R.id.actionbar_cart_text);
		updateCartBadge(cartText);

		final ImageView cartIcon = (ImageView)actionView.findViewById(R.id.action_cart_image);
		// Reads config without a null check, so this must only run once config is loaded, as
		// updateCartMenuItem ensures.
		IconHelper.setIconTint(cartIcon, MobileConfigManager.getInstance().getConfig().getIosTintColor());

		// set an onclick listener to open the cart
		cartIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps are ignored while a progress indicator is showing, so the cart can't open
				// mid-operation.
				if (!activity.isProgressShowing()) {
					Intent intent = new Intent(activity, CartActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		// set the onclick listener for the text
		cartText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forwarding to the icon keeps a single place for the open-cart rule, including
				// the progress check.
				cartIcon.performClick();
			}
		});
	}

	/**
	 * Sets the appropriate "badge" behavior
	 * @param cartText The {@link TextView} where the text and badge will be shown
	 */
	public static void updateCartBadge(TextView cartText) {
		int totalItems = ShoppingCart.getTotalQuantity();
		// Zero or negative totals clear both badge background and text rather than showing "0".
		if (totalItems > 0) {
			cartText.setBackgroundResource(R.drawable.badge);
			cartText.setText(Integer.toString(totalItems));
		} else {
			// Resource id 0 removes the background drawable.
			cartText.setBackgroundResource(0);
			cartText.setText("");
		}
	}
}
