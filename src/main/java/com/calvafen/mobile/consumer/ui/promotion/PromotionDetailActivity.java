/*
 * Shows one promotion's title, dates, terms, channels and image, with buttons to view or use a
 * code and to bookmark the promotion. The promotion arrives either as JSON in the intent and is
 * shown at once, or as an id that PromotionsManager fetches and delivers to onResponse. Both paths
 * end in showPromotion, which fills the fields the click handlers read. For promotions with
 * one-time codes, showPromotion also requests a code, stores it with the response and reports the
 * assignment to analytics. onDestroy cancels the id fetch using the requestId saved in onCreate.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OneTimePromoResponse;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the raw Response.Listener so this activity can be passed to fetchPromotion as the
 * success listener.
 */
public class PromotionDetailActivity extends AbstractStyledActivity implements Response.Listener {

    @BindView(R.id.activity_promotion_detail_rootview)
    RelativeLayout rootView;
    @BindView(R.id.promotion_detail_title)
    TextView titleTv;
    @BindView(R.id.promotion_detail_dates)
    TextView dateTv;
    @BindView(R.id.description)
    TextView descriptionTv;
    @BindView(R.id.channels)
    TextView channelsTV;
    @BindView(R.id.promotion_detail_image)
    NetworkImageView mainImage;
    @BindView(R.id.use_later)
    Button useLaterButton;
    @BindView(R.id.get_code)
    View getCodeView;
    @BindView(R.id.use_now)
    View useNowView;

    private QueuedTracker analyticsTracker;

    /**
     * Null until showPromotion runs; promotionImageOnClick and getCodeOnClick check for null
     * before using it.
     */
    private Promotion promotion;
    private String requestId;
    /**
     * These two are filled only by a successful one-time code request, so they stay null for
     * promotions without one-time codes, or until that request returns.
     */
    private String promotionCode;
    private OneTimePromoResponse promoResponse;

    private static final String PROMOTION_ID_INTENT_KEY = "PROMOTION_ID_INTENT_KEY";
    private static final String PROMOTION_JSON_INTENT_KEY = "PROMOTION_JSON_INTENT_KEY";
    /**
     * Set only by createIntentWithId; an intent built from JSON lacks it, so it reads as false.
     */
    private static final String AUTO_SAVE_INTENT_KEY = "AUTO_SAVE_INTENT_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);
        // Binding must run right after setContentView, since the styling below and showPromotion
        // use the bound views.
        ButterKnife.bind(this);

        analyticsTracker = CalvaFenApplication.getInstance().getAdobeAnalytics();
        Bundle bundle = this.getIntent().getExtras();

        // The JSON extra is checked first, so an intent with both keys shows the JSON without
        // fetching; with neither key nothing is shown, though the views are still styled.
        if (bundle.containsKey(PROMOTION_JSON_INTENT_KEY)) {
            JSONObject promotionJson = getIntentExtraJson(PROMOTION_JSON_INTENT_KEY);

            // Returning here also skips styleViews below.
            if (promotionJson == null) {
                return;
            }

            // This local shadows the field; showPromotion stores it in this.promotion.
            Promotion promotion = new Promotion(promotionJson);
            showPromotion(promotion);
        } else if (bundle.containsKey(PROMOTION_ID_INTENT_KEY)) {
            // The spinner stays up until onResponse reaches showPromotion, which hides it, or
            // until either error callback hides it.
            showDefaultProgress();
            String promotionId = bundle.getString(PROMOTION_ID_INTENT_KEY);
            // requestId is kept so that onDestroy can cancel this fetch. Success arrives through
            // onResponse, and errors only hide the spinner.
            this.requestId = PromotionsManager.getInstance().fetchPromotion(promotionId, this, new ApiCallback() {
                @Override
                public void onServiceError(ApiResponse error) {
                    hideProgress();
                }

                @Override
                public void onNetworkError(ApiResponse error) {
                    hideProgress();
                }
            });
        }

        MobileConfigManager.getInstance().getStyler().styleViews(rootView);
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener receives an Object; this cast assumes the success value is a Promotion.
        Promotion promotion = (Promotion) response;
        showPromotion(promotion);
    }

    public void showPromotion(Promotion promotion) {
        this.promotion = promotion;
        // Hides the fetch spinner from onCreate; this call also runs on the JSON path, where no
        // spinner was shown.
        hideProgress();

        if (promotion.hasOneTimeCodes()) {
            // The code request runs in the background while the fields below are filled at once,
            // so the screen shows before any code exists.
            showDefaultProgress();
            CalvaFenApiRequests.requestOneTimePromoCode(promotion.getPromotionId(),
                    new Response.Listener<OneTimePromoResponse>() {
                        @Override
                        public void onResponse(OneTimePromoResponse response) {
                            hideProgress();
                            promotionCode = response.getPromotionCode();

                            Map<Object, Object> contextData = new HashMap<>();
                            contextData.put(AnalyticsParam.PROMO_APPLIED, promotionCode);
                            contextData.put(AnalyticsVariable.SUC_CODE, promotionCode);

                            // The assignee is the logged-in email, or "Guest" when getEmail
                            // returns an empty string; for example, an empty email gives
                            // purchasedBy "Guest", which goes into both contextData and the event
                            // label.
                            String purchasedBy = "Guest";
                            if (!LoginHelper.getEmail().isEmpty()) {
                                purchasedBy = LoginHelper.getEmail();
                            }

                            contextData.put(AnalyticsParam.SUC_ASSIGNED, purchasedBy);

                            TrackingEvent event = new TrackingEvent("PROMOTION_DETAIL",
                                    EventType.PROMOTION, AnalyticsEvent.SUC_ASSIGNED, purchasedBy, 0);

                            analyticsTracker.trackEventWithParams(event, contextData);

                            // Stored so getCodeOnClick can hand the whole response to
                            // UseNowActivity.
                            promoResponse = response;
                        }
                    },
                    new ApiCallback() {
                        @Override
                        public void onNetworkError(ApiResponse error) {
                            hideProgress();
                        }

                        @Override
                        public void onServiceError(ApiResponse error) {
                            Toaster.showToast(PromotionDetailActivity.this, error.getErrorMessage());
                            hideProgress();
                        }
                    }
            );
        }

        titleTv.setText(promotion.getTitle());
        // Each detail line is the value prefixed with ": ", so a date range text "X" becomes ":
        // X".
        dateTv.setText(String.format(": %s", promotion.getDateRangeText()));
        descriptionTv.setText(String.format(": %s", promotion.getTermsAndConditions()));
        channelsTV.setText(String.format(": %s", promotion.getChannelsText(this)));
        mainImage.setImageUrl(promotion.getImageUrl(), ApiClient.getImageLoader());

        // without one-time codes, show the use-now view instead of the get-code view
        if (!promotion.hasOneTimeCodes()) {
            getCodeView.setVisibility(View.GONE);
            useNowView.setVisibility(View.VISIBLE);
        } else {
            useNowView.setVisibility(View.GONE);
            getCodeView.setVisibility(View.VISIBLE);
        }

        // The bookmark icon mirrors whether PromotionsManager has this promotion saved.
        if (PromotionsManager.getInstance().isSaved(promotion.getPromotionId())) {
            useLaterButton.setBackgroundResource(R.drawable.ic_bookmark_active);
        } else {
            useLaterButton.setBackgroundResource(R.drawable.ic_bookmark_inactive);
        }

        // hide the wishlist functionality if the feature is turned off in config
        if (!MobileConfigManager.getInstance().getConfig().hasWishlistTab()) {
            useLaterButton.setVisibility(View.GONE);
        }

        // Auto-save reuses useLaterOnClick, which toggles, so the isSaved guard keeps it from
        // removing a promotion that is already saved. It runs even when the wishlist button is
        // hidden.
        if (getIntent().getBooleanExtra(AUTO_SAVE_INTENT_KEY, false)) {
            if (!PromotionsManager.getInstance().isSaved(promotion.getPromotionId())) {
                useLaterOnClick(useLaterButton);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs with requestId null when the promotion came as JSON, since no fetch was started.
        PromotionsManager.getInstance().cancelRequests(requestId);
    }

    @Override
    protected String getScreenName() {
        return "PROMOTION_DETAIL";
    }


    @OnClick(R.id.promotion_detail_image)
    public void promotionImageOnClick() {
        if (promotion != null) {
            startActivity(ImageViewActivity.createSingleImageIntent(PromotionDetailActivity.this, promotion.getImageUrl(), null));
        }
    }

    /**
     * Opens UseNowActivity with the promotion and whatever code and response are stored; both are
     * null if the code request has not finished or has failed.
     */
    @OnClick(R.id.get_code)
    public void getCodeOnClick() {
        if(promotion != null) {
            TrackingEvent event = new TrackingEvent("PROMOTION_DETAIL",
                    EventType.PROMOTION, AnalyticsEvent.VIEW_CODE, promotion.getPromotionId(), 0);

            analyticsTracker.trackEvent(event);

            startActivity(UseNowActivity.createIntent(this, promotion, promotionCode, promoResponse));
        }
    }

    /**
     * Tracks a VIEW_CODE event, as getCodeOnClick does, then starts UseNowActivity with the
     * promotion's JSON under PROMOTION_JSON_INTENT_KEY.
     */
    @OnClick(R.id.use_now)
    public void useNowOnClick() {
        TrackingEvent event = new TrackingEvent("PROMOTION_DETAIL",
                EventType.PROMOTION, AnalyticsEvent.VIEW_CODE, promotion.getPromotionId(), 0);

        analyticsTracker.trackEvent(event);

        Intent intent = new Intent(this, UseNowActivity.class);
        intent.putExtra(PROMOTION_JSON_INTENT_KEY, promotion.getJson().toString());
        startActivity(intent);
    }

    @OnClick(R.id.use_later)
    public void useLaterOnClick(Button v) {
        if (PromotionsManager.getInstance().isSaved(promotion.getPromotionId())) {
            TrackingEvent event = new TrackingEvent("PROMOTION_DETAIL",
                    EventType.PROMOTION, AnalyticsEvent.REMOVE_FROM_WISHLIST,
                    promotion.getPromotionId(), 0);

            analyticsTracker.trackEvent(event);
            PromotionsManager.getInstance().unsavePromotion(promotion.getPromotionId());
            v.setBackgroundResource(R.drawable.ic_bookmark_inactive);
            Toast.makeText(this, getString(R.string.ui_wishlist_removed_from_wishlist_msg, promotion.getTitle()), Toast.LENGTH_SHORT).show();
        } else {
            TrackingEvent event = new TrackingEvent("PROMOTION_DETAIL",
                    EventType.PROMOTION, AnalyticsEvent.ADD_TO_WISHLIST,
                    promotion.getPromotionId(), 0);

            analyticsTracker.trackEvent(event);
            PromotionsManager.getInstance().savePromotion(promotion);
            Toast.makeText(this, getString(R.string.ui_wishlist_added_to_wishlist_msg, promotion.getTitle()), Toast.LENGTH_SHORT).show();
            v.setBackgroundResource(R.drawable.ic_bookmark_active);
        }
    }

    /**
     * With autoSave true, showPromotion saves the promotion on display if it is not already saved.
     */
    public static Intent createIntentWithId(Context context, String promotionId, boolean autoSave) {
        return new Intent(context, PromotionDetailActivity.class)
                .putExtra(PROMOTION_ID_INTENT_KEY, promotionId)
                .putExtra(AUTO_SAVE_INTENT_KEY, autoSave);
    }

    /**
     * Takes the promotion as a JSON string that is shown without a fetch; this path sets no
     * auto-save extra, so that extra reads as false.
     */
    public static Intent createIntentWithJson(Context context, String json) {
        return new Intent(context, PromotionDetailActivity.class)
                .putExtra(PROMOTION_JSON_INTENT_KEY, json);
    }
}
