/*
 * Maps three icon names to drawable resource IDs, with a caller-supplied fallback, and tints image
 * views with a color filter.
 */
package com.calvafen.mobile.consumer.util;

import android.widget.ImageView;

import com.google.common.collect.Maps;
import com.gpshopper.charlotterusse.R;

import java.util.Map;

public class IconHelper
{
    private static Map<String, Integer> iconIds = Maps.newHashMap();

    static
    {
        iconIds.put("cart1", R.drawable.ic_stat_cart1);
        iconIds.put("promo1", R.drawable.ic_stat_promo1);
        iconIds.put("wishlist1", R.drawable.ic_stat_wishlist1);
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name such as "cart2" returns
     * defaultId.
     */
    public static int getIconResId(String iconName, int defaultId)
    {
        // see if there is a registered ID for this icon.
        return iconIds.containsKey(iconName)
           ? iconIds.get(iconName).intValue()
           : defaultId;
    }

    public static void setIconTint(ImageView imageView, int color)
    {
        imageView.setColorFilter(color);
    }
}
