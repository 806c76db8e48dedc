package com.calvafen.mobile.consumer.ui.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.design.internal.BaselineLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import java.lang.reflect.Field;

/**
 * This class alters the Default Bottom Navigation View UI by setting custom Fonts and selected state color.
 * This also removes the SHIFT MODE in the bottom bar.
 */
public class CustomFontBottomNavigationView extends BottomNavigationView {
    private Typeface typeface = null;
    private Context context = null;

    /**
     * Checked tabs use the primary button color and every other state the secondary one; the empty
     * state set must stay last because it matches anything.
     */
    private ColorStateList iconTintList = new ColorStateList(new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    }, new int[]{
            MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor(),
            MobileConfigManager.getInstance().getConfig().getSecondaryButtonColor()
    });


    public CustomFontBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first child is taken to be the menu view holding one item view per tab; the casts
        // below fail if that layout differs.
        ViewGroup menuView = (ViewGroup) this.getChildAt(0);

        int childCount = menuView.getChildCount();

        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        // Load the custom typeface for menu text
        Optional<String> menuTextFont = config.getMenuTextStyle().getFont();
        // The typeface is only replaced when a font is configured and preloads; otherwise it keeps
        // its prior value, null at first, which gives the default font.
        if (menuTextFont.isPresent() && TypefaceHelper.preload(context.getAssets(), menuTextFont.get())) {
            typeface = TypefaceHelper.getTypeface(context.getAssets(), menuTextFont.get());
        }

        // We're going to try to set the 'shifting mode' to false
        try {
            // Reflection reaches the private shifting flag so every tab keeps its label and equal
            // width; this runs on each layout pass.
            Field bottomNavigationViewMenuField = menuView.getClass().getDeclaredField("mShiftingMode");
            bottomNavigationViewMenuField.setAccessible(true);
            bottomNavigationViewMenuField.setBoolean(menuView, false);
            bottomNavigationViewMenuField.setAccessible(false);
        } catch (Exception e) {
            // The internal field may not exist; the error is ignored.
        }

        // Loop through the tabs and modify the visual aspects as necessary.
        for (int i = 0; i < childCount; i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            itemView.setIconTintList(iconTintList);
            // Every tab is marked checked unless tab text is hidden, so labels show in checked
            // styling on all tabs. setChecked re-lays the item out, so it runs only on a change.
            if (itemView.isSelected() == config.isTabTextHidden()) {
                itemView.setChecked(!config.isTabTextHidden());
            }

            // The second child of an item view is treated as the label container and cast to
            // BaselineLayout below.
            View view = itemView.getChildAt(1);
            // With icons hidden, the label is centered so it does not sit at the bottom of an
            // empty item.
            if (config.isTabIconHidden()) {
                ((ImageView) itemView.getChildAt(0)).setVisibility(View.GONE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
            }

            BaselineLayout baselineLayout = (BaselineLayout) view;

            TextView smallLabel = (TextView) baselineLayout.getChildAt(0);
            TextView largeLabel = (TextView) baselineLayout.getChildAt(1);


            largeLabel.setTypeface(typeface, Typeface.NORMAL);
            smallLabel.setTypeface(typeface, Typeface.NORMAL);
            largeLabel.setTextColor(config.getTabTextColor());
            smallLabel.setTextColor(config.getTabTextColor());
        }

    }
}
