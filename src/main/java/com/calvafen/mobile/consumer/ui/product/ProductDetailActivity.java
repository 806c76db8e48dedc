/*
 * Shows one product, either from JSON in the intent or fetched by id through ProductsManager, laid
 * out by the PDP layout from the mobile config; the screen closes if that layout is missing.
 * showProduct fills the title, images and prices and sets up add to cart, wishlist, custom fields
 * and barcode. It then starts the variant group, reviews and recommendations lookups, and each
 * redraws its own part of the view when it answers. The VariantSelector is shared state: its
 * selected variant, or the base product when none is selected, drives the prices, quantity limit,
 * line total and barcode. A wishlist change first needs a login, and a deferred change is carried
 * out once onActivityResult sees a valid session.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.SignUpDeepLink;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.model.AddToCartClickListener;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductGroup;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.model.VariantOption;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LayoutTextModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitReviewRequest;
import com.calvafen.mobile.consumer.search.VariantGroupLookup;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.AppRater;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.ui.misc.ReviewDialogFragment;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.v2.bundle.ProductBundleClient;
import com.calvafen.mobile.consumer.variants.VariantSelector;
import com.calvafen.mobile.consumer.views.GridViewGroup;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.PdpQuantityView;
import com.calvafen.mobile.consumer.views.ProductRatingsSummaryView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.calvafen.mobile.consumer.views.swatches.VariantOptionSwatcheSelectorView;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * The product detail screen: images, title, prices and description laid out by the config's PDP
 * layout; variant selection, quantity, custom fields, add to cart and wishlist; ratings and
 * reviews, writing a review, recommendations and the product barcode.
 */
public class ProductDetailActivity extends AbstractStyledActivity implements PdpQuantityView.QuantityListener,
        LayoutDialogFragment.Listener, ReviewDialogFragment.ReviewSubmitListener {

    private static final String PRODUCT_ID_KEY = withPackagePrefix("productId");
    private static final String PRODUCT_JSON_KEY = withPackagePrefix("productJson");
    private static final String SOURCE_KEY = withPackagePrefix("source");
    private static final String AUTOSAVE_KEY = withPackagePrefix("autosave");
    /**
     * When true, the variant group lookup preselects the variant whose id matches the opened
     * product.
     */
    private static final String SELECT_VARIANT_KEY = withPackagePrefix("selectVariant");
    /**
     * Request code for the login prompt started from toggleWishlist.
     */
    private static final int LOGIN_REQUEST = 1;
    /** The result a layout screen started from here gives when sign-up was asked for. */
    private static final int SIGN_UP_RESULT = 2;

    /**
     * Recommendation layouts; showRecommendations compares the config's template with CAROUSEL and
     * treats anything else as a grid.
     */
    public enum LayoutMode {
        CAROUSEL, GRID
    }

    /**
     * Receives the custom field values entered for the product.
     */
    public interface CustomFieldsListener {
        void setCustomFields(Product2.CustomField[] customFields);
    }

    @Inject
    ProductBundleClient productSearchRepo;

    private PdpLayoutModel pdpLayout;
    private Product2 product;
    /**
     * Null until the variant group lookup answers; setupAddToCart reads it for the gift card
     * selection.
     */
    private ProductGroup productGroup;
    /**
     * Holds the option selectors and the current variant; its change listener is registered once
     * in onCreate.
     */
    private final VariantSelector variantSelector = new VariantSelector();
    /**
     * True only when variants are enabled in the app and the product has a non-empty group id. It
     * gates the lookup, the price range and passing the selector to add to cart.
     */
    private boolean hasVariants;
    private AddToCartClickListener addToCartListener;
    private PdpQuantityView quantityView;
    private EditText giftCardAmountInput;
    private Button wishlistButton;
    /**
     * The returned handles of the product fetch and the variant group lookup, handed to the cancel
     * calls in onDestroy.
     */
    private String productRequest;
    private String variantRequest;
    /**
     * Set when a wishlist change waited for login; onActivityResult clears it and retries the
     * change.
     */
    private boolean pendingWishlistSave;

    public static Intent createIntentWithSourceProduct(Context context, Product2 product, String source) {
        // The id extra is always set. The JSON extra is added only when the product has JSON, and
        // onCreate then shows it without a fetch.
        Intent intent = createIntentForProductId(context, product.getProductID(), source).putExtra(SELECT_VARIANT_KEY, true);
        if (product.getJson() != null) {
            intent.putExtra(PRODUCT_JSON_KEY, product.getJson().toString());
        }
        return intent;
    }

    /**
     * Opens the product and saves it to the wishlist.
     */
    public static Intent createIntentForProductId(Context context, String productId) {
        // With autosave, showProduct adds the product to the wishlist unless it is already there.
        return createIntentForProductId(context, productId, null).putExtra(AUTOSAVE_KEY, true);
    }

    public static Intent createIntentForProductId(Context context, String productId, String source) {
        return new Intent(context, ProductDetailActivity.class)
                .putExtra(PRODUCT_ID_KEY, productId)
                .putExtra(SOURCE_KEY, source);
    }

    public static Intent createIntentForProductIdNoAutosave(Context context, String productId) {
        return createIntentForProductId(context, productId, null);
    }

    /**
     * @param sourceProduct the product the user came from, named as the source; may be null
     */
    public static Intent createIntentWithSource(Context context, String productId, Product2 sourceProduct) {
        return createIntentForProductId(context, productId, sourceProduct != null ? sourceProduct.getName() : null);
    }

    /**
     * Shows the product as given, without selecting its variant.
     */
    public static Intent createIntentWithoutVariant(Context context, Product2 product) {
        // The later putExtra replaces the true value that createIntentWithSourceProduct set for
        // SELECT_VARIANT_KEY.
        return createIntentWithSourceProduct(context, product, null).putExtra(SELECT_VARIANT_KEY, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // The PDP layout drives the views below, so a config without one closes the screen before
        // the content view is set.
        pdpLayout = getMobileConfig().getPdpLayout();
        if (pdpLayout == null) {
            finishWithError("PDP Template Error");
            return;
        }
        setContentView(R.layout.activity_product_detail);
        // The cart action bar menu is left out when the layout hides the cart in the navigation
        // bar.
        hasActionBarMenu = !pdpLayout.isHideCartInNavigationBar();
        // Opening a product is a click that counts towards the rating prompt once it is due.
        if (AppRater.isAppRatingDue(this)) {
            AppRater.countClick(this);
        }

        quantityView = (PdpQuantityView) findViewById(R.id.pdp_quantity);
        giftCardAmountInput = (EditText) findViewById(R.id.pdp_gift_card_amount);
        wishlistButton = (Button) findViewById(R.id.pdp_wishlist);
        wishlistButton.setOnClickListener(v -> toggleWishlist());
        // Each later selection change reprices the screen through onVariantChanged.
        variantSelector.addChangeListener(this::onVariantChanged);

        JSONObject json = getIntentExtraJson(PRODUCT_JSON_KEY);
        String productId = getIntent().getStringExtra(PRODUCT_ID_KEY);
        // JSON from the intent shows the product at once. Otherwise it is fetched by id, the
        // handle is kept in productRequest for cancelling, and any error closes the screen.
        if (json != null) {
            showProduct(new Product2(json));
        } else if (productId != null) {
            showDefaultProgress();
            productRequest = ProductsManager.getInstance().fetchProduct(productId, loaded -> {
                hideProgress();
                showProduct(loaded);
            }, new ApiCallback() {
                @Override
                public void onServiceError(ApiResponse response) {
                    finishWithError(response.getErrorMessage());
                }

                @Override
                public void onNetworkError(ApiResponse response) {
                    finishWithError(response.getErrorMessage());
                }
            });
        } else {
            finishWithError("Missing product intent keys!");
        }
    }

    private void showProduct(Product2 product) {
        this.product = product;
        // Set before showPrices and setupAddToCart below, both of which read it.
        hasVariants = AppConfig.hasProductVariants() && !TextUtils.isEmpty(product.getVariantGroupId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(product.getName());
        }
        showImages(product);

        TextView title = (TextView) findViewById(R.id.pdp_title);
        title.setText(product.getName());
        if (pdpLayout.getTitleText() != null) {
            ViewUtils.applyTextStyles(getAssets(), title, pdpLayout.getTitleText());
        }
        if (pdpLayout.isShowBrand() && product.getBrand().isPresent()) {
            showText(R.id.pdp_brand, product.getBrand().get());
        }
        if (!pdpLayout.isHidePromotionTitle() && product.getCurrentPromotionText().isPresent()) {
            showText(R.id.pdp_promotion, product.getCurrentPromotionText().get());
        }
        if (!pdpLayout.isHideDescription() && !TextUtils.isEmpty(product.getDescription())) {
            TextView description = (TextView) findViewById(R.id.pdp_description);
            description.setText(Html.fromHtml(product.getDescription()));
            if (pdpLayout.getDescriptionText() != null) {
                ViewUtils.applyTextStyles(getAssets(), description, pdpLayout.getDescriptionText());
            }
        }
        showPrices(product);

        // The preorder label replaces the add-to-cart label only when the layout enables preorder
        // and allows it for this product; an empty label leaves the button's own text.
        boolean preorder = pdpLayout.isPreorderButtonEnabled() && pdpLayout.canPreorder(product);
        String cartText = preorder ? pdpLayout.getPreorderButtonText() : pdpLayout.getAddToCartButtonText();
        Button addToCart = (Button) findViewById(R.id.pdp_add_to_cart);
        if (!TextUtils.isEmpty(cartText)) {
            addToCart.setText(cartText);
        }
        addToCart.setVisibility(pdpLayout.isHideAddToCartButton() ? View.GONE : View.VISIBLE);
        if (pdpLayout.isShowQuantity()) {
            quantityView.setProductMaxquantity(product.getMaxAllowedCount());
            quantityView.setQuantity(quantityView.getQuantity());
            quantityView.setVisibility(View.VISIBLE);
        }
        if (product.getCustomFieldsForReading().size() > 0) {
            View fieldsButton = findViewById(R.id.pdp_custom_fields);
            fieldsButton.setVisibility(View.VISIBLE);
            // Reads this.product when tapped and passes the fields' text and current request
            // values to the dialog; saved values come back through onLayoutSaved.
            fieldsButton.setOnClickListener(v -> LayoutDialogFragment.newInstance(
                    this.product.getCustomFieldsForReading().toString(), this.product.getCustomFieldsForRequest())
                    .show(getFragmentManager(), "customFields"));
        }
        if (pdpLayout.isShowBarcodeInPDP()) {
            View barcodeButton = findViewById(R.id.pdp_barcode);
            barcodeButton.setVisibility(View.VISIBLE);
            // The barcode is for the selected variant when there is one, otherwise for the base
            // product.
            barcodeButton.setOnClickListener(v -> ProductBarCodeDialogFragment.newInstance(
                    variantSelector.getSelectedVariant().or(this.product), pdpLayout).show(getSupportFragmentManager(), "barcode"));
        }
        // Built here without the variant group; loadVariants builds it again once the group is
        // known.
        setupAddToCart();
        updateWishlistButton();

        if (hasVariants) {
            loadVariants();
        }
        loadReviews();
        loadRecommendations();

        // Autosave only adds: a product already in the wishlist is left in place rather than
        // toggled out.
        if (getIntent().getBooleanExtra(AUTOSAVE_KEY, false)
                && !ProductsManager.getInstance().containsProduct(product.getProductID(), product.getVariantGroupId())) {
            toggleWishlist();
        }
    }

    private void showImages(Product2 product) {
        LinearLayout images = (LinearLayout) findViewById(R.id.pdp_images);
        images.removeAllViews();
        final List<String> urls = new ArrayList<>();
        // Null or empty urls are dropped first, so the index passed to the image viewer matches
        // the list it receives.
        for (String url : product.getImages()) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            NetworkImageView image = new NetworkImageView(this);
            // Each image sits in a fixed 280 by 360 dp box, scaled to fit inside it.
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(280, this), ViewUtils.dpToPx(360, this)));
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (pdpLayout.getImageBackgroundColor() != null) {
                image.setBackgroundColor(pdpLayout.getImageBackgroundColor().toAndroidColor());
            }
            image.setImageUrl(urls.get(i), ApiClient.getImageLoader());
            // A tap opens the viewer at this image's index with all the urls, plus a tracking key
            // built for one unit at the cart price.
            image.setOnClickListener(v -> startActivity(ImageViewActivity.createIntent(this, urls, index,
                    QueuedTracker.buildKey(product.getProductID(), 1, product.getCartPriceDouble()))));
            images.addView(image);
        }
    }

    /**
     * The sales price, and the list price struck through when the product is on sale; without a
     * selected variant, the group's price range when the layout asks for it.
     */
    private void showPrices(Product2 shown) {
        TextView sales = (TextView) findViewById(R.id.pdp_sales_price);
        TextView list = (TextView) findViewById(R.id.pdp_list_price);
        double min = shown.getMinVariantPrice();
        double max = shown.getMaxVariantPrice();
        // Example: with variants, the layout flag on, no variant selected, min 10 and max 25, the
        // sales view shows both formatted ends and the list price is hidden. Once a variant is
        // selected, or min equals max, the single-price path below runs.
        if (hasVariants && pdpLayout.isShowPriceRangeWhenNoVariant() && !variantSelector.getSelectedVariant().isPresent() && max > min) {
            sales.setText(getString(R.string.bundle_price_range, shown.getFormatted(min), shown.getFormatted(max)));
            list.setVisibility(View.GONE);
            return;
        }
        sales.setText(Strings.nullToEmpty(pdpLayout.getSalesPriceTextPrefix()) + shown.getFormattedCartPrice());
        // The sales text takes the sale style when the product is discounted and the list style
        // otherwise.
        LayoutTextModel priceStyle = shown.hasDiscount() ? pdpLayout.getSalesPriceText() : pdpLayout.getListPriceText();
        if (priceStyle != null) {
            ViewUtils.applyTextStyles(getAssets(), sales, priceStyle);
        }
        if (shown.hasDiscount()) {
            list.setText(Strings.nullToEmpty(pdpLayout.getListPriceOnSaleTextPrefix()) + shown.getFormattedPrice());
            if (pdpLayout.getListPriceOnSaleText() != null) {
                ViewUtils.applyTextStyles(getAssets(), list, pdpLayout.getListPriceOnSaleText());
            }
            // The original price is struck through when shown beside a sale price.
            list.setPaintFlags(list.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            list.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.GONE);
        }
        if (!pdpLayout.isHideProductID()) {
            String property = pdpLayout.getPdpItemIdProperty();
            // The item id is the product id unless the layout names an attribute to read it from;
            // a missing value shows as empty text after the label.
            String itemId = TextUtils.isEmpty(property) ? shown.getProductID() : shown.getAttrValue(property);
            showText(R.id.pdp_item_id, Strings.nullToEmpty(pdpLayout.getPdpItemIdLabel()) + " " + Strings.nullToEmpty(itemId));
        }
    }

    private void showText(int viewId, CharSequence text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is built again once the variant group tells whether a gift card amount can be
     * entered.
     */
    private void setupAddToCart() {
        // A non-null selection filter from the group shows the gift card amount input and passes
        // it to the listener; before the group is known the input stays hidden.
        ProductGroup.SelectionFilter giftCardSelection = productGroup != null ? productGroup.getSelection() : null;
        giftCardAmountInput.setVisibility(giftCardSelection != null ? View.VISIBLE : View.GONE);
        View addToCart = findViewById(R.id.pdp_add_to_cart);
        // The cart tracking names the page the product was added from.
        String source = MoreObjects.firstNonNull(getIntent().getStringExtra(SOURCE_KEY), getScreenName());
        // The selector, quantity view and amount input are passed only when they apply, otherwise
        // null; only a successful add rebuilds the options menu.
        addToCartListener = new AddToCartClickListener(hasVariants ? variantSelector : null, this, product, addToCart,
                pdpLayout.isShowQuantity() ? quantityView : null, giftCardSelection != null ? giftCardAmountInput : null,
                false, source, giftCardSelection, product.getCustomFieldsForRequest(),
                added -> {
                    if (added) {
                        invalidateOptionsMenu();
                    }
                });
        // Replaces any earlier listener, so later updates such as onLayoutSaved must go through
        // the current addToCartListener field.
        addToCart.setOnClickListener(addToCartListener);
    }

    private void loadVariants() {
        String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
        // An empty store id becomes an absent Optional.
        variantRequest = VariantGroupLookup.enqueueVariantGroupLookup(product.getVariantGroupId(),
                Optional.fromNullable(Strings.emptyToNull(storeId)), false, group -> {
                    productGroup = group;
                    LinearLayout selectors = (LinearLayout) findViewById(R.id.pdp_variant_selectors);
                    selectors.removeAllViews();
                    // Adds one swatch selector per variant attribute of the group, titled by
                    // attributeTitle.
                    for (String attribute : group.getVariantsByGroup().keySet()) {
                        VariantOptionSwatcheSelectorView selector = new VariantOptionSwatcheSelectorView(this);
                        selector.setSwatchModels(pdpLayout.getSwatchTypes());
                        variantSelector.addOptionSelector(attribute, attributeTitle(group, attribute), selector);
                        selectors.addView(selector);
                    }
                    variantSelector.setOptions(group.getVariantsByGroup(), group.getProducts());
                    // Preselects the group variant whose id equals the opened product's id; if
                    // none matches, nothing is selected.
                    if (getIntent().getBooleanExtra(SELECT_VARIANT_KEY, false)) {
                        for (Product2 variant : group.getProducts()) {
                            if (variant.getProductID().equals(product.getProductID())) {
                                variantSelector.selectVariant(variant, true);
                            }
                        }
                    }
                    // Rebuilt now that productGroup is set, and the prices are redrawn for the
                    // selected variant or the base product.
                    setupAddToCart();
                    showPrices(variantSelector.getSelectedVariant().or(product));
                });
    }

    /**
     * Returns the display name of the option with this name when that name is non-empty, otherwise
     * the raw attribute name.
     */
    private static String attributeTitle(ProductGroup group, String attribute) {
        for (VariantOption option : group.getVariantOptions()) {
            if (attribute.equals(option.getName()) && !TextUtils.isEmpty(option.getDisplayName())) {
                return option.getDisplayName();
            }
        }
        return attribute;
    }

    private void onVariantChanged() {
        Optional<Product2> selected = variantSelector.getSelectedVariant();
        showPrices(selected.or(product));
        // The quantity limit follows the selected variant; clearing the selection keeps the last
        // limit.
        if (selected.isPresent()) {
            quantityView.setProductMaxquantity(selected.get().getMaxAllowedCount());
        }
    }

    @Override
    public void onQuantityChanged(int quantity) {
        // The line total for more than one item, at the selected variant's price.
        TextView total = (TextView) findViewById(R.id.pdp_total);
        Product2 shown = variantSelector.getSelectedVariant().or(product);
        // For example, a cart price of 12.50 and a quantity of 3 put 37.50 in the total label; a
        // quantity of 1 hides it.
        total.setText(getString(R.string.pdp_total_label, shown.getFormatted(shown.getCartPriceDouble() * quantity)));
        total.setVisibility(quantity > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLayoutSaved(List<Product2.CustomField> fields) {
        // The values go both to the product and to the current add-to-cart listener, which was
        // built with the earlier values.
        Product2.CustomField[] values = fields.toArray(new Product2.CustomField[fields.size()]);
        product.setCustomFieldsForRequest(values);
        addToCartListener.setCustomFields(values);
        Toast.makeText(this, R.string.pdp_fields_saved, Toast.LENGTH_SHORT).show();
    }

    private void updateWishlistButton() {
        if (!pdpLayout.showWishlistButton()) {
            wishlistButton.setVisibility(View.GONE);
            return;
        }
        boolean saved = ProductsManager.getInstance().containsProduct(product.getProductID(), product.getVariantGroupId());
        // The text comes from the layout for the current saved state; the app's own strings are
        // used when the layout gives none.
        String text = saved ? pdpLayout.getRemoveFromWishListText() : pdpLayout.getAddToWishListText();
        if (TextUtils.isEmpty(text)) {
            text = getString(saved ? R.string.pdp_remove_from_wishlist_button : R.string.pdp_add_to_wishlist_button);
        }
        wishlistButton.setText(text);
        wishlistButton.setVisibility(View.VISIBLE);
    }

    /**
     * The wishlist is kept per customer, so a login comes first; the save then completes.
     */
    private void toggleWishlist() {
        // A true result from the login guard defers the change: the flag is set, and
        // onActivityResult retries once a session exists.
        if (LoginGuard.promptLoginIfNeeded(this, null, LOGIN_REQUEST)) {
            pendingWishlistSave = true;
            return;
        }
        ProductsManager manager = ProductsManager.getInstance();
        // Membership is checked by product id and group id; the toast appears only when the
        // removal reports success.
        if (manager.containsProduct(product.getProductID(), product.getVariantGroupId())) {
            if (manager.removeFromWishlist(product.getProductID(), CalvaFenApplication.getInstance().getAdobeAnalytics())) {
                Toast.makeText(this, getString(R.string.ui_wishlist_removed_from_wishlist_msg, product.getName()), Toast.LENGTH_SHORT).show();
            }
        } else {
            manager.addToWishlist(product, CalvaFenApplication.getInstance().getAdobeAnalytics(), getScreenName(), this, true, null);
        }
        // The button is refreshed after either branch to show the new state.
        updateWishlistButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SIGN_UP_RESULT is checked before the request code, so it opens sign-up whichever screen
        // returned it.
        if (resultCode == SIGN_UP_RESULT) {
            startActivity(new SignUpDeepLink().createIntent(this));
        } else if (requestCode == LOGIN_REQUEST && pendingWishlistSave && SessionCache.hasValidSession() && product != null) {
            pendingWishlistSave = false;
            toggleWishlist();
        }
    }

    private void loadReviews() {
        // Reviews load only when the config has ratings v1.
        if (!getMobileConfig().hasRatingsV1()) {
            return;
        }
        CalvaFenApiRequests.requestProductReviews(product, getMobileConfig(), reviews -> {
            // The summary replaces any earlier one, so the reload after a submitted review redraws
            // it; a tap opens the full list with the same star color.
            final int starColor = getMobileConfig().getPrimaryButtonColor();
            ProductRatingsSummaryView summary = new ProductRatingsSummaryView(this);
            summary.setReviews(reviews);
            summary.setStarColor(starColor);
            summary.setOnClickListener(v -> startActivity(
                    ProductReviewListActivity.createIntent(this, product, reviews, Optional.of(starColor))));
            LinearLayout ratings = (LinearLayout) findViewById(R.id.pdp_ratings);
            ratings.removeAllViews();
            ratings.addView(summary);
        }, new ApiCallback());
        // The write-review button passes the layout's minimum text and nickname lengths to the
        // dialog.
        if (getMobileConfig().isSubmitRatingsEnabled()) {
            View write = findViewById(R.id.pdp_write_review);
            write.setVisibility(View.VISIBLE);
            write.setOnClickListener(v -> ReviewDialogFragment.newInstance(pdpLayout.getMinReviewTextCount(),
                    pdpLayout.getMinReviewNickNameCount()).show(getFragmentManager(), "review"));
        }
    }

    /**
     * Sends the review from the dialog's fields; detailed ratings when the dialog shows them.
     */
    @Override
    public void onSubmit(final DialogFragment dialog) {
        // Values are read straight from the dialog's views; RatingBar values are cut to whole
        // stars, so 3.5 becomes 3.
        Dialog form = dialog.getDialog();
        String title = ((TextView) form.findViewById(R.id.title)).getText().toString();
        String text = ((TextView) form.findViewById(R.id.review)).getText().toString();
        String nickname = ((TextView) form.findViewById(R.id.nickname)).getText().toString();
        int rating = (int) ((RatingBar) form.findViewById(R.id.rating_bar)).getRating();
        SubmitReviewRequest request;
        // A visible style rating row selects the detailed request with quality and style ratings;
        // otherwise the request carries the ratings product id.
        if (form.findViewById(R.id.style_rating).getVisibility() == View.VISIBLE) {
            request = new SubmitReviewRequest(rating,
                    (int) ((RatingBar) form.findViewById(R.id.quality_rating_bar)).getRating(),
                    (int) ((RatingBar) form.findViewById(R.id.style_rating_bar)).getRating(), title, text, nickname);
        } else {
            request = new SubmitReviewRequest(getMobileConfig().getRatingsProductId(product), rating, title, text, nickname);
        }
        showDefaultProgress();
        // The path ends with the ratings product id. A null response counts as not submitted, and
        // on success the dialog closes and the reviews reload.
        CalvaFenApiRequests.requestSubmitReview(request, "v1/review/" + getMobileConfig().getRatingsProductId(product), response -> {
            hideProgress();
            boolean submitted = response != null && response.getReviewSubmitted();
            Toast.makeText(this, submitted ? R.string.pdp_review_submitted : R.string.pdp_review_not_submitted, Toast.LENGTH_SHORT).show();
            if (submitted) {
                dialog.dismiss();
                loadReviews();
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                // Both failure paths hide the progress and leave the dialog open; a service error
                // shows the server's message.
                hideProgress();
                Toast.makeText(ProductDetailActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                hideProgress();
                Toast.makeText(ProductDetailActivity.this, R.string.pdp_review_not_submitted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Recommendations come as ids; their full products are fetched to show and open them.
     */
    private void loadRecommendations() {
        // Skipped unless the config has recommendations and the layout does not hide them.
        if (!getMobileConfig().hasProductRecommendations() || pdpLayout.hideProductRecommendations()) {
            return;
        }
        final String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
        CalvaFenApiRequests.requestProductRecommendations(new ProductRecommendationsRequest(product.getProductID(),
                product.getVariantGroupId(), product.getCategories(), storeId), response -> {
            // A missing or empty list stops here, and the section stays hidden.
            if (response.getProducts() == null || response.getProducts().isEmpty()) {
                return;
            }
            // Only the ids are taken from this answer; full products come from a second request to
            // the injected client.
            String[] ids = new String[response.getProducts().size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = response.getProducts().get(i).getProductID();
            }
            productSearchRepo.fetchProductsById(ids, storeId, this::showRecommendations, new ApiCallback());
        }, new ApiCallback());
    }

    private void showRecommendations(List<Product2> products) {
        if (products.isEmpty()) {
            return;
        }
        String title = pdpLayout.getRecommendedItemsText();
        showText(R.id.pdp_recommendations_title, TextUtils.isEmpty(title) ? getString(R.string.pdp_recommendations_title) : title);
        // The carousel template shows 160 dp wide cards in the scroll row; any other template uses
        // the grid.
        boolean carousel = getMobileConfig().getRecommendationTemplate() == LayoutMode.CAROUSEL;
        LinearLayout row = (LinearLayout) findViewById(R.id.pdp_recommendations_carousel);
        GridViewGroup grid = (GridViewGroup) findViewById(R.id.pdp_recommendations_grid);
        findViewById(R.id.pdp_recommendations_scroll).setVisibility(carousel ? View.VISIBLE : View.GONE);
        grid.setVisibility(carousel ? View.GONE : View.VISIBLE);
        // Both containers are cleared, so a repeated call does not add duplicates.
        row.removeAllViews();
        grid.removeAllViews();
        for (final Product2 recommended : products) {
            ProductSummaryView view = new ProductSummaryView(this);
            view.setProduct(recommended);
            view.hideBuyButton(true);
            // A tapped recommendation opens a new detail screen with its JSON and this screen as
            // the source.
            view.setOnClickListener(v -> startActivity(createIntentWithSourceProduct(this, recommended, getScreenName())));
            if (carousel) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(160, this), LinearLayout.LayoutParams.WRAP_CONTENT));
                row.addView(view);
            } else {
                grid.addView(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the product fetch, the variant lookup handle and any recommendation fetch by id
        // still outstanding when the screen goes away.
        ProductsManager.getInstance().cancelRequests(productRequest);
        LoginGuard.cancelRequests(variantRequest);
        productSearchRepo.cancelProductsByIdRequests();
    }

    @Override
    protected String getScreenName() {
        return "PRODUCT_DETAIL";
    }
}
