/*
 * Shows a signed-in user's saved products, promotions and events in three sections, or a sign-in
 * layout when there is no valid session. On each resume, a valid session starts a wishlist fetch
 * through WishlistManager. Its success callback, and a successful sign-in result in
 * onActivityResult, both switch to the signed layout and call renderAllLists. renderAllLists draws
 * each section against the shared rootView and registers manager change listeners that redraw a
 * section later. Each section is capped at three items whenever either of the other two has
 * content. The views are bound in onCreateView, so rendering needs that step to have run first.
 */
package com.calvafen.mobile.consumer.wishlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.events.Event;
import com.calvafen.mobile.consumer.events.EventsManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistResponse;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.ui.wishlist.EventWishlistActivity;
import com.calvafen.mobile.consumer.ui.wishlist.PromotionWishlistActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

import java.util.List;

/**
 * Fragment that shows the wishlist products, promotions and events.
 */
public class WishlistFragment extends AbstractBaseFragment {
    private static final AppLogger logger = new AppLogger(WishlistFragment.class);

    /**
     * Filled by ButterKnife.bind in onCreateView; layoutSigned and layoutUnsigned are switched
     * together so that only one of them shows at a time.
     */
    @BindView(R.id.layout_signed_wishlist)
    LinearLayout layoutSigned;
    @BindView(R.id.layout_unsign)
    LinearLayout layoutUnsigned;
    @BindView(R.id.progress_view)
    View progressView;
    @BindView(R.id.empty_wishlist_label)
    View emptyWishlistlabel;
    @BindView(R.id.empty_wishlist_tv)
    TextView emptyWishlistTv;

    @Override
    protected AppLogger getLogger() {
        return logger;
    }

    /**
     * Set only when the host context implements WishlistListener, otherwise it stays null;
     * renderProducts hands it to each product row.
     */
    private WishlistListener listener;
    /**
     * Captured in onAttach and again in onCreateView; it serves as the Context for intents, assets
     * and item views.
     */
    private Activity activity;
    /**
     * Kept so that manager change listeners, which fire outside the view callbacks, can re-render
     * sections against the inflated layout.
     */
    private View rootView;
    /**
     * Assigned in onCreateView from the application's analytics tracker; the event and promotion
     * row click handlers read it.
     */
    private QueuedTracker eventTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WishlistListener) {
            listener = (WishlistListener) context;
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.info("Creating view");
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);
        ButterKnife.bind(this, rootView);
        activity = getActivity();
        eventTracker = CalvaFenApplication.getInstance().getAdobeAnalytics();
        // Starts hidden; only startSignIn shows it, and onActivityResult or a finished render
        // hides it again.
        progressView.setVisibility(View.GONE);
        // Wired by hand rather than through @OnClick, so the binding class does not manage this
        // listener.
        rootView.findViewById(R.id.sign_in).setOnClickListener(view -> startSignIn());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styling and the empty-label font apply only once the mobile config is loaded; otherwise
        // the layout keeps its default look.
        if (MobileConfigManager.getInstance().isLoaded() && rootView instanceof ViewGroup) {
            MobileConfigManager.getInstance().getStyler().styleViews(((ViewGroup) rootView));
            Optional<String> font = MobileConfigManager.getInstance().getConfig().getEmptyWishlistTextStyle().getFont();
            // The font is applied only when the config names one and TypefaceHelper preloads it
            // from the assets.
            if (font.isPresent() && TypefaceHelper.preload(activity.getAssets(), font.get())) {
                emptyWishlistTv.setTypeface(TypefaceHelper.getTypeface(activity.getAssets(), font.get()), Typeface.NORMAL);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hidden for any result, including a cancelled sign-in, because startSignIn showed it
        // before launching.
        progressView.setVisibility(View.GONE);
        // Result code 1 and RESULT_OK (-1) both count as success. The request code is not checked,
        // so any result with either code switches to the signed layout and renders.
        if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
            layoutUnsigned.setVisibility(View.GONE);
            layoutSigned.setVisibility(View.VISIBLE);
            renderAllLists();
        }
    }

    @OnClick(R.id.wishlist_shop)
    public void onClickShop() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("TabNumber", 0);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so that a sign-in or sign-out made elsewhere updates this
        // screen.
        showWishlistState();
    }

    private void showWishlistState() {
        // Without a valid session nothing is fetched. With one, the signed layout is shown only
        // after the fetch succeeds.
        if (SessionCache.hasValidSession()) {
           fetchWishlist();
        } else {
            layoutSigned.setVisibility(View.GONE);
            layoutUnsigned.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a successful fetch or sign-in. Listeners are registered under the key
     * "WishlistFragment" each time it runs, and the two headers open the full promotion and event
     * wishlists.
     */
    private void renderAllLists() {
        renderProducts(rootView);
        // A product change redraws only the product section. The other sections keep caps computed
        // from earlier counts until their own managers notify.
        ProductsManager.getInstance().addChangeListener("WishlistFragment", (data) -> {
            renderProducts(rootView);
        });
        renderPromotions(rootView);
        PromotionsManager.getInstance().addListener("WishlistFragment", (data) -> {
            renderPromotions(rootView);
        });
        rootView.findViewById(R.id.promotionsHeader).setOnClickListener((view) -> {
            startActivity(new Intent(activity, PromotionWishlistActivity.class));
        });
        renderEvents(rootView);
        EventsManager.getInstance().registerListener("WishlistFragment", (data) -> {
            renderEvents(rootView);
        });
        rootView.findViewById(R.id.eventsHeader).setOnClickListener((view) -> {
            startActivity(new Intent(activity, EventWishlistActivity.class));
        });

        // Styles the whole root because new item views were just added.
        progressView.setVisibility(View.GONE);
        if (rootView != null && rootView instanceof ViewGroup) {
            MobileConfigManager.getInstance().getStyler().styleViews((ViewGroup) rootView);
        }
    }

    private void startSignIn() {
        progressView.setVisibility(View.VISIBLE);
            // Request code 1; the result comes back through onActivityResult, which does not check
            // it.
            startActivityForResult(MerchantSignInActivity.createSignUpLaunchIntent(activity), 1);
    }

    /**
     * Event rows come from EventsManager.getEvents. For example, 5 events with no saved promotions
     * or products hides eventsButton and shows all 5. The same 5 events with 1 saved product shows
     * the button and only the first 3.
     */
    private void renderEvents(View v) {
        logger.debug("render event list");
        if (v != null) {
            LinearLayout eventsList = v.findViewById(R.id.eventsList);
            // Cleared first so that repeated renders from listeners do not duplicate rows.
            eventsList.removeAllViews();
            int numItemsToShow = EventsManager.getInstance().getEvents().size();
            if ((PromotionsManager.getInstance().getSavedPromotions().size() < 1) && (ProductsManager.getInstance().getSavedProducts().size() < 1)) {
                v.findViewById(R.id.eventsButton).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.eventsButton).setVisibility(View.VISIBLE);
                numItemsToShow = 3;
            }
            List<Event> list = EventsManager.getInstance().getEvents();
            // The loop stops at whichever is smaller, the list size or the cap, so two events
            // under a cap of 3 shows both.
            for (int i = 0; i < list.size() && i < numItemsToShow; i++) {
                logger.debug("Adding event");
                final Event event = list.get(i);
                View eventView = event.getView(activity, false, null, false);
                eventView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The analytics event is tracked before the detail screen opens;
                                // the event travels to it as a JSON string under "event_json".
                                eventTracker.trackEvent(new TrackingEvent("EVENT_DETAIL", EventType.EVENT, AnalyticsEvent.DETAIL, event.getId(), 0));
                                Intent eventDetailIntent = new Intent(activity, EventDetailActivity.class);
                                eventDetailIntent.putExtra("event_json", event.getJson().toString());
                                startActivity(eventDetailIntent);
                            }

                        }
                );
                eventsList.addView(eventView);
            }
            // The header hides only for an empty list.
            v.findViewById(R.id.eventsHeader).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Follows the same capping rule as renderEvents, with the events and saved products deciding
     * whether promotionsButton shows and the cap drops to 3.
     */
    private void renderPromotions(View v) {
        logger.debug("render promotion list");
        if (v != null) {
            LinearLayout promotionsList = v.findViewById(R.id.promotionsList);
            promotionsList.removeAllViews();
            int numItemsToShow = PromotionsManager.getInstance().getSavedPromotions().size();
            if ((EventsManager.getInstance().getEvents().size() < 1) && (ProductsManager.getInstance().getSavedProducts().size() < 1)) {
                v.findViewById(R.id.promotionsButton).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.promotionsButton).setVisibility(View.VISIBLE);
                numItemsToShow = 3;
            }
            List<Promotion> list = PromotionsManager.getInstance().getSavedPromotions();
            for (int i = 0; i < list.size() && i < numItemsToShow; i++) {
                logger.debug("Adding promtion");
                final Promotion promotion = list.get(i);
                View promotionView = promotion.bindViewFromActivity(activity, false, null, false);
                promotionView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tracked under the "WISHLIST" label with the promotion ID, then
                                // the detail opens from the promotion's JSON.
                                eventTracker.trackEvent(new TrackingEvent("WISHLIST", EventType.PROMOTION, AnalyticsEvent.DETAIL, promotion.getPromotionId(), 0));
                                startActivity(PromotionDetailActivity.createIntentWithJson(activity, promotion.getJson().toString()));
                            }

                        }
                );
                promotionsList.addView(promotionView);
            }
            v.findViewById(R.id.promotionsHeader).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Like the other render methods, this caps the rows at 3 when events or saved promotions
     * exist. It also toggles the empty-wishlist label and restyles only the product list.
     */
    private void renderProducts(View v) {
        logger.debug("render product list");
        if (v != null) {
            LinearLayout productsList = v.findViewById(R.id.productsList);
            productsList.removeAllViews();
            int numItemsToShow = ProductsManager.getInstance().getSavedProducts().size();
            if ((EventsManager.getInstance().getEvents().size() < 1) && (PromotionsManager.getInstance().getSavedPromotions().size() < 1)) {
                v.findViewById(R.id.productsButton).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.productsButton).setVisibility(View.VISIBLE);
                numItemsToShow = 3;
            }
            List<Product2> list = ProductsManager.getInstance().getSavedProducts();
            for (int i = 0; i < list.size() && i < numItemsToShow; i++) {
                logger.debug("Adding product");
                final Product2 product = list.get(i);
                // The row is built by Product2 with the "WISHLIST" label and the host listener,
                // which may be null.
                View productView = product.renderAsWishlistItem(activity, "WISHLIST", listener);
                productView.setOnClickListener(v1 -> {
                    // Without a PDP layout in the config, a tap shows a toast instead of opening
                    // the detail screen.
                    if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null) {
                        Toast.makeText(activity, "PDP Template Error", Toast.LENGTH_SHORT).show();
                    } else {
                        // A product without JSON is opened by ID alone; otherwise the Product2
                        // itself goes into the intent.
                        if (product.getJson() == null) {
                            startActivity(ProductDetailActivity.createIntentForProductIdNoAutosave(activity, product.getProductID()));
                        } else {
                            startActivity(ProductDetailActivity.createIntentWithoutVariant(activity, product));
                        }
                    }
                });
                productsList.addView(productView);
            }
            v.findViewById(R.id.productsHeader).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            // Depends only on saved products, so it shows even when promotions or events are
            // listed.
            emptyWishlistlabel.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            MobileConfigManager.getInstance().getStyler().styleViews(productsList);
        }
    }

    /**
     * Does nothing unless a customer profile with a non-null customer ID exists; the layouts then
     * stay as they were.
     */
    private void fetchWishlist() {
        if (CalvaFenApplication.getInstance().getCustomerProfile().isPresent()
                && CalvaFenApplication.getInstance().getCustomerProfile().get().getCustomerId() != null) {

            // The message is shown only when the host is something other than MainActivity.
            if (activity != null && !(activity instanceof MainActivity)) {
                showMessage(R.string.ui_wishlist_message_msg);
            }
            WishlistManager.getInstance().refreshWishlist(CalvaFenApplication.getInstance().getCustomerProfile().get().getCustomerId(), SessionCache.getToken().get(), new Response.Listener<WishlistResponse>() {
                @Override
                public void onResponse(WishlistResponse result) {
                    // On success the layouts switch and all sections render from the product list
                    // that WishlistManager has just stored.
                    hideLoading();
                    layoutUnsigned.setVisibility(View.GONE);
                    layoutSigned.setVisibility(View.VISIBLE);
                    renderAllLists();
                }
            }, new ApiCallback(){
                @Override
                public void onServiceError(ApiResponse result) {
                    // On service or network errors only the loading state is cleared, so whichever
                    // layout was visible stays visible.
                    hideLoading();
                }

                @Override
                public void onNetworkError(ApiResponse response) {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        ProductsManager.getInstance().removeChangeListener("wishlistProductsList");
        super.onDestroy();
    }

    /**
     * Listener to pass events to activity containing the fragment.
     */
    public interface WishlistListener {
        /**
         * Implemented by the host activity; onAttach stores it and renderProducts passes it to
         * each Product2 wishlist row.
         */
        void onWishlistAction();
    }
}
