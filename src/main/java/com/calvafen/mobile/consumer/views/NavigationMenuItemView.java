/*
 * Binds one navigation menu entry, described by a NavMenuItem, to an icon, a title and a click
 * action. bindMenuItem picks the icon source from the item's icon type. It fills the title,
 * swapping the #firstName and #lastName placeholders for the stored customer profile names. It
 * then installs a click listener that runs the caller's callback, logs an analytics event and
 * either opens the item's deep link or opens SettingsActivity with the item's children.
 * setHighlighted recolors the row and reads the style saved by setTextStyle, and
 * setAnalyticsHelper must be called before any bound item is tapped.
 */
package com.calvafen.mobile.consumer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItemIconType;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.ui.misc.SettingsActivity;
import com.calvafen.mobile.consumer.util.JsonHelper;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * View used to display a navigation menu item.
 */
public class NavigationMenuItemView extends FrameLayout {

    /**
     * Set once in initViews from the inflated layout; bindMenuItem gives it either a remote URL or
     * fallback resource ids.
     */
    private NetworkImageView iconView;
    private TextView titleView;
    /**
     * Null until setTextStyle runs; setHighlighted checks it for null before reading its color.
     */
    private TextStylesModel textStyle;
    /**
     * Has no default value; both click handlers call it, so a tap before setAnalyticsHelper has
     * been called would dereference null.
     */
    private QueuedTracker analyticsHelper;

    public NavigationMenuItemView(Context context) {
        super(context);
        initViews();
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this, so iconView and titleView are set before any public method can
     * run; the layout is inflated directly into this FrameLayout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.list_item_navigation, this);

        iconView = (NetworkImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.text);
    }

    public void bindMenuItem(final NavMenuItem menuItem, final Activity activity, final Runnable callback) {
        // A CUSTOM item needs a URL to load; a CUSTOM item without one matches neither branch, so
        // the icon keeps whatever it showed before this bind.
        if(menuItem.getIconType() == NavMenuItemIconType.CUSTOM && menuItem.getIconUrl().isPresent()) {
            iconView.setImageUrl(menuItem.getIconUrl().get(), ApiClient.getImageLoader());
        } else if(menuItem.getIconType() == NavMenuItemIconType.DEFAULT ) {
            //Just to force a call to the image loader so the default works.
            iconView.setImageUrl("fakeurlhack", ApiClient.getImageLoader());
            // A DEFAULT item with a deep link shows that route's own icon as both placeholder and
            // error image; one without a deep link falls back to the gear drawable.
            if(menuItem.getDeepLink().isPresent()) {
                iconView.setDefaultImageResId(menuItem.getDeepLink().get().getIconRes());
                iconView.setErrorImageResId(menuItem.getDeepLink().get().getIconRes());
            } else {
                iconView.setDefaultImageResId(R.drawable.ic_gear_white);
                iconView.setErrorImageResId(R.drawable.ic_gear_white);
            }
        }

        if(menuItem.getText().isPresent()) {
            String title = menuItem.getText().get();
            // Both names start absent, so when no customer profile is stored each placeholder is
            // replaced by an empty string.
            Optional<String> firstName = Optional.absent(), lastName = Optional.absent();
            if(CalvaFenApplication.getInstance().getCustomerProfile().isPresent()) {
                firstName = CalvaFenApplication.getInstance().getCustomerProfile().get().getFirstName();
                lastName = CalvaFenApplication.getInstance().getCustomerProfile().get().getLastName();
            }

            // Every occurrence is replaced; for example, "Hi #firstName" with no profile becomes
            // "Hi ", and #lastName is handled the same way on the next line.
            title = title.replace("#firstName", firstName.or(""));
            title = title.replace("#lastName", lastName.or(""));

            titleView.setText(title);
        } else {
            // An item without text shows the fixed "more" string resource instead.
            titleView.setText(R.string.menu_drawer_more);
        }

        // Only DEEP_LINK and SUB_MENU items get a listener, and only when a deep link is present
        // or the child list is non-empty; any other case installs nothing here.
        switch (menuItem.getType()) {
            case DEEP_LINK:
                if(menuItem.getDeepLink().isPresent()) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The caller's callback runs first, before the analytics event and the
                            // navigation.
                            if (callback != null) callback.run();

                            Map userActionProperties = new HashMap();

                            // The deep link URI's string form is passed as the event's label, and
                            // the properties map stays empty for this event.
                            analyticsHelper.trackEventWithParams(new TrackingEvent("HOME",
                                    EventType.NAVIGATION,
                                    AnalyticsEvent.HAMBURGER_OPTION,
                                    menuItem.getDeepLinkUri().toString(),0),userActionProperties);

                            // createIntent can return null, in which case the tap only runs the
                            // callback and logs the event.
                            Intent intent = menuItem.getDeepLink().get().createIntent(activity);
                            if (intent != null) {
                                activity.startActivity(intent);
                            }

                        }
                    });
                }
                break;

            case SUB_MENU:
                if(!menuItem.getChildren().isEmpty()) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(callback != null) {
                                callback.run();
                            }

                            Map userActionProperties = new HashMap();
                            // The menu text is added as a property only when present, so the map
                            // may stay empty.
                            if(menuItem.getText()!=null&&menuItem.getText().isPresent()) {
                                userActionProperties.put(AnalyticsParam.IOSMORE_OPTION_MENU, menuItem.getText().get());
                            }

                            analyticsHelper.trackEventWithParams(new TrackingEvent("HOME",
                                    EventType.NAVIGATION,
                                    AnalyticsEvent.HAMBURGER_SUBMENU,
                                    menuItem.getText().toString(),0),userActionProperties);
                            // The item's children are handed to SettingsActivity, which lists the
                            // submenu entries.
                            Intent intent = SettingsActivity.newIntent(activity, menuItem.getChildren(), false);
                            activity.startActivity(intent);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Overwrites any title set by bindMenuItem; no placeholder substitution is applied here.
     */
    public void setTextResource(int textResource) {
        titleView.setText(textResource);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setIconDrawableResource(int drawableResource) {
        iconView.setImageResource(drawableResource);
    }

    /**
     * When highlighted, the icon and text turn white on a hintColor background. When not
     * highlighted, the icon is tinted with hintColor, the style color or Color.DKGRAY is applied
     * as a fallback, and the background becomes transparent.
     */
    public void setHighlighted(boolean highlighted, int hintColor) {
        if(highlighted) {
            iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            titleView.setTextColor(Color.WHITE);
            setBackgroundColor(hintColor);
        } else {
            iconView.setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
            if(textStyle!=null && textStyle.getColor().isPresent()) {
                // Color.DKGRAY is passed as the fallback value for the style's color.
                int color = JsonHelper.toColorOr(textStyle.getColor().get(), Color.DKGRAY);
                titleView.setTextColor(color);
            }else{
                titleView.setTextColor(Color.DKGRAY);
            }
            titleView.setTextColor(hintColor);
            // A fully transparent background undoes the hintColor fill set by the highlighted
            // branch.
            setBackgroundColor(0x00000000);
        }
    }

    public void setTextStyle(TextStylesModel textStyle) {
        this.textStyle = textStyle;
        // The style is applied to the title at once and also kept for later use by setHighlighted.
        ViewUtils.applyTextStyles(getContext().getAssets(), titleView, textStyle);
    }

    public void setAnalyticsHelper( QueuedTracker analyticsHelper){
        this.analyticsHelper = analyticsHelper;
    }
}
