/*
 * Shows the loyalty screen: a profile card, a points-activity card and a rewards card, filled from
 * a loyalty profile and styled from the mobile config's loyalty layout. onCreateView binds the
 * views, reads the layout model and loyalty ID, and then either leaves the sign-in prompt up or
 * starts loadLoyaltyData. loadLoyaltyData fetches the profile through the injected LoyaltyManager
 * or falls back to the application's cached profile. Every non-null profile, whether it comes from
 * a fetch, a redeem or the cache, goes through displayLoyaltyProfile, which fills the cards,
 * applies the entity filter and only then calls applyLoyaltyStyles. The points card pages in more
 * activity through a show-more row, with nextStartMonth and pageLoadCount carrying state between
 * pages, and the account number can be drawn as a ZXing barcode bitmap.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyCustomerInfo;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.IconHelper;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.views.CircularProgressView;
import com.calvafen.mobile.consumer.views.LinearProgressView;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import java.math.BigDecimal;
import java.util.Currency;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * Holds a reference to every view it edits, bound once in bindViews, so each refresh of the
 * profile edits the same widgets in place rather than inflating a new layout.
 */
public class LoyaltyFragment extends AbstractBaseFragment {

    private static final AppLogger LOG = new AppLogger(LoyaltyFragment.class);

    /**
     * Injected in onAttach before the view exists; it runs the loyalty fetch, the redeem and the
     * activity-page calls, and cancelAll in onDestroyView stops them.
     */
    @Inject
    LoyaltyManager loyaltyFacade;

    private TextView firstNameText;
    private TextView lastNameText;
    private TextView currentPointsText;
    private TextView lifetimePointsText;
    private TextView tierStatusText;
    private TextView tierValueText;
    private TextView noPointsText;
    private TextView noRewardsText;
    private TextView accountNumberText;
    private TextView memberSinceText;

    private TextView totalPointsLabel;
    private TextView rewardsLabel;
    private TextView pointsLabel;
    private ImageView barcodeImage;
    private View pointsDivider;
    private LinearLayout nameLayout;
    private LinearLayout pointsLayout;
    private LinearLayout rewardsLayout;
    private LinearLayout unsignedLayout;
    private LinearLayout signedLayout;
    private View redeemButton;
    /**
     * Loyalty ID from AppConfig; a non-empty value lets the screen load data even without a valid
     * session.
     */
    private String loyaltyId;

    /**
     * Loyalty layout from the mobile config, read in onCreateView; applyLoyaltyStyles and the row
     * builders skip their styling when it is null.
     */
    private LoyaltyLayoutModel layoutModel;

    /**
     * Spinner overlay: shown when a fetch or redeem starts, and hidden either by an error handler
     * or at the end of displayLoyaltyProfile.
     */
    private FrameLayout progressView;

    private View rootView;
    /**
     * Host activity captured in onAttach; used for assets, toasts, starting activities and
     * building the show-more views.
     */
    private Activity activity;

    private CardView profileCard;
    private CardView rewardsCard;
    private CardView pointsCard;

    private TextView currentPointsLabel;
    /**
     * The activity's inflater from onAttach, kept for inflating activity and reward rows long
     * after onCreateView's inflater has gone out of scope.
     */
    private LayoutInflater inflater;

    /**
     * Paging cursor for activity: copied from the profile's transactions, then from each appended
     * page; a value above -1 means another page can be requested, and that value is what
     * fetchActivity receives.
     */
    private int nextStartMonth = 0;
    private FrameLayout circularProgressLayout;
    private CircularProgressView circularProgress;

    private FrameLayout linearProgressLayout;
    private LinearProgressView linearProgress;
    private TextView linearRewardText;
    private TextView rewardPointsText;

    /**
     * Card filter taken from the host intent's "entityId" extra; the empty default shows whichever
     * cards the layout config allows.
     */
    public String entityFilter = "";
    private ImageView infoImage;
    /**
     * Number of extra activity pages appended so far; while it is zero, the next page first clears
     * the profile's preview rows.
     */
    private int pageLoadCount = 0;

    @Override
    protected AppLogger getLogger() {
        return LOG;
    }

    @Override
    public void onAttach(Activity activity) {
        // Injection runs first so loyaltyFacade is set before any later lifecycle callback uses
        // it.
        AndroidSupportInjection.inject(this);
        super.onAttach(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_loyalty, container, false);
        // Views must be bound before the visibility branch below touches unsignedLayout and
        // signedLayout.
        bindViews(rootView);

        // The filter is read from the host activity's intent, not from fragment arguments.
        if(getActivity().getIntent().hasExtra("entityId"))
        {
            entityFilter = getActivity().getIntent().getStringExtra("entityId");
        }

        // Both values are read before the branch below because loadLoyaltyData and
        // displayLoyaltyProfile rely on them.
        layoutModel = MobileConfigManager.getInstance().getConfig().getLoyaltyLayout();
        loyaltyId = AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID);

        // No valid session and no loyalty ID: the signed layout is hidden and the sign-in prompt
        // stays, unless loyalty-ID login is enabled, in which case both layouts are hidden.
        // Otherwise the prompt goes and data loads; signedLayout is made visible once a profile is
        // displayed.
        if(!SessionCache.hasValidSession() && TextUtils.isEmpty(loyaltyId)) {
            if(AppConfig.isEnabled(AppConfig.ConfigKey.USE_LOYALTY_ID_AS_LOGIN))
            {
                unsignedLayout.setVisibility(View.GONE);
            }
            signedLayout.setVisibility(View.GONE);
        }
        else
        {
            unsignedLayout.setVisibility(View.GONE);
            loadLoyaltyData();
        }

        pointsLayout = (LinearLayout) rootView.findViewById(R.id.points_layout);
        return rootView;
    }

    /**
     * Looks up each widget once and wires the sign-in and redeem buttons; it fills no data, so
     * every text here stays at its layout default until displayLoyaltyProfile runs.
     */
    private void bindViews(final View root) {
        firstNameText = (TextView) root.findViewById(R.id.tv_first_name);
        lastNameText = (TextView) root.findViewById(R.id.tv_last_name);
        currentPointsText = (TextView) root.findViewById(R.id.tv_current_available_points);
        lifetimePointsText = (TextView) root.findViewById(R.id.tv_lifetime_earned_points);
        tierStatusText = (TextView) root.findViewById(R.id.tv_tier_status);
        tierValueText = (TextView) root.findViewById(R.id.tv_tier_value);
        noPointsText = (TextView) root.findViewById(R.id.tv_no_points);
        noRewardsText = (TextView) root.findViewById(R.id.tv_no_rewards);
        accountNumberText = (TextView) root.findViewById(R.id.tv_account_no);
        barcodeImage = (ImageView) root.findViewById(R.id.barcode_image);
        memberSinceText = (TextView) root.findViewById(R.id.tv_tier_membership_date);
        currentPointsLabel = (TextView) root.findViewById(R.id.current_points_label);
        totalPointsLabel = (TextView) root.findViewById(R.id.total_points_label);
        rewardsLabel = (TextView) root.findViewById(R.id.rewards_label);
        pointsLabel = (TextView) root.findViewById(R.id.points_label);
        pointsDivider = root.findViewById(R.id.points_divider);

        profileCard = (CardView) root.findViewById(R.id.profile_card);
        rewardsCard = (CardView) root.findViewById(R.id.rewards_card);
        pointsCard = (CardView) root.findViewById(R.id.points_card);

        pointsLayout = (LinearLayout) root.findViewById(R.id.points_layout);
        rewardsLayout = (LinearLayout) root.findViewById(R.id.rewards_layout);
        unsignedLayout = (LinearLayout) root.findViewById(R.id.loyalty_fragment_un_sign);
        // unsignedLayout is the sign-in prompt and signedLayout holds the three cards; which of
        // them shows is decided in onCreateView, onActivityResult and displayLoyaltyProfile.
        signedLayout = (LinearLayout) root.findViewById(R.id.loyalty_signed);
        progressView = (FrameLayout) root.findViewById(R.id.progress_view);
        nameLayout = (LinearLayout) root.findViewById(R.id.name);
        infoImage = (ImageView) root.findViewById(R.id.info_url);

        // The info icon is first tinted with the config's iOS tint colour; applyLoyaltyStyles
        // later adds a colour filter in the primary button colour when an info URL is set.
        IconHelper.setIconTint(infoImage, MobileConfigManager.getInstance().getConfig().getIosTintColor());

        root.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openSignIn();
            }
        });

        redeemButton = root.findViewById(R.id.btn_redeem);
        // The redeem call gets the customer ID from an Optional. With no customer ID present the tap
        // does nothing. On success the profile is redrawn, and displayLoyaltyProfile hides the
        // spinner there.
        redeemButton.setOnClickListener(v -> {
            if(!LoginHelper.getCustomerId().isPresent()) {
                return;
            }
            progressView.setVisibility(View.VISIBLE);
            loyaltyFacade.redeemPoints(LoginHelper.getCustomerId().get(), null,
                    response -> {
                        Toast.makeText(getContext(), R.string.loyalty_success_redeeming, Toast
                                .LENGTH_SHORT).show();
                        displayLoyaltyProfile(response.getLoyaltyProfile());
                    }, new ApiCallback() {
                        @Override
                        public void onNetworkError(final ApiResponse networkError) {
                            progressView.setVisibility(View.GONE);
                        }

                        // A service error shows its message as a toast, while a network error only
                        // hides the spinner.
                        @Override
                        public void onServiceError(final ApiResponse serviceError) {
                            progressView.setVisibility(View.GONE);
                            Toaster.showToast(activity, serviceError.getErrorMessage());
                        }
                    });
        });

        // The progress views are looked up inside their own containers; the show*Points methods
        // hide whole containers, while the hide-points path hides the inner views.
        circularProgressLayout = (FrameLayout) root.findViewById(R.id.layout_circular_progress);
        circularProgress = (CircularProgressView) circularProgressLayout.findViewById(R.id.rewards_arc);

        linearProgressLayout = (FrameLayout) root.findViewById(R.id.layout_linear_progress);
        linearProgress = (LinearProgressView) linearProgressLayout.findViewById(R.id.rewards_bar);
        linearRewardText = (TextView) linearProgressLayout.findViewById(R.id.linear_reward_text);
        rewardPointsText = (TextView) linearProgressLayout.findViewById(R.id.reward_points_text);
      }

    /**
     * Applies the layout config's labels, fonts and colours to views that already hold data, then
     * chooses the point display. Nothing happens unless layoutModel, the activity and its assets
     * are all present. The visibility changes here are hides only, with one exception: the redeem
     * button, which is shown or hidden on each call.
     */
    private void applyLoyaltyStyles() {
        if(layoutModel != null && activity != null && activity.getAssets() != null) {
            AssetManager assets = activity.getAssets();

            ViewUtils.applyTextStyles(assets, firstNameText, layoutModel.getCustomerInfo()
                    .getNameFont());
            ViewUtils.applyTextStyles(assets, lastNameText, layoutModel.getCustomerInfo()
                    .getNameFont());

            // The name row's own LayoutParams are edited and set back so the new gravity takes
            // effect; an alignment other than LEFT, RIGHT or CENTER leaves the gravity as it was.
            LinearLayout.LayoutParams nameLayoutParams = ((LinearLayout.LayoutParams)nameLayout
                    .getLayoutParams());
            switch(layoutModel.getCustomerInfo().getNameFont().getAlignment()) {
                case LEFT:
                    nameLayoutParams.gravity = Gravity.LEFT;
                    break;
                case RIGHT:
                    nameLayoutParams.gravity = Gravity.RIGHT;
                    break;
                case CENTER:
                    nameLayoutParams.gravity = Gravity.CENTER;
                    break;
            }
            nameLayout.setLayoutParams(nameLayoutParams);

            ViewUtils.applyTextStyles(assets, accountNumberText, layoutModel.getCustomerInfo()
                    .getAccountFont());
            ViewUtils.applyTextStyles(assets, memberSinceText, layoutModel.getCustomerInfo()
                    .getTierMembershipDateFont());

            // A configured label replaces the layout's text only when it is non-empty; the font is
            // applied either way.
            if(!layoutModel.getCustomerInfo().getCurrentPointsLabel().isEmpty()) {
                currentPointsLabel.setText(layoutModel.getCustomerInfo()
                        .getCurrentPointsLabel()
                );
            }

            ViewUtils.applyTextStyles(assets, currentPointsLabel, layoutModel.getCustomerInfo()
                    .getCurrentPointsLabelFont());
            ViewUtils.applyTextStyles(assets, currentPointsText, layoutModel.getCustomerInfo()
                    .getCurrentPointsValFont());

            // An empty total-points label hides both the label and the lifetime value; when they
            // are shown, the value reuses the label's font.
            if(!layoutModel.getCustomerInfo().getTotalPointsLabel().isEmpty()) {
                totalPointsLabel.setText(layoutModel.getCustomerInfo()
                        .getTotalPointsLabel());
                ViewUtils.applyTextStyles(assets, totalPointsLabel,
                        layoutModel.getCustomerInfo().getTotalPointsLabelFont());
                ViewUtils.applyTextStyles(assets, lifetimePointsText,
                        layoutModel.getCustomerInfo().getTotalPointsLabelFont());
            }
            else {
                lifetimePointsText.setVisibility(View.GONE);
                totalPointsLabel.setVisibility(View.GONE);
            }

            tierStatusText.setText(layoutModel.getCustomerInfo().getStatusLabel());
            ViewUtils.applyTextStyles(assets, tierStatusText, layoutModel.getCustomerInfo()
                    .getStatusLabelFont());
            ViewUtils.applyTextStyles(assets, tierValueText, layoutModel.getCustomerInfo()
                    .getStatusValFont());

            // The info icon depends only on the loyalty_info_url string resource: when it is empty
            // the icon is hidden, otherwise the icon gets a multiply filter in the primary button
            // colour and opens that URL in WebViewActivity.
            if(CalvaFenApplication.getInstance().getResources().getString(R.string.loyalty_info_url)
                    .isEmpty()) {
                infoImage.setVisibility(View.GONE);
            }
            else {
                infoImage.setColorFilter(MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor(),
                        PorterDuff.Mode.MULTIPLY);
                infoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        activity.startActivity(WebViewActivity.createBasicIntent(
                                activity,
                                CalvaFenApplication.getInstance()
                                        .getResources()
                                        .getString(R.string.loyalty_info_url)
                        ));
                    }
                });

            }
            // Redeem visibility is decided from the application's cached profile, not from the
            // profile that was just displayed.
            Optional<LoyaltyProfileModel> loyaltyProfile = CalvaFenApplication.getInstance()
                    .getLoyaltyProfile();

            // The button shows only with a present cached profile, redeem enabled in config, and
            // current points at or above the threshold; for example, a threshold of 500 hides it
            // at 480 points and shows it at 500.
            if(loyaltyProfile != null && loyaltyProfile.isPresent() &&
                    (layoutModel.getCustomerInfo().getHasRedeem() &&
                    loyaltyProfile.get().getCurrentPoints() >= layoutModel.getCustomerInfo()
                            .getPointsToRedeemRewards())) {
                redeemButton.setVisibility(View.VISIBLE);
            }
            else {
                redeemButton.setVisibility(View.GONE);
            }

            // The rewards and activity headers and their empty messages follow the same rule as
            // the points labels: configured text only when non-empty, fonts always.
            if(!layoutModel.getReward().getRewardsHeaderText().isEmpty()) {
                rewardsLabel.setText(layoutModel.getReward().getRewardsHeaderText());
            }
            ViewUtils.applyTextStyles(assets, rewardsLabel, layoutModel.getReward()
                    .getRewardsHeaderFont());

            if(!layoutModel.getReward().getNoRewardsMessage().isEmpty()) {
                noRewardsText.setText(layoutModel.getReward().getNoRewardsMessage());
            }
            ViewUtils.applyTextStyles(assets, noRewardsText, layoutModel.getReward()
                    .getNoRewardsMsgFont());

            if(!layoutModel.getUserActivity().getActivityHeaderLabel().isEmpty()) {
                pointsLabel.setText(layoutModel.getUserActivity().getActivityHeaderLabel());
            }
            ViewUtils.applyTextStyles(assets, pointsLabel, layoutModel.getUserActivity()
                    .getActivityHeaderFont());

            if(!layoutModel.getUserActivity().getNoTransactionMsg().isEmpty()) {
                noPointsText.setText(layoutModel.getUserActivity().getNoTransactionMsg());
            }
            ViewUtils.applyTextStyles(assets, noPointsText, layoutModel.getUserActivity()
                    .getNoTransactionMsgFont());

            // Both bars take their finished colour from the bar tint and their unfinished colour
            // from the track; the circle's centre text uses the current-points value colour.
            circularProgress.setStrokeWidth(30);
            circularProgress.setFinishedStrokeColor(layoutModel.getCustomerInfo().getBarTintColor()
                    .toAndroidColor());
            circularProgress.setUnfinishedStrokeColor(layoutModel.getCustomerInfo().getBarTrackColor()
                    .toAndroidColor());
            circularProgress.setTextColor(layoutModel.getCustomerInfo().getCurrentPointsValFont()
                    .getColor().toAndroidColor());

            linearProgress.setStrokeWidth(40);
            linearProgress.setFinishedStrokeColor(layoutModel.getCustomerInfo().getBarTintColor()
                    .toAndroidColor());
            linearProgress.setUnfinishedStrokeColor(layoutModel.getCustomerInfo().getBarTrackColor()
                    .toAndroidColor());

            // A missing display type falls back to TEXT, and UNKNOWN also shows text; each show
            // method hides the other two displays.
            LoyaltyCustomerInfo.PointDisplayType displayType =
                    layoutModel.getCustomerInfo().getPointDispType();
            if (displayType == null)
                displayType = LoyaltyCustomerInfo.PointDisplayType.TEXT;
            switch (displayType) {
                case TEXT:
                    showTextPoints();
                    break;
                case GRAPH:
                    showGraphPoints();
                    break;
                case LINEAR:
                    showLinearPoints();
                    break;
                case UNKNOWN:
                    showTextPoints();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves only the circular progress visible: the point texts, their labels and the linear bar
     * are hidden.
     */
    public void showGraphPoints()
    {
        currentPointsText.setVisibility(View.GONE);
        currentPointsLabel.setVisibility(View.GONE);
        lifetimePointsText.setVisibility(View.GONE);
        totalPointsLabel.setVisibility(View.GONE);
        linearProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves only the linear bar visible; the tier bar container inside the linear layout is
     * hidden as well.
     */
    public void showLinearPoints()
    {
        currentPointsText.setVisibility(View.GONE);
        currentPointsLabel.setVisibility(View.GONE);
        lifetimePointsText.setVisibility(View.GONE);
        totalPointsLabel.setVisibility(View.GONE);
        circularProgressLayout.setVisibility(View.GONE);
        View tierBarContainerView = linearProgressLayout.findViewById(R.id.tier_bar_container);
        tierBarContainerView.setVisibility(View.GONE);
    }

    /**
     * Text display: both progress containers are hidden, and the point texts keep whatever
     * visibility they already have.
     */
    public void showTextPoints()
    {
        linearProgressLayout.setVisibility(View.GONE);
        circularProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner, then fetches when logged in or when a loyalty ID is set. Success and the
     * cached-profile branch both go through displayLoyaltyProfile, which hides the spinner, while
     * each error handler hides it directly.
     */
    private void loadLoyaltyData() {
        progressView.setVisibility(View.VISIBLE);
        if(CalvaFenApplication.getInstance().isLoggedIn() || !TextUtils.isEmpty(loyaltyId))
        {
            loyaltyFacade.fetchLoyalty(
                    new Response.Listener<LoyaltyResponse>() {
                        @Override
                        public void onResponse(final LoyaltyResponse loyaltyResponse) {
                            handleLoyaltyResponse(loyaltyResponse);
                        }

                        private void handleLoyaltyResponse(final LoyaltyResponse loyaltyResponse) {
                            displayLoyaltyProfile(loyaltyResponse.getLoyaltyProfile());
                        }
                    }, new ApiCallback() {
                        @Override
                        public void onNetworkError(final ApiResponse networkError) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onServiceError(final ApiResponse serviceError) {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
        else if(CalvaFenApplication.getInstance().getLoyaltyProfile() != null &&
                CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent())
        {
            // Not signed in: show the locally cached profile instead of fetching
            displayLoyaltyProfile(CalvaFenApplication.getInstance().getLoyaltyProfile().get());
        }
    }

    /**
     * Opens sign-in with request code 1; the result arrives in onActivityResult.
     */
    public void openSignIn() {
        startActivityForResult(
                MerchantSignInActivity.createIntent(getActivity(), false, true),
                1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked: a result of 1 from any request swaps to the signed
        // layout and reloads.
        if (resultCode == 1) {
            unsignedLayout.setVisibility(View.GONE);
            signedLayout.setVisibility(View.VISIBLE);
            loadLoyaltyData();
        }
    }

    /**
     * Pending loyalty requests are cancelled when the fragment's view is destroyed, so their
     * callbacks do not reach views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loyaltyFacade.cancelAll();
    }

    /**
     * Empties the points card of its activity rows. The header and divider are re-added after the
     * clear, so the card keeps its title when it is rebuilt. This also detaches them from any
     * other parent before addView.
     */
    private void clearPointsCard() {
        pointsLayout.removeAllViews();
        pointsLayout.addView(pointsLabel);
        pointsLayout.addView(pointsDivider);
    }

    /**
     * Fills all three cards from one profile and is the single place the cards are rebuilt. A null
     * profile changes nothing, spinner included. Card visibility is first set from the layout
     * config, then narrowed by entityFilter, then styles are applied, and only after that is the
     * spinner hidden.
     */
    private void displayLoyaltyProfile(final LoyaltyProfileModel loyaltyProfile) {
        if (loyaltyProfile != null) {
            LOG.info("updating loyalty UI");
            signedLayout.setVisibility(View.VISIBLE);

            if(!layoutModel.showProfileCard()) {
                profileCard.setVisibility(View.GONE);
            }
            else {
                profileCard.setVisibility(View.VISIBLE);

                // Both names are shown if either one is non-empty; the trailing space on the first
                // name separates the two text views.
                if((loyaltyProfile.getFirstName() != null && !loyaltyProfile.getFirstName().isEmpty()) ||
                        loyaltyProfile.getLastName() != null && !loyaltyProfile.getLastName().isEmpty()) {
                    firstNameText.setText(loyaltyProfile.getFirstName() + " ");
                    lastNameText.setText(loyaltyProfile.getLastName());
                }
                else {
                    firstNameText.setVisibility(View.GONE);
                    lastNameText.setVisibility(View.GONE);
                }

                // The account text is the configured template with placeholders resolved by
                // LoginHelper, not the raw number; the raw number is only encoded into the
                // barcode.
                if(!loyaltyProfile.getAccountNumber().isEmpty()) {
                    accountNumberText.setText(LoginHelper.resolvePlaceholders(
                            layoutModel.getCustomerInfo().getAccountNumberText()));
                    // A barcode needs a non-empty type from the profile and showIdBarCode in the
                    // config; createBarcodeBitmap returns null for an unsupported type or a failed
                    // encode, and the image is then hidden.
                    if(loyaltyProfile.getLoyaltyIdBardCodeType() != null &&
                            !loyaltyProfile.getLoyaltyIdBardCodeType().isEmpty()
                            && layoutModel.getCustomerInfo().getShowIdBarCode())
                    {
                        barcodeImage.setVisibility(View.VISIBLE);
                        Bitmap barcodeBitmap = createBarcodeBitmap(loyaltyProfile
                                .getLoyaltyIdBardCodeType(),
                                loyaltyProfile.getAccountNumber());
                        if(barcodeBitmap == null) {
                            barcodeImage.setVisibility(View.GONE);
                        } else {
                            barcodeImage.setImageBitmap(barcodeBitmap);
                        }
                    }
                    else
                    {
                        barcodeImage.setVisibility(View.GONE);
                    }
                }
                else {
                    accountNumberText.setVisibility(View.GONE);
                }

                // The formatted date only decides visibility; the shown text is the configured
                // member-since template with its placeholders resolved.
                String formattedDate = CalvaFenApplication.getInstance().formatTimestamp(
                        loyaltyProfile.getCurrentTier().getMemberSinceDate());

                if(!formattedDate.isEmpty()) {
                    memberSinceText.setText(LoginHelper.resolvePlaceholders(
                            layoutModel.getCustomerInfo().getMemberSinceText()));
                }
                else {
                    memberSinceText.setVisibility(View.GONE);
                }

                // Hide-points hides the inner point views, tier views, info icon and redeem
                // button, but the texts below are still filled in.
                if(layoutModel.getCustomerInfo().getHidePoints())
                {
                    currentPointsText.setVisibility(View.GONE);
                    currentPointsLabel.setVisibility(View.GONE);
                    lifetimePointsText.setVisibility(View.GONE);
                    totalPointsLabel.setVisibility(View.GONE);
                    tierStatusText.setVisibility(View.GONE);
                    tierValueText.setVisibility(View.GONE);
                    infoImage.setVisibility(View.GONE);
                    redeemButton.setVisibility(View.GONE);
                    circularProgress.setVisibility(View.GONE);
                    linearProgress.setVisibility(View.GONE);
                    linearRewardText.setVisibility(View.GONE);
                    rewardPointsText.setVisibility(View.GONE);
                }

                currentPointsText.setText(Integer.toString(loyaltyProfile.getCurrentPoints()));
                lifetimePointsText.setText(Integer.toString(loyaltyProfile.getLifetimePoints()));
                tierStatusText.setText(loyaltyProfile.getTierLevelLabel());

                // An empty tier value hides both the tier status and the tier value; otherwise
                // only the value text is set here.
                if(loyaltyProfile.getTierLevelValue().isEmpty()) {
                    tierStatusText.setVisibility(View.GONE);
                    tierValueText.setVisibility(View.GONE);
                }
                else {
                    tierValueText.setText(loyaltyProfile.getTierLevelValue());
                }

                // The bar's maximum is current points plus points to the next reward when that
                // count is zero or more, else the configured max. For example, 300 current and 200
                // to go gives 500 and 60 percent; with -1 to go and a configured max of 1000 it
                // gives 30 percent. The int cast truncates any fraction.
                int currentPoints = loyaltyProfile.getCurrentPoints();
                int maxPoints = layoutModel.getCustomerInfo().getMaxPoints();
                int nextPoints = loyaltyProfile.getNextRewardPoints();

                if(nextPoints >= 0)
                    maxPoints = currentPoints + nextPoints;

                double percent = ((double)currentPoints / (double)maxPoints) * 100;

                // The circle gets the percent, the point counts and two fixed caption lines, the
                // second built from the points still needed, for example "IN 200 POINTS".
                circularProgress.setProgress((int)percent);
                circularProgress.setCurrentPoints(currentPoints);
                circularProgress.setNextPoints(nextPoints);
                circularProgress.setNextRewardText("NEXT REWARD");
                circularProgress.setNextRewardTextTwo("IN " + nextPoints + " POINTS");

                // For the same example, the linear captions read "200 for Your Next Reward" and
                // "300/500 points".
                linearProgress.setProgress((int)percent);
                linearProgress.setCurrentPoints((int)percent);
                linearProgress.setNextPoints(nextPoints);
                linearRewardText.setText(nextPoints + " for Your Next Reward");
                rewardPointsText.setText(currentPoints + "/" + maxPoints + " points");
            }

            // Read outside the profile-card branch so paging still works when the profile card is
            // hidden.
            nextStartMonth = loyaltyProfile.getTransactions().getNextStartMonth();

            if(layoutModel.showPointsCard()) {
                pointsCard.setVisibility(View.VISIBLE);

                // Rebuilding from a cleared card keeps repeated refreshes, such as the one after a
                // redeem, from stacking duplicate rows.
                clearPointsCard();

                for (LoyaltyActivityModel pointsActivity : loyaltyProfile.getTransactions()
                        .getActivityList()) {
                    pointsLayout.addView(createActivityRow(pointsActivity));
                }

                // With rows, the empty message is hidden and a show-more row is added only if a
                // later page exists; with none, the empty message is added back after the clear
                // and shown.
                if (loyaltyProfile.getTransactions().getActivityList().size() > 0) {
                    noPointsText.setVisibility(View.GONE);
                    if (nextStartMonth > -1) {
                        pointsLayout.addView(createShowMoreLayout());
                    }
                } else {
                    pointsLayout.addView(noPointsText);
                    noPointsText.setVisibility(View.VISIBLE);
                }
            }
            else {
                pointsCard.setVisibility(View.GONE);
            }

            if(layoutModel.showRewardsCard()) {
                rewardsCard.setVisibility(View.VISIBLE);
                // Each refresh, such as after a redeem, rebuilds the rewards list.
                rewardsLayout.removeAllViews();
                for (LoyaltyRewardsModel reward : loyaltyProfile.getRewardsList()) {
                    rewardsLayout.addView(createRewardRow(reward));
                }

                // An empty rewards list leaves noRewardsText's visibility as it was.
                if (loyaltyProfile.getRewardsList().size() > 0) {
                    noRewardsText.setVisibility(View.GONE);
                }
            }
            else {
                rewardsCard.setVisibility(View.GONE);
            }

            // Show only the card requested through the "entityId" extra
            if(entityFilter.equalsIgnoreCase("profile")) {
                rewardsCard.setVisibility(View.GONE);
                pointsCard.setVisibility(View.GONE);
            }
            else if(entityFilter.equalsIgnoreCase("activity")) {
                rewardsCard.setVisibility(View.GONE);
                profileCard.setVisibility(View.GONE);
            }
            else if(entityFilter.equalsIgnoreCase("rewards")) {
                profileCard.setVisibility(View.GONE);
                pointsCard.setVisibility(View.GONE);
            }

            // Styling runs last so it acts on views that already hold profile data and on the
            // final card visibility.
            applyLoyaltyStyles();

            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the paging row added at the bottom of the points card. It always returns a padded,
     * full-width frame, but the button inside exists only when the user is logged in; otherwise
     * the frame is empty. A tap hides the button and requests the page starting at nextStartMonth,
     * then hands the reply to appendActivityPage.
     */
    private View createShowMoreLayout() {

        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        layout.setLayoutParams(layoutParams);
        // The frame's padding is in raw pixels, while the button's height and width below are
        // converted from dp.
        layout.setPadding(10, 10, 10, 10);
        if(CalvaFenApplication.getInstance().isLoggedIn())
        {
            final TextView showMoreView = new TextView(activity);
            showMoreView.setText(CalvaFenApplication.getInstance().getResources().getString(R.string
                    .show_more));
            ViewGroup.LayoutParams showMoreParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            showMoreView.setLayoutParams(showMoreParams);
            showMoreView.setHeight(ViewUtils.dpToPx(30, activity));
            showMoreView.setWidth(ViewUtils.dpToPx(120, activity));
            showMoreView.setGravity(Gravity.CENTER);
            showMoreView.setPadding(15, 5, 15, 5);

            Drawable circularShape = CalvaFenApplication.getInstance()
                    .getResources()
                    .getDrawable(R.drawable.buttonshape);
            showMoreView.setBackgroundDrawable(circularShape);
            showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Hiding the button before the request stops a second tap on the same row.
                    showMoreView.setVisibility(View.GONE);
                    loyaltyFacade.fetchActivity(
                            nextStartMonth,
                            new Response.Listener<LoyaltyActivityResponse>() {
                                @Override
                                public void onResponse(final LoyaltyActivityResponse response) {
                                    handleActivityResponse(response);
                                }

                                private void handleActivityResponse(final LoyaltyActivityResponse response) {
                                    appendActivityPage(response);
                                }
                            }, new ApiCallback() {
                                @Override
                                public void onNetworkError(final ApiResponse networkError) {
                                }

                                @Override
                                public void onServiceError(final ApiResponse serviceError) {
                                }
                            });
                }
            });
            layout.addView(showMoreView);
        }
        return layout;
    }

    /**
     * Inflates one activity row without a parent; the caller adds it to pointsLayout. Values are
     * set first, then fonts from the layout config when it is loaded, using the application's
     * assets.
     */
    private View createActivityRow(LoyaltyActivityModel pointsActivity) {
        View result = inflater.inflate(
                R.layout.row_item_loyalty_points,
                null
        );
        TextView descriptionText = (TextView) result.findViewById(R.id.tv_description);
        TextView dateText = (TextView) result.findViewById(R.id.tv_date);
        TextView pointsText = (TextView) result.findViewById(R.id.tv_points);

        descriptionText.setText(pointsActivity.getDescription());
        dateText.setText(CalvaFenApplication.getInstance().formatTimestamp(pointsActivity.getDate()));
        pointsText.setText(Integer.toString(pointsActivity.getPoints()));

        if(layoutModel != null) {
            AssetManager assets = CalvaFenApplication.getInstance().getAssets();

            ViewUtils.applyTextStyles(assets, descriptionText,
                    layoutModel.getUserActivity().getTransactionTypeFont());
            ViewUtils.applyTextStyles(assets, dateText,
                    layoutModel.getUserActivity().getTransactionDateFont());
            ViewUtils.applyTextStyles(assets, pointsText,
                    layoutModel.getUserActivity().getTransactionPointsFont());
        }

        return result;
    }

    /**
     * Builds one reward row in one of two forms. With isImageOnly and a non-empty image URL, the
     * text block is hidden and only the network image loads, showing a placeholder until it
     * arrives. Otherwise the image is hidden and the text block shows expiry, name, amount and an
     * optional view link.
     */
    private View createRewardRow(final LoyaltyRewardsModel reward) {
        View result = inflater.inflate(
                R.layout.loyalty_rewards_row,
                null
        );
        LinearLayout rewardLayout = (LinearLayout) result.findViewById(R.id.reward_layout);
        NetworkImageView rewardImage = (NetworkImageView) result.findViewById(R.id.reward_image);

        TextView expiresText;
        TextView nameText;
        TextView idText;
        TextView rewardViewText;
        FrameLayout rewardViewFrame;

        if(reward.isImageOnly() && !TextUtils.isEmpty(reward.getRewardImageURL())) {
            rewardLayout.setVisibility(View.GONE);
            rewardImage.setDefaultImageResId(R.drawable.image_placeholder);
            rewardImage.setImageUrl(reward.getRewardImageURL(), ApiClient.getImageLoader());
        }
        else {
            expiresText = (TextView) result.findViewById(R.id.tv_expires);
            nameText = (TextView) result.findViewById(R.id.tv_rewardname);
            idText = (TextView) result.findViewById(R.id.tv_amount);
            rewardViewText = (TextView) result.findViewById(R.id.barcode_image);
            rewardViewFrame = (FrameLayout) result.findViewById(R.id.rewards_view_frame);
            rewardImage.setVisibility(View.GONE);

            AssetManager assets = CalvaFenApplication.getInstance().getAssets();
            // The text size of 10 is set after applyTextStyles, so it wins over any size in the
            // expiry font.
            if (layoutModel != null && layoutModel.getReward().getHasDate()) {
                String datePrefix = layoutModel.getReward().getDatePrefixLabel();
                String formattedDate = CalvaFenApplication.getInstance().formatTimestamp(reward.getExpiryDate());
                expiresText.setText(datePrefix + " " + formattedDate);
                ViewUtils.applyTextStyles(assets, expiresText, layoutModel.getReward().getExpDatePrefixFont());
                expiresText.setTextSize(10);
            } else {
                expiresText.setVisibility(View.GONE);
            }

            // An empty label falls back to the reward code.
            if (reward.getLabelText().isEmpty())
                nameText.setText(reward.getCode());
            else
                nameText.setText(reward.getLabelText());

            // An amount of 0 leaves the amount text as the layout defines it; any other amount is
            // formatted as a price in the application's currency code.
            if (reward.getAmount() != 0) {
                idText.setText(CurrencyFormatter.formatPrice(new BigDecimal(reward.getAmount()), Currency.getInstance(CalvaFenApplication.getCurrencyCode())));
            }

            Optional<LoyaltyProfileModel> loyaltyProfile = CalvaFenApplication.getInstance().getLoyaltyProfile();
            // The view link appears only when the layout enables it and a cached profile is
            // present; tapping it opens the coupon screen for this reward.
            if (layoutModel != null && layoutModel.getReward().showRewardView() &&
                    loyaltyProfile != null && loyaltyProfile.isPresent()) {
                rewardViewFrame.setVisibility(View.VISIBLE);
                rewardViewText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCouponActivity(reward);
                    }
                });
            } else {
                rewardViewFrame.setVisibility(View.GONE);
            }
            if (layoutModel != null) {
                ViewUtils.applyTextStyles(assets, nameText, layoutModel.getReward().getRewardIdFont());
            }
        }
        return result;
    }

    /**
     * Passes the reward itself as the "loyalty_reward" extra, so LoyaltyRewardsModel has to be
     * Parcelable or Serializable for this putExtra call to compile.
     */
    private void showCouponActivity(LoyaltyRewardsModel rewardsModel) {
        LOG.info("generating coupon activity");
        Intent intent = new Intent(activity, LoyaltyCouponActivity.class);
        intent.putExtra("loyalty_reward", rewardsModel);
        startActivity(intent);
    }

    /**
     * Appends one page of activity fetched through the show-more row. A null response, missing
     * transactions, or a next-start value equal to the current cursor adds nothing. For example,
     * with the cursor at 3, a page reporting 3 is dropped; a page reporting 6 is appended and
     * moves the cursor to 6; and a page reporting -1 is appended with no new show-more row.
     */
    private void appendActivityPage(final LoyaltyActivityResponse response) {
        if (response != null &&
                response.getTransactions() != null &&
                nextStartMonth != response.getTransactions().getNextStartMonth()) {
            // On the first extra page only, the profile's preview rows give way to it: the card
            // is cleared and its header and divider are added back. After that, every page is
            // appended. The previous page's "show more" row stays, but its button is already
            // hidden.
            if(pageLoadCount == 0) {
                clearPointsCard();
            }
            pageLoadCount++;
            // Rows go after whatever the card already holds, so pages stack in the order they are
            // fetched.
            for (LoyaltyActivityModel pointsActivity : response
                    .getTransactions()
                    .getActivityList()) {
                pointsLayout.addView(createActivityRow(pointsActivity));
            }
            nextStartMonth = response.getTransactions().getNextStartMonth();
            if( nextStartMonth > -1 ) {
                pointsLayout.addView(createShowMoreLayout());
            }
        }
    }

    /**
     * Returns null when the type is not a key in the application's barcodeFormats map or when
     * encoding throws; the exception is logged, not rethrown. The encoder is asked for a 1000 by
     * 500 matrix.
     */
    private static Bitmap createBarcodeBitmap(String type, String accountNumber)
    {
        Bitmap bitmap = null;

        Writer writer = new MultiFormatWriter();
        if(CalvaFenApplication.barcodeFormats.containsKey(type))
        {
            BarcodeFormat format = CalvaFenApplication.barcodeFormats.get(type);
            try {
                BitMatrix result = writer.encode(accountNumber, format, 1000, 500);
                bitmap = toBitmap(result);
            } catch (Exception e)
            {
                LOG.errorWithException("Problem with barcode generation", e);
            }
        }

        return bitmap;
    }

    /**
     * Copies the matrix one pixel at a time: set modules become black and the rest white. A 1000
     * by 500 matrix means 500,000 setPixel calls on the calling thread.
     */
    private static Bitmap toBitmap(BitMatrix bits) {
        Bitmap bitmap = Bitmap.createBitmap(bits.getWidth(), bits.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bits.getWidth(); x++) {
            for (int y = 0; y < bits.getHeight(); y++) {
                bitmap.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
