package com.calvafen.mobile.consumer.ui.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.navigation.NavMenuBuilder;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DimensionUtils;

/**
 * A styled activity whose content sits in a DrawerLayout; the drawer holds the navigation menu
 * that NavMenuBuilder builds from the config, opened from the action bar's menu button.
 */
public abstract class AbstractDrawerActivity extends AbstractStyledActivity {
    private static final AppLogger log = new AppLogger(AbstractDrawerActivity.class);

    private DrawerLayout drawerLayout;
    private LinearLayout drawerLinks;
    private int drawerGravity = GravityCompat.START;

    /**
     * Inflates the screen's layout as the drawer layout's content and adds the menu drawer beside
     * it, on the side the config names.
     */
    protected void setContentLayout(int layoutResId) {
        MobileConfig config = getMobileConfig();
        // END puts the drawer on the right; with no config it stays at START. Every open and close
        // below uses this gravity, so it must match the drawer's layout params.
        drawerGravity = config != null && config.isMenuRight() ? GravityCompat.END : GravityCompat.START;
        drawerLayout = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResId, content, true);
        // The content goes in first and the drawer second, because DrawerLayout treats its first
        // child as the main content.
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView drawer = new ScrollView(this);
        drawer.setBackgroundColor(config != null ? config.getIosMenuBackgroundColor() : Color.WHITE);
        drawerLinks = new LinearLayout(this);
        drawerLinks.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(drawerLinks);
        // The gravity in these params is what makes the 280dp-wide scroll view a drawer and not
        // plain content.
        drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(ViewUtils.dpToPx(280, this), ViewGroup.LayoutParams.MATCH_PARENT, drawerGravity));
        setContentView(drawerLayout);

        // The up button becomes the menu button; onOptionsItemSelected opens and closes the drawer
        // with it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(actionBar.getThemedContext()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state decides the menu entries, so the menu is rebuilt each time.
        buildDrawerMenu();
    }

    private void buildDrawerMenu() {
        MobileConfig config = getMobileConfig();
        // Nothing to build before setContentLayout has run or without a config.
        if (drawerLinks == null || config == null) {
            return;
        }
        // Cleared first, so rebuilding on every resume does not duplicate the entries.
        drawerLinks.removeAllViews();
        // Signing out also drops the stored credentials (the logout screen), or the automatic
        // sign-in would undo it.
        NavMenuBuilder.buildNavMenu(this, CalvaFenApplication.getInstance().getAdobeAnalytics(), drawerLinks, config,
                () -> startActivity(LoginActivity.createLogoutIntent(this)), this::closeDrawer);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerGravity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Here home toggles the drawer and does not act as back; without a drawer layout it falls
        // through to the back handling of the styled activity.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(drawerGravity)) {
                drawerLayout.closeDrawer(drawerGravity);
            } else {
                drawerLayout.openDrawer(drawerGravity);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
        } else {
            super.onBackPressed();
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Loads a menu item's icon from a URL; with tint the icon takes the config's tint colour.
     */
    public void loadMenuIcon(final MenuItem menuItem, String iconUrl, final boolean tint) {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // The image loader can call back more than once: straight away, possibly with no bitmap,
        // then again when the image arrives. The null check skips the empty call.
        ApiClient.getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    Drawable icon = new BitmapDrawable(getResources(), bitmap);
                    if (tint && getMobileConfig() != null) {
                        // SRC_IN paints the icon's visible pixels in the tint colour and keeps its
                        // transparent shape.
                        icon.setColorFilter(getMobileConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);
                    }
                    menuItem.setIcon(icon);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the item keeps whatever icon it already had.
                log.warn("Menu icon failed: " + error);
            }
        });
    }

    /**
     * A list below started scrolling: the drawer and the keyboard make way for it.
     */
    protected void handleScrollStarted() {
        closeDrawer();
        DimensionUtils.hideKeyboard(this);
    }
}
