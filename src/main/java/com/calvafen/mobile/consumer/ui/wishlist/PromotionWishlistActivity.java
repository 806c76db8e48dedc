/*
 * Lists at most three saved promotions from PromotionsManager and opens the detail screen for the
 * one tapped. onCreate clears the list container and binds each promotion's view through
 * bindViewFromActivity. It then attaches a click listener that records an analytics event keyed by
 * the promotion title and launches PromotionDetailActivity through its createIntentWithJson
 * factory with the promotion's JSON.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import java.util.List;

public class PromotionWishlistActivity extends AbstractStyledActivity {

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        LinearLayout promotionsLayout =
                (LinearLayout) findViewById(R.id.list);
        // Emptied first so the rows added below are the only children.
        promotionsLayout.removeAllViews();
        final PromotionsManager promotionsManager = PromotionsManager.getInstance();
        List<Promotion> promos = promotionsManager.getSavedPromotions();
        // With two saved promotions both show, with ten only indexes 0 to 2 show, and with none
        // the list stays empty.
        for (int i = 0; i < promos.size() && i < 3; i++) {
            final Promotion promotion = promos.get(i);
            View view = promotion.bindViewFromActivity(this, false, null, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics is labeled by title rather than id, so two promotions sharing a
                    // title produce identical tracking events.
                    CalvaFenApplication.getInstance().getAdobeAnalytics()
                            .trackEvent(new TrackingEvent("PROMOTION_DETAIL",
                                    EventType.PROMOTION,
                                    AnalyticsEvent.DETAIL,
                                    promotion.getTitle(), 0));
                    // The JSON string is produced on each tap, from the promotion object this row
                    // captured.
                    final Intent intent = PromotionDetailActivity.createIntentWithJson(PromotionWishlistActivity.this,
                            promotion.getJson().toString());
                    startActivity(intent);
                }
            });
            promotionsLayout.addView(view);
        }
    }

}
