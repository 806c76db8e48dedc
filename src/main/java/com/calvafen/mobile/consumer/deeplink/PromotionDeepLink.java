/*
 * Deep link for a promotion host. It opens PromotionDetailActivity for the promotion ID taken from
 * the URI path, using the fragment as an action.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;

public class PromotionDeepLink extends DeepLinkRoute {

    private final String promotionId;
    private final String action;

    public PromotionDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("promotion")) {
            throw new IllegalArgumentException("Resource type isn't promotion");
        }
        action = fragmentOf(uri);
        promotionId = pathOf(uri);
        // A URI without a path is rejected here, so promotionId is never null after construction.
        if (promotionId == null) {
            throw new IllegalArgumentException("No promotion ID");
        }
    }

    @Override
    public Intent createIntent(Context context) {
        // Only a "save" action, compared ignoring case, passes true as the detail intent's flag;
        // for example "#SAVE" gives true and "#view" gives false.
        return PromotionDetailActivity.createIntentWithId(context, promotionId, action.equalsIgnoreCase("save"));
    }

    public String getPromotionId() {
        return promotionId;
    }

    @Override
    protected String getRouteName() {
        return "promotion/" + promotionId + "#" + action;
    }
}
