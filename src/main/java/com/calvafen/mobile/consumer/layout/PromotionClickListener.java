/*
 * Click handler for a promotion view: each click first queues an analytics detail event for the
 * promotion, then opens the promotion detail screen.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.view.View;

import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

class PromotionClickListener implements View.OnClickListener {
    private final Promotion promotion;
    private final Activity activity;
    private final QueuedTracker tracker;

    public PromotionClickListener(Activity activity, QueuedTracker tracker, Promotion promotion) {
        this.promotion = promotion;
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        // The event carries the promotion id and a fixed 0 as its last argument, and it is queued
        // before the detail screen is launched.
        tracker.trackEvent(new TrackingEvent("LAYOUT", EventType.PROMOTION, AnalyticsEvent.DETAIL, promotion.getPromotionId(), 0));
        // The promotion is handed over as its JSON text, so the detail screen receives a string
        // rather than the object.
        activity.startActivity(PromotionDetailActivity.createIntentWithJson(activity, promotion.getJson().toString()));
    }

}
