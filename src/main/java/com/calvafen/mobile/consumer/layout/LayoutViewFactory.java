/*
 * Builds a scrolling view tree from a layout JSON and collects what the host screen needs in one
 * LayoutViews: images, web views, form fields, quiz answers and a dirty flag. createLayout makes a
 * factory with the layout's parsed options for CellStyle, stores the per-render inputs (video
 * host, deep link map, action listener, guest flag), then createRows walks the rows and createView
 * builds each cell by its type. Promotion, event and Instagram cells come back as empty containers
 * that a callback fills later. placedInlineKeys lives for one render, so an inline layout placed
 * under an expand cell is skipped by an inline cell that comes later in row order.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.events.EventsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LayoutTimerModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.promotions.PromotionsManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.YouTubePlayerHelper;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizAnswer;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizHelper;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizOption;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSession;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;
import com.calvafen.mobile.consumer.views.CarouselProductView;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.VideoSlideView;
import com.calvafen.mobile.consumer.views.form.FormConfigParser;
import com.calvafen.mobile.consumer.views.form.FormHost;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;
import com.calvafen.mobile.consumer.views.form.button.ButtonForm;
import com.calvafen.mobile.consumer.views.form.checkbox.CheckboxFormElement;
import com.calvafen.mobile.consumer.views.form.spinner.SpinnerFormElement;
import com.calvafen.mobile.consumer.views.form.textfield.TextFieldFormElement;
import com.calvafen.mobile.consumer.views.profileimage.ProfileImageConfigParser;
import com.calvafen.mobile.consumer.views.profileimage.ProfileImageView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a layout into views. The layout's "LayoutJSON" is an array of rows; a row holds one cell
 * under "child" or several side by side under "children". A cell's "type" picks its view (entity
 * images, promotions, events and videos; text, web, youtube, timer, carousel, instagram; the form
 * cells button, textfield, checkbox, spinner, profileimage; quiz options by "qId"). Taps go through
 * DeepLinkClickListener, or PromotionClickListener for promotions.
 */
public class LayoutViewFactory {
    private static final AppLogger log = new AppLogger(LayoutViewFactory.class);
    /** Sizes given in "px" are for a screen this many pixels wide. */
    private static final double DESIGN_WIDTH = 1024.0;

    private final Activity activity;
    private final QueuedTracker tracker;
    private final MobileConfig config;
    private final CellStyle cellStyle;
    /**
     * The single collector that createLayout returns; each created image, web view, form field and
     * quiz answer is added to it as the cell is built.
     */
    private final LayoutViews views = new LayoutViews();
    private final Gson gson = new Gson();
    private final FormConfigParser formParser = new FormConfigParser();
    /**
     * Keys of inline layouts already placed under an expand cell in this render, which
     * createInline checks.
     */
    private final Set<String> placedInlineKeys = new HashSet<>();
    /**
     * Absent unless createLayout sets it; the YouTube player gets it as the host for full-screen
     * playback.
     */
    private Optional<FullscreenVideoHelper> videoHost = Optional.absent();
    /**
     * The map is raw; only values that are ComponentState are ever read from it.
     */
    private Map deeplinks;
    private ButtonForm.ActionListener actionListener;
    private boolean continueAsGuest;

    /**
     * A factory made here has no layout options, deep links or action listener and a false guest
     * flag, so its cell style comes from the config alone, inline cells give null and
     * continue-as-guest buttons are left out.
     */
    public LayoutViewFactory(Activity activity, QueuedTracker tracker) {
        this(activity, MobileConfigManager.getInstance().getConfig(), tracker, null);
    }

    private LayoutViewFactory(Activity activity, MobileConfig config, QueuedTracker tracker, JSONObject layoutOptions) {
        this.activity = activity;
        this.tracker = tracker;
        this.config = config;
        this.cellStyle = new CellStyle(config, layoutOptions);
    }

    /**
     * Renders a layout into the container and returns what the screen needs of it. deeplinks maps
     * the keys of expand and inline links to their ComponentState (with the loaded layout).
     */
    public static LayoutViews createLayout(Activity activity, MobileConfig config, Optional<FullscreenVideoHelper> videoHost,
                                           QueuedTracker tracker, FrameLayout container, JSONObject layoutJson, Map deeplinks,
                                           ButtonForm.ActionListener actionListener, boolean continueAsGuest) {
        // LayoutOptions is itself a JSON string and is parsed a second time; when it is missing
        // the default "{}" gives an empty object, and on bad JSON options stays null, which
        // CellStyle treats as empty.
        JSONObject options = null;
        try {
            options = new JSONObject(layoutJson.optString("LayoutOptions", "{}"));
        } catch (JSONException e) {
            log.warnWithException("Bad LayoutOptions", e);
        }
        LayoutViewFactory factory = new LayoutViewFactory(activity, config, tracker, options);
        factory.videoHost = videoHost;
        factory.deeplinks = deeplinks;
        factory.actionListener = actionListener;
        factory.continueAsGuest = continueAsGuest;

        // The whole layout scrolls vertically inside the container; the container is not cleared
        // first, so calling this twice on one container stacks two layouts.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(factory.createRows(layoutJson));
        container.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Cells that load asynchronously keep adding to these views after this returns.
        return factory.views;
    }

    private LinearLayout createRows(JSONObject layoutJson) {
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        JSONArray items;
        try {
            // LayoutJSON is also a string holding JSON; when it cannot be parsed, the error is
            // logged and the empty column is returned.
            items = new JSONArray(layoutJson.optString("LayoutJSON", "[]"));
        } catch (JSONException e) {
            log.errorWithException("Bad LayoutJSON", e);
            return rows;
        }
        // The margin is converted from dp once and used for every row.
        int margin = ViewUtils.dpToPx(cellStyle.getMargins(), activity);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Items that are not objects, and rows that produce no view, are skipped.
            View row = item == null ? null : createRow(item);
            if (row != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightOf(row));
                // Each row gets the margin at its top and sides, and only the last item gets it at
                // the bottom; for example, with 3 rows and 16 dp the rows are 16 dp apart and 16
                // dp from each edge. If the last item is skipped, no row gets a bottom margin.
                params.setMargins(margin, margin, margin, i == items.length() - 1 ? margin : 0);
                rows.addView(row, params);
            }
        }
        return rows;
    }

    private View createRow(JSONObject item) {
        // When both keys exist, "children" wins and "child" is ignored.
        JSONArray children = item.optJSONArray("children");
        if (children == null) {
            JSONObject child = item.optJSONObject("child");
            return child == null ? null : createView(child);
        }
        LinearLayout row = new LinearLayout(activity);
        // Each inner edge gets half a margin, so neighbouring cells end up one full margin apart,
        // while the outer edges get none because the row itself already has its margins.
        int gap = ViewUtils.dpToPx(cellStyle.getMargins(), activity) / 2;
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            View cell = child == null ? null : createView(child);
            if (cell != null) {
                // Width 0 with weight 1 splits the row equally among the cells actually created;
                // for example, 3 created cells out of 4 children each take a third.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, heightOf(cell), 1f);
                params.setMargins(i == 0 ? 0 : gap, 0, i == children.length() - 1 ? 0 : gap, 0);
                row.addView(cell, params);
            }
        }
        // A row in which no cell was created gives null, so createRows leaves it out.
        return row.getChildCount() == 0 ? null : row;
    }

    /** A cell keeps the height it set for itself (videos, web views); others wrap their content. */
    private static int heightOf(View cell) {
        // The height is copied because addView with new params replaces the cell's own; a cell
        // with no params wraps its content.
        return cell.getLayoutParams() != null ? cell.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Creates the view of one cell, or null for a cell that shows nothing here.
     */
    public View createView(JSONObject child) {
        // qId is checked before the type, so any cell carrying it is treated as a quiz option
        // whatever its type says.
        if (child.has("qId")) {
            return createQuizOption(child);
        }
        // The type is lower-cased first, so "Text" and "TEXT" both count as text; a missing type
        // gives "" and is handled as an entity.
        switch (child.optString("type").toLowerCase(Locale.US)) {
            case "text":
                return createText(child);
            case "web":
            case "html":
                return createWeb(child);
            case "youtube":
                // mediaURL wins, and url is used only when it is missing.
                return createYouTube(child.optString("mediaURL", child.optString("url")), child);
            case "timer":
                return createTimer(child);
            case "carousel":
                return createCarousel(child);
            case "instagram":
                return createInstagram(child);
            case "button":
                return createButton(child);
            case "textfield":
                // Each form cell goes through addField, whose cast requires the element class to
                // implement FormHost.
                return addField(new TextFieldFormElement(activity,
                        formParser.parseTextFieldWithFlag(child.toString(), child.optBoolean("textArea")).build(),
                        displayTextColor(), backgroundColor(), displayFont()));
            case "checkbox":
                return addField(new CheckboxFormElement(activity, formParser.parseCheckbox(child.toString()),
                        displayTextColor(), backgroundColor(), displayFont()));
            case "spinner":
            case "selector":
                return addField(new SpinnerFormElement(activity, formParser.parseSpinner(child.toString()), backgroundColor()));
            case "profileimage":
                return createProfileImage(child);
            case "deeplink":
                return createInline(child);
            case "entity":
            case "":
                return createEntity(child);
            default:
                // An unknown type is logged and gives null, so the cell is left out of its row.
                log.warn("Unknown cell type: " + child.optString("type"));
                return null;
        }
    }

    private View addField(View field) {
        views.getFormFields().add((FormHost) field);
        return field;
    }

    private View createEntity(JSONObject child) {
        // entityType falls back to mediaType, and the result is upper-cased, so "video" matches
        // "VIDEO"; any other value, or none, gives an image cell.
        String entityType = child.optString("entityType", child.optString("mediaType")).toUpperCase(Locale.US);
        boolean hero = child.optBoolean("hero");
        switch (entityType) {
            case "PROMOTION":
                // The empty container is returned at once, and the promotion's view is added to it
                // when the fetch calls back.
                return createAsync(container -> PromotionsManager.getInstance().fetchPromotion(child.optString("promotionId"), promotion -> {
                    View view = promotion.bindViewFromActivity(activity, hero, null, true);
                    view.setOnClickListener(new PromotionClickListener(activity, tracker, promotion));
                    container.addView(view);
                }, null));
            case "EVENT":
                return createAsync(container -> EventsManager.getInstance().fetchEvent(child.optString("eventId"), event -> {
                    View view = event.getView(activity, hero, null, true);
                    // Without an actionURL, the link is built from the event's id.
                    String link = child.optString("actionURL", "com.calvafen://event/" + event.getId());
                    view.setOnClickListener(new DeepLinkClickListener(activity, Uri.parse(link), event.getName()));
                    container.addView(view);
                }));
            case "VIDEO":
                String videoUrl = child.optString("mediaURL");
                // A mediaURL that contains "youtube.com" plays in the YouTube player; any other
                // URL goes to the video slide, and a relative one first gets the image base URL in
                // front.
                if (videoUrl.contains("youtube.com")) {
                    return createYouTube(videoUrl, child);
                }
                VideoSlideView video = new VideoSlideView(activity, imageUrl(videoUrl));
                video.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        toPixels(child.optString("height"), screenWidth() * 9 / 16)));
                return video;
            default:
                return createImageCell(child);
        }
    }

    /** A cell filled once its data has loaded. */
    private interface AsyncFill {
        void start(FrameLayout container);
    }

    /**
     * The fill starts before the container is in the tree, and until its callback adds a child the
     * container is empty.
     */
    private View createAsync(AsyncFill fill) {
        FrameLayout container = new FrameLayout(activity);
        fill.start(container);
        return container;
    }

    private View createImageCell(JSONObject child) {
        // fullImageUrl is used as given; imageURL gets the base prefix only when it is relative.
        String url = child.optString("fullImageUrl");
        if (url.isEmpty()) {
            url = imageUrl(child.optString("imageURL"));
        }
        NetworkImageView image = createImage(url, child.optString("height"));
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        JSONObject overlay = child.optJSONObject("textOverlay");
        if (overlay != null) {
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(image);
            // Overlay text defaults to white and is centred over the image.
            TextView overlayText = createStyledText(overlay.optString("text"), overlay.optJSONObject("textStyles"), Color.WHITE, displayFont());
            frame.addView(overlayText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            cell.addView(frame);
        } else {
            cell.addView(image);
        }
        // The header caption goes above the display caption, and each is added only when its text
        // is not empty.
        addCaption(cell, child.optString("headerText"), headerTextColor(), config != null ? config.getAndroidLayoutCellHeaderTextFont() : null);
        addCaption(cell, child.optString("displayText"), displayTextColor(), displayFont());
        // The style is applied to the image and captions before any expand wrapper, so the border
        // does not surround the inline layout.
        cellStyle.applyTo(cell);
        String link = child.optString("actionURL");
        // Any actionURL that contains "expand/" turns the cell into an expandable one, and a tap
        // then toggles the inline layout instead of following the link.
        if (link.contains("expand/")) {
            return createExpandable(cell, link);
        }
        if (!link.isEmpty()) {
            cell.setOnClickListener(new DeepLinkClickListener(activity, Uri.parse(link), url));
        }
        return cell;
    }

    private NetworkImageView createImage(String url, String height) {
        NetworkImageView image = new NetworkImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Bounds follow the image only when no height is given, so a wrapped image keeps its
        // aspect ratio.
        image.setAdjustViewBounds(height.isEmpty());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toPixels(height, ViewGroup.LayoutParams.WRAP_CONTENT)));
        image.setImageUrl(url, ApiClient.getImageLoader());
        views.getImageViews().add(image);
        return image;
    }

    private void addCaption(LinearLayout cell, String text, int color, String font) {
        if (!text.isEmpty()) {
            TextView caption = new TextView(activity);
            caption.setText(LoginHelper.resolvePlaceholders(text));
            caption.setTextColor(color);
            applyFont(caption, font);
            cell.addView(caption);
        }
    }

    /**
     * An expand link opens and closes the inline layout below the cell: the layout loaded for the
     * inline key, or else for the "expanded_" key.
     */
    private View createExpandable(View cell, String expandLink) {
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(cell);
        String inlineKey = inlineKey(expandLink.replace("expand/", "inline/"));
        JSONObject content = stateJson(inlineKey);
        if (content == null) {
            content = stateJson("expanded_" + pathKey(Uri.parse(expandLink)));
        }
        if (content != null) {
            // Recorded so that an inline cell with the same key later in the render is not shown a
            // second time.
            placedInlineKeys.add(inlineKey);
            final View inline = createRows(content);
            // The inline layout starts hidden; when no content is loaded, the cell gets no click
            // listener at all and a tap does nothing.
            inline.setVisibility(View.GONE);
            wrapper.addView(inline);
            cell.setOnClickListener(v -> inline.setVisibility(inline.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        }
        return wrapper;
    }

    /**
     * An inline link shows its loaded layout in place, unless an expand cell already holds it.
     */
    private View createInline(JSONObject child) {
        String link = child.optString("deepLink");
        // A deep link cell whose link has no "inline/" gives no view.
        if (!link.contains("inline/")) {
            return null;
        }
        String key = inlineKey(link);
        JSONObject content = stateJson(key);
        // Null both when the layout is not loaded and when an expand cell already placed it.
        return content == null || placedInlineKeys.contains(key) ? null : createRows(content);
    }

    private JSONObject stateJson(String key) {
        Object state = deeplinks == null ? null : deeplinks.get(key);
        // A missing key, a value that is not a ComponentState, or a state whose layout has not
        // loaded yet all give null.
        return state instanceof ComponentState ? ((ComponentState) state).json : null;
    }

    private static String inlineKey(String inlineLink) {
        return pathKey(Uri.parse(inlineLink.replace("inline/", "")));
    }

    private static String pathKey(Uri uri) {
        String path = uri.getPath();
        // The leading slash is dropped, so "/summer" gives "summer"; a lone "/" is kept as "/",
        // and no path gives "".
        return path == null ? "" : path.length() > 1 ? path.substring(1) : path;
    }

    private View createText(JSONObject child) {
        String raw = child.optString("text");
        String text = LoginHelper.resolvePlaceholders(raw);
        // The views are marked dirty only when resolving placeholders changed the text.
        if (!text.equals(raw)) {
            views.markDirty();
        }
        TextView view = createStyledText(text, child.optJSONObject("textStyles"), displayTextColor(), displayFont());
        // actionURL wins, and deepLink is used only when it is missing.
        String link = child.optString("actionURL", child.optString("deepLink"));
        if (!link.isEmpty()) {
            view.setOnClickListener(new DeepLinkClickListener(activity, Uri.parse(link), text));
        }
        return view;
    }

    private TextView createStyledText(String text, JSONObject styles, int defaultColor, String defaultFont) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(defaultColor);
        applyFont(view, defaultFont);
        if (styles != null) {
            try {
                // The styles are applied after the default colour and font, so they override them;
                // styles Gson cannot map are logged, and the defaults stay.
                ViewUtils.applyTextStyles(activity.getAssets(), view, gson.fromJson(styles.toString(), TextStylesModel.class));
            } catch (JsonParseException e) {
                log.warnWithException("Bad textStyles", e);
            }
        }
        return view;
    }

    private void applyFont(TextView view, String font) {
        if (font != null && TypefaceHelper.preload(activity.getAssets(), font)) {
            view.setTypeface(TypefaceHelper.getTypeface(activity.getAssets(), font));
        }
    }

    private View createWeb(JSONObject child) {
        WebView web = new WebView(activity);
        // A plain WebViewClient keeps the links a user opens inside this WebView instead of
        // handing them to another app.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        String url = child.optString("url");
        if (!url.isEmpty()) {
            web.loadUrl(url);
        } else {
            // Inline HTML uses the app's assets as its base URL, so relative references resolve
            // against bundled files.
            web.loadDataWithBaseURL("file:///android_asset/", TypefaceHelper.wrapHtml(child.optString("html")), "text/html", "UTF-8", null);
        }
        web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toPixels(child.optString("height"), ViewGroup.LayoutParams.WRAP_CONTENT)));
        views.getWebViews().add(web);
        return web;
    }

    private View createYouTube(String videoUrl, JSONObject child) {
        WebView player = YouTubePlayerHelper.create(activity, videoUrl, videoHost);
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toPixels(child.optString("height"), screenWidth() * 9 / 16)));
        views.getWebViews().add(player);
        return player;
    }

    /**
     * A countdown to "expiryTime" (epoch milliseconds), refreshed every second.
     */
    private View createTimer(JSONObject child) {
        // Gson maps the whole cell JSON onto the timer model.
        final LayoutTimerModel timer = gson.fromJson(child.toString(), LayoutTimerModel.class);
        final TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(timer.getBgColor());
        view.setTextColor(timer.getFontColor());
        if (timer.getFontSize() != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, timer.getFontSize());
        }
        applyFont(view, timer.getFont());
        // A missing expiry counts as 0, so the timer shows 00:00:00 on its first tick and stops.
        final long expiry = timer.getExpireTime() != null ? timer.getExpireTime() : 0L;
        // post runs the first tick on the UI thread; each later tick is posted from inside run.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The remaining whole seconds never go below 0; for example, 90061 s gives 1 day,
                // then 25 % 24 = 1 h, 1501 % 60 = 1 min and 1 s, shown as "1d 01:01:01".
                long seconds = Math.max(0L, (expiry - System.currentTimeMillis()) / 1000L);
                long days = seconds / 86400L;
                String time = String.format(Locale.US, "%02d:%02d:%02d", (seconds / 3600L) % 24L, (seconds / 60L) % 60L, seconds % 60L);
                view.setText(days > 0 ? days + "d " + time : time);
                // The runnable posts itself again each second while time remains, and stops once
                // it reaches 0.
                if (seconds > 0) {
                    view.postDelayed(this, 1000L);
                }
            }
        });
        return view;
    }

    private View createCarousel(JSONObject child) {
        // The carousel view needs an AbstractBaseActivity; in any other activity the cell is left
        // out.
        if (!(activity instanceof AbstractBaseActivity)) {
            return null;
        }
        String source = child.optString("productSource");
        if ("wishlist".equalsIgnoreCase(source)) {
            // Only a wishlist source marks the views dirty.
            views.markDirty();
        }
        return new CarouselProductView((AbstractBaseActivity) activity, CalvaFenApplication.getInstance().getProductSearchFacade(),
                child.optString("deepLink", null), source);
    }

    /**
     * A row of the latest Instagram posts; each opens the Instagram feed (or the cell's link).
     */
    private View createInstagram(JSONObject child) {
        final HorizontalScrollView scroll = new HorizontalScrollView(activity);
        final LinearLayout strip = new LinearLayout(activity);
        scroll.addView(strip);
        // The thumbnails are square, by default a third of the screen width.
        final int size = toPixels(child.optString("height"), screenWidth() / 3);
        final Uri link = Uri.parse(child.optString("actionURL", "com.calvafen://instagram"));
        // At most count posts are shown, 9 by default.
        final int count = child.optInt("count", 9);
        CalvaFenApiRequests.requestRecentMedia(0, response -> {
            if (response.getSocialMedia() == null) {
                return;
            }
            // subList is capped at the list size, so fewer posts than count do not throw.
            for (Media media : response.getSocialMedia().subList(0, Math.min(count, response.getSocialMedia().size()))) {
                NetworkImageView image = new NetworkImageView(activity);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageUrl(media.getThumbnailImageLink(), ApiClient.getImageLoader());
                // Each thumbnail opens the cell's link, and the post's own link is passed along as
                // the listener's third argument.
                image.setOnClickListener(new DeepLinkClickListener(activity, link, media.getLink()));
                strip.addView(image, new LinearLayout.LayoutParams(size, size));
            }
        }, new ApiCallback());
        return scroll;
    }

    private View createButton(JSONObject child) {
        ButtonConfig buttonConfig = formParser.parseButton(child.toString());
        // Continue-as-guest buttons appear only when the render allows guests.
        if (buttonConfig.getAction() == ButtonConfig.Action.CONTINUEGUEST && !continueAsGuest) {
            return null;
        }
        ButtonForm button = new ButtonForm(activity, CalvaFenApplication.getInstance().getNotifyMeFacade(), actionListener,
                buttonConfig, config, child.optInt("textSize", 16));
        String link = buttonConfig.getLink();
        // A button that has an action is left to ButtonForm and the action listener; only an
        // action-less button with a link gets a deep link tap.
        if (buttonConfig.getAction() == null && !link.isEmpty()) {
            button.setOnClickListener(new DeepLinkClickListener(activity, Uri.parse(link), buttonConfig.getText()));
        }
        return button;
    }

    private View createProfileImage(JSONObject child) {
        ProfileImageView image = new ProfileImageView(activity, new ProfileImageConfigParser().parse(child.toString()),
                CalvaFenApplication.getInstance().getCustomerProfile());
        // The default size is a 120 dp square, centred across the cell.
        int size = toPixels(child.optString("height"), ViewUtils.dpToPx(120, activity));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL));
        if (actionListener != null) {
            // Without an action listener, tapping the image does nothing.
            image.setOnClickListener(v -> actionListener.onAction(ButtonConfig.Action.PROFILEPICKER, null));
        }
        // A landing layout host also gets the image view as its image listener.
        if (actionListener instanceof LandingLayoutFragment) {
            ((LandingLayoutFragment) actionListener).setImageListener(image);
        }
        // Profile image cells always mark the views dirty.
        views.markDirty();
        return frame;
    }

    /**
     * One answer option of a quiz question: tapping selects or clears it in the quiz session's
     * answer for "qId" and in the snapshot's chosen options; a selected option shows its
     * "selectedMediaUrl".
     */
    private View createQuizOption(JSONObject child) {
        final String questionId = QuizHelper.getQId(child);
        final String optionId = QuizHelper.getOptionId(child);
        final String optionText = QuizHelper.getOptionText(child);
        // The answers live in an application-wide snapshot, so choices survive a rebuild of the
        // layout.
        final QuizSnapshot snapshot = CalvaFenApplication.getInstance().getSecondaryQuizSnapshot();
        QuizSession session = snapshot.getAnswers();
        // This runs before getAnswer, whose result is used below without a null check.
        session.ensureAnswer(optionId, questionId);
        final QuizAnswer answer = session.getAnswer(questionId);
        answer.addPendingOption(optionId);
        // All options of one question share this answer, so the map keeps one entry per question.
        views.getQuizAnswers().put(questionId, answer);

        final String imageUrl = imageUrl(child.optString("imageURL"));
        // Without a selectedMediaUrl, a selected option shows the same image as an unselected one.
        final String selectedUrl = QuizHelper.getSelectedMediaUrl(child).isEmpty() ? imageUrl : imageUrl(QuizHelper.getSelectedMediaUrl(child));
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        final NetworkImageView image = createImage(answer.isSelected(optionId) ? selectedUrl : imageUrl, child.optString("height"));
        cell.addView(image);
        addCaption(cell, optionText, displayTextColor(), displayFont());
        cellStyle.applyTo(cell);
        // Unselected options are dimmed to 60% opacity.
        cell.setAlpha(answer.isSelected(optionId) ? 1f : 0.6f);
        cell.setOnClickListener(v -> {
            // The answer and the snapshot's options are changed together, so both always record
            // the same choice.
            if (answer.isSelected(optionId)) {
                answer.removeOption(optionId);
                snapshot.getOptions().removeOption(questionId, optionId);
            } else {
                answer.putOption(optionId, optionText);
                // The stored option keeps the raw imageURL, without the base prefix.
                snapshot.getOptions().addOption(questionId, new QuizOption(optionId, optionText, child.optString("imageURL"), questionId));
            }
            boolean selected = answer.isSelected(optionId);
            image.setImageUrl(selected ? selectedUrl : imageUrl, ApiClient.getImageLoader());
            v.setAlpha(selected ? 1f : 0.6f);
        });
        return cell;
    }

    private String imageUrl(String path) {
        // Empty strings and http or https URLs pass unchanged; any other path gets the configured
        // base URL in front.
        if (path.isEmpty() || URLUtil.isNetworkUrl(path)) {
            return path;
        }
        return AppConfig.getValue(AppConfig.ConfigKey.URL_PRODUCT_IMAGE_BASE) + path;
    }

    private int screenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * "200px" is a size on a 1024 px wide design, scaled to this screen; a plain number is in dp.
     */
    private int toPixels(String size, int fallback) {
        try {
            // The "px" suffix is checked first; for example, "200px" on a 1080 px wide screen
            // gives 200 * 1080 / 1024 = 210 px.
            if (size.endsWith("px")) {
                return (int) (Double.parseDouble(size.substring(0, size.length() - 2)) * screenWidth() / DESIGN_WIDTH);
            }
            // A plain number such as "120" is taken as dp, and an empty string gives the fallback.
            return size.isEmpty() ? fallback : ViewUtils.dpToPxDouble(Double.parseDouble(size), activity);
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "12pt" or "abc", gives the fallback.
            return fallback;
        }
    }

    private int displayTextColor() {
        // Without a config, display text is black and header text dark gray.
        return config != null ? config.getLayoutCellDisplayTextColor() : Color.BLACK;
    }

    private int headerTextColor() {
        return config != null ? config.getLayoutCellHeaderTextColor() : Color.DKGRAY;
    }

    private String displayFont() {
        return config != null ? config.getAndroidLayoutCellDisplayTextFont() : null;
    }

    private int backgroundColor() {
        return cellStyle.getBackgroundColor();
    }
}
