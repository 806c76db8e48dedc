/*
 * Shows one Instagram-style media post with its image, caption, date and like count, plus related
 * products or a promotion found through the post's first deep link. bind stores the media and its
 * collaborators, starts the related-content request, then fills in the post fields. The reply
 * arrives later and is shown only if the view is still bound to the same media. Products appear as
 * clickable summary views that log an analytics event and open product detail, and the related
 * area becomes visible only once content is available.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.collect.ImmutableList;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.ProductRoute;
import com.calvafen.mobile.consumer.deeplink.ProductsDeepLink;
import com.calvafen.mobile.consumer.deeplink.PromotionDeepLink;
import com.calvafen.mobile.consumer.deeplink.SearchDeepLink;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.search.VariantGroupLookup;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleRepository;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramProductFeedView extends LinearLayout {
    private static final AppLogger LOG = new AppLogger(InstagramProductFeedView.class);
    private Media media;
    private ProductBundleRepository feedProvider;
    private TextView likesView;
    private LinearLayout productsContainer;
    private NetworkImageView imageView;
    private View productsArea;
    private TextView usernameView;
    private String pendingRequest;
    private Context context;
    private TextView relatedHeader;
    private TextView dateView;
    private LayoutInflater layoutInflater;
    private ImageView heartIcon;
    private QueuedTracker tracker;

    /**
     * Only the feed provider is taken here; the media, context, inflater and tracker arrive in
     * bind, so bind must be called before any content appears.
     */
    public InstagramProductFeedView(final Context context, ProductBundleRepository feedProvider) {
        super(context);
        this.feedProvider = feedProvider;
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.activity_misc_instagram_media, this);
        bindViews();
    }

    private void bindViews() {
        this.imageView = (NetworkImageView) findViewById(R.id.media_image);
        this.usernameView = (TextView) findViewById(R.id.profile_username);
        this.dateView = (TextView) findViewById(R.id.media_date);
        this.likesView = (TextView) findViewById(R.id.media_likes);
        this.productsContainer = (LinearLayout) findViewById(R.id.products);
        this.productsArea = findViewById(R.id.products_area);
        this.relatedHeader = (TextView) findViewById(R.id.related_entities_header);
        this.heartIcon = (ImageView) findViewById(R.id.media_heart);
    }

    /**
     * Can be called again with new media on the same view; loadRelatedProducts runs first, so old
     * related content is cleared before the new post is filled in.
     */
    public void bind(Media media, Context context, LayoutInflater layoutInflater, QueuedTracker tracker) {
        this.media = media;
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.tracker = tracker;
        loadRelatedProducts();
        populateMedia();
    }

    private void loadRelatedProducts() {
        // Clearing and hiding up front means that media with no deep links, or a route of a type
        // not handled below, leaves the related area hidden.
        this.productsContainer.removeAllViews();
        this.productsArea.setVisibility(View.GONE);
        // Captured so each callback can compare it with the media field when the reply arrives; if
        // bind was called again in the meantime, the stale reply is dropped instead of showing
        // another post's products.
        final Media requestedMedia = this.media;

        if (!media.getDeepLinks().isEmpty()) {
            // Only the first deep link is used, and the route type decides which of the four
            // requests below runs.
            final DeepLinkRoute route = DeepLinkRoute.fromUri(Uri.parse(media.getDeepLinks().get(0)));
            if (route instanceof ProductsDeepLink) {
                pendingRequest = CalvaFenApiRequests.requestProductsById(
                        ((ProductsDeepLink) route).getProductIds(), new Response.Listener<List<Product2>>() {
                            @Override
                            public void onResponse(List<Product2> products) {
                                if (media == requestedMedia)
                                    showProducts(products);
                            }
                        }, new ApiCallback());
            } else if (route instanceof SearchDeepLink) {
                final SearchDeepLink searchRoute = (SearchDeepLink) route;
                // The search uses the productQuery parameter from the route's rebuilt URI, page 0,
                // and the application's search store id.
                feedProvider.searchProducts(
                        searchRoute.buildUri().getQueryParameter("productQuery"), 0, false, null, null,
                        CalvaFenApplication.getInstance().getSearchStoreId(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (media != requestedMedia)
                                    return;
                                try {
                                    // Products are parsed from the docs array inside the response
                                    // object; a missing key raises JSONException, which is logged,
                                    // and no products are shown.
                                    showProducts(VariantGroupLookup.parseProducts(response.getJSONObject("response").getJSONArray("docs")));
                                } catch (JSONException e) {
                                    LOG.logJsonError(response, e);
                                }
                            }
                        }, new ApiCallback(), new SearchQuery());
            } else if (route instanceof ProductRoute) {
                this.pendingRequest = ProductsManager.getInstance().fetchProduct(
                        ((ProductRoute) route).getProductId(),
                        new Response.Listener<Product2>() {
                            @Override
                            public void onResponse(Product2 product) {
                                if (media == requestedMedia)
                                    showProducts(ImmutableList.of(product));
                            }
                        }, new ApiCallback());
            } else if (route instanceof PromotionDeepLink) {
                this.pendingRequest = PromotionsManager.getInstance().fetchPromotion(
                        ((PromotionDeepLink) route).getPromotionId(),
                        new Response.Listener<Promotion>() {
                            @Override
                            public void onResponse(Promotion response) {
                                if (media == requestedMedia)
                                    showPromotion(response);
                            }
                        }, null);
            }
        }
    }

    /**
     * Unlike showProducts, this does not clear the container first; it relies on
     * loadRelatedProducts having cleared it, and it switches the header to the promotion label.
     */
    private void showPromotion(final Promotion promotion) {
        relatedHeader.setVisibility(VISIBLE);
        this.relatedHeader.setText(R.string.ui_instagram_related_promotion_label);
        this.productsContainer.addView(promotion.bindView(this.layoutInflater, false, null, false));
        ViewUtils.fadeIn(this.productsArea, 400);
    }

    private void showProducts(final List<Product2> products) {
        this.productsContainer.removeAllViews();
        // An empty list leaves the area in the GONE state set by loadRelatedProducts.
        if (!products.isEmpty()) {
            this.productsArea.setVisibility(VISIBLE);
            for (final Product2 product : products) {
                final ProductSummaryView productView = new ProductSummaryView(this.context);
                productView.setProduct(product);
                productView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracker may be null, in which case a click opens detail without
                        // logging.
                        if (tracker != null)
                            tracker.trackEvent(new TrackingEvent("INSTAGRAM_DETAIL", EventType.NAVIGATION,
                                AnalyticsEvent.INSTAGRAM_PRODUCT_DETAIL, "", 0));
                        // Product detail needs a PDP layout from mobile config; without one, a
                        // toast is shown and no activity starts.
                        if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null) {
                            Toast.makeText(InstagramProductFeedView.this.context, "PDP Template Error", Toast.LENGTH_SHORT).show();
                        } else {
                            InstagramProductFeedView.this.context.startActivity(
                                ProductDetailActivity.createIntentWithSourceProduct(
                                        context, product, null));
                        }
                    }
                });
                // Resolves the theme's selectableItemBackground so each product row shows the
                // standard touch feedback.
                final TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                productView.setBackgroundResource(outValue.resourceId);
                productsContainer.addView(productView);
            }
            ViewUtils.fadeIn(this.productsArea, 400);
        }
    }

    private void populateMedia() {
        imageView.setImageUrl(this.media.getImageLink(), ApiClient.getImageLoader());
        String mediaText;
        // With a user name, the text is a bold @name followed by the caption, parsed as HTML so
        // the tags render; without one, only the caption is shown.
        if (this.media.getCreateUserName() != null)
            mediaText = "<b> @" + this.media.getCreateUserName() + "</b> " +
                    this.media.getCaptionText();
        else
            mediaText = this.media.getCaptionText();
        this.usernameView.setText(Html.fromHtml(mediaText));
        usernameView.setText(Html.fromHtml(mediaText));
        // INVISIBLE rather than GONE keeps the space taken by the heart, date and likes views when
        // config hides post data.
        if (MobileConfigManager.getInstance().getConfig().isInstagramPostDataHidden()) {
            this.heartIcon.setVisibility(INVISIBLE);
            this.dateView.setVisibility(INVISIBLE);
            this.likesView.setVisibility(INVISIBLE);
        } else {
            dateView.setText(formatTimeAgo(this.media.getCreatedDate()));
            likesView.setText(Integer.toString(media.getLikeCount()) + " likes");
        }
    }

    private String formatTimeAgo(Long timeAgo) {
        // Elapsed milliseconds become whole hours (3600000 ms per hour), then days and weeks, each
        // step by truncating division. For example, 30 hours gives "1d", and 10 days ago is 240
        // hours, which becomes 10 days and then 1 week, giving "1w".
        Long timeDiff = (System.currentTimeMillis() - timeAgo) / 3600000;
        final String dateString;
        if (timeDiff < 24) {
            dateString = timeDiff.intValue() + "h";
        } else {
            timeDiff = timeDiff / 24;
            if (timeDiff < 7) {
                dateString = timeDiff.intValue() + "d";
            } else {
                final Long weeks = timeDiff / 7;
                // A year is counted as 53 weeks, so 53 to 105 weeks all show "1y"; 400 days is 57
                // weeks, and 57 / 53 gives "1y".
                if (weeks < 53)
                    dateString = weeks.intValue() + "w";
                else
                    dateString = ((Long) (weeks / 53)).intValue() + "y";
            }
        }
        return dateString;
    }
}
