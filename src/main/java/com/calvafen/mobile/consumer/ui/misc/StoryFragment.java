/*
 * Shows a vertically paged story whose slides come from a layout that LayoutManager fetches by ID.
 * onCreateView reads that ID from the arguments and requests the layout. The response callback
 * parses the slide array and the gradient options, then setupPager installs an adapter that builds
 * each slide as a FrameLayout holding video, GIF or image media plus HTML text and timer overlays.
 * Each built slide appends one action URI to actionUris, and page selection uses that index to
 * swap the pager's click runnable. Video views are collected so that lifecycle callbacks can
 * pause, resume and release them.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.DeepLinkClickListener;
import com.calvafen.mobile.consumer.layout.LayoutManager;
import com.calvafen.mobile.consumer.layout.LayoutViewFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.JsonHelper;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.VerticalViewPager;
import com.calvafen.mobile.consumer.views.VideoSlideView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryFragment extends AbstractBaseFragment {

    private AppLogger log = new AppLogger(StoryFragment.class);


    private VerticalViewPager pager;
    private CirclePageIndicator pageIndicator;
    /**
     * Holds the slide array from the response's LayoutJSON; it stays null until the response
     * arrives, so getCount reports zero pages until then.
     */
    private JSONArray layoutJson;
    /**
     * Holds the handle returned by loadLayout, which onDestroyView passes to cancelRequests.
     */
    private String pendingRequest;
    /**
     * A single MATCH_PARENT params object shared by every slide frame and media view.
     */
    private FrameLayout.LayoutParams layoutParams;
    private View gradientView;
    private ArrayList<VideoSlideView> videoViews = new ArrayList<>();
    /**
     * Holds one entry per built slide, in build order, so that index N is the tap target of page
     * N.
     */
    private ArrayList<Uri> actionUris = new ArrayList<>();
    private JSONObject layoutOptions = null;
    private boolean gradientEnabled = false;
    private float gradientStart = 0f;
    private float gradientEnd = 0f;
    /**
     * Index 0 is the top colour and index 1 the bottom; both stay 0 if the option colours fail to
     * parse.
     */
    private int[] gradientColors = new int[2];
    private LayoutViewFactory widgetFactory;

    public static StoryFragment newInstance(String layoutId) {
        Bundle bundle = new Bundle();
        // onCreateView reads this key back to find the layout to load.
        bundle.putString("layoutId", layoutId);
        StoryFragment f = new StoryFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.activity_home_story, container, false);
        pager = (VerticalViewPager) root.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) root.findViewById(R.id.image_page_indicator);
        // Raises the indicator above its siblings so the pager does not cover it.
        pageIndicator.bringToFront();
        gradientView = root.findViewById(R.id.gradient_view);
        widgetFactory = new LayoutViewFactory(getActivity(), getEventTracker());
        layoutParams = new FrameLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        String layoutId;

        Bundle bundle = getArguments();
        if (bundle == null) {
            // With no arguments, an empty bundle yields a null ID, and loadLayout then only logs a
            // warning.
            bundle = new Bundle();
        }

        layoutId = bundle.getString("layoutId");
        loadLayout(layoutId);
        return root;
    }

    @Override
    protected AppLogger getLogger() {
        return log;
    }

    private void loadLayout(String layoutId) {

        if (layoutId != null) {
            // The callback fills the layout fields and builds the pager only when a response
            // arrives, so the view is returned before any slides exist.
            pendingRequest = LayoutManager.getInstance().loadLayout(layoutId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // Both LayoutJSON and LayoutOptions arrive as strings that hold JSON, so
                        // each is parsed a second time.
                        layoutJson = new JSONArray(response.getString("LayoutJSON"));
                        layoutOptions = new JSONObject(response.getString("LayoutOptions"));
                        gradientEnabled = layoutOptions.optBoolean("Gradient", false);
                        gradientStart = (float) layoutOptions.optDouble("GradientStart", 0f);
                        gradientEnd = (float) layoutOptions.optDouble("GradientEnd", 0f);
                        // Colour errors are caught in this inner block, so the pager is still set
                        // up with whatever colours were parsed; a failure in the outer block skips
                        // setupPager entirely.
                        try {
                            gradientColors[0] = JsonHelper.parseColor(layoutOptions.optJSONObject("StartColor"));
                            gradientColors[1] = JsonHelper.parseColor(layoutOptions.getJSONObject("EndColor"));
                        } catch (JSONException e) {
                            log.errorWithException("Problem with layout JSON", e);
                        }
                        setupPager();
                    } catch (JSONException e) {
                        log.errorWithException("Problem with layout JSON", e);
                    }
                }
            });
        } else {
            log.warn("Tried to call update layout without setting layout ID!");
        }

    }

    private void applyGradient() {
        if (gradientEnabled) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);

            if (gradient != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                int targetWidth = displaymetrics.widthPixels;

                int gradientDiff = (int) ((gradientEnd - gradientStart) * displaymetrics.heightPixels);
                FrameLayout.LayoutParams gradientParams = new FrameLayout.LayoutParams(targetWidth, gradientDiff);
                gradientView.setLayoutParams(gradientParams);
                gradientView.setX(0);
                gradientView.setY((int) ((gradientStart - 0.16) * displaymetrics.heightPixels));
                gradientView.setBackground(gradient);
            }
        }
    }

    private void setupPager() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                JSONObject slide = layoutJson.optJSONObject(position);
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(layoutParams);

                JSONObject child;
                try {
                    // A null slide or a missing child throws here; the catch records Uri.EMPTY so
                    // later pages keep their actionUris index.
                    child = slide.getJSONObject("child");
                } catch (Exception e) {
                    // Handle the case where the whole slide is empty
                    actionUris.add(Uri.EMPTY);
                    return null;
                }

                // Media type falls back to entityType when mediaType is absent; any value other
                // than VIDEO or GIF adds no extra media view.
                String mediaType = child.optString("mediaType");
                if (mediaType.isEmpty()) {
                    mediaType = child.optString("entityType");
                }

                if (gradientEnabled && position == 0) {
                    applyGradient();
                }

                Uri targetUri = Uri.parse(child.optString("actionURL"));
                // Added before the media is built, so even a slide whose media throws still
                // records its action URI; a slide with no child adds an empty URI, which keeps
                // later indexes in place.
                actionUris.add(targetUri);
                String urlBase = AppConfig.getValue(AppConfig.ConfigKey.URL_PRODUCT_IMAGE_BASE);
                try {
                    switch (mediaType) {
                        case "VIDEO":
                            String videoUrl = child.getString("mediaURL");
                            VideoSlideView videoView = new VideoSlideView(getContext(), urlBase + videoUrl);
                            videoView.setLayoutParams(layoutParams);
                            videoViews.add(videoView);
                            // Only page 0 sets its tap target while it is built; other pages get
                            // theirs in onPageSelected.
                            if (actionUris.size() > 0 && position == 0) {
                                DeepLinkClickListener deepLinkClickListener = new DeepLinkClickListener(getContext(), actionUris.get(0), videoUrl);
                                setPagerClickListener(deepLinkClickListener);
                            }
                            frameLayout.addView(videoView);
                            break;

                        case "GIF":
                            ImageView gifImage = new ImageView(getContext());
                            gifImage.setLayoutParams(layoutParams);
                            gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            String gifUrl = child.getString("mediaURL");
                            // Use mediaURL on the base URL; without a mediaURL use fullImageUrl,
                            // and if that is empty too, imageURL on the base URL.
                            String fullImageUrl = urlBase + gifUrl;
                            if (gifUrl.isEmpty()) {
                                fullImageUrl = child.optString("fullImageUrl", "");
                            }

                            if (fullImageUrl.isEmpty()) {
                                fullImageUrl = urlBase + child.optString("imageURL", "");
                            }

                            // Glide loads only a URL that URLUtil accepts; otherwise the ImageView
                            // stays empty.
                            if (!fullImageUrl.isEmpty() && URLUtil.isValidUrl(fullImageUrl)) {
                                Glide.with(getContext()).load(fullImageUrl).dontTransform().into(gifImage);
                            }

                            if (actionUris.size() > 0 && position == 0) {
                                DeepLinkClickListener deepLinkClickListener = new DeepLinkClickListener(getContext(), actionUris.get(0), gifUrl);
                                setPagerClickListener(deepLinkClickListener);
                            }
                            frameLayout.addView(gifImage);
                            break;
                        default:
                            break;
                    }
                    // Use fullImageUrl, or imageURL on the base URL when it is empty.
                    String imageUrl = child.optString("fullImageUrl", "");
                    if (imageUrl.isEmpty()) {
                        imageUrl = urlBase + child.optString("imageURL", "");
                    }
                    NetworkImageView networkImageView = (NetworkImageView) getActivity().getLayoutInflater().inflate(R.layout.list_item_full_screen_image, null);
                    networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    networkImageView.setLayoutParams(layoutParams);
                    networkImageView.setImageUrl(imageUrl, ApiClient.getImageLoader());

                    // On page 0 this replaces any click runnable set in the switch, so the final
                    // tap target for a first-page video or GIF carries imageUrl as its third
                    // argument.
                    if (actionUris.size() > 0 && position == 0) {
                        DeepLinkClickListener deepLinkClickListener = new DeepLinkClickListener(getContext(), actionUris.get(0), imageUrl);
                        setPagerClickListener(deepLinkClickListener);
                    }
                    frameLayout.addView(networkImageView);
                } catch (JSONException e) {
                    log.error(e.toString());
                }

                JSONObject textOverlay = child.optJSONObject("textOverlay");
                if (textOverlay != null) {
                    frameLayout.addView(createTextOverlay(textOverlay));
                }

                JSONArray overlayCells = child.optJSONArray("overlayCells");
                if (overlayCells != null) {
                    for (int i = 0; i < overlayCells.length(); i++) {
                        JSONObject cell = overlayCells.optJSONObject(i);

                        // Only cells whose child has type "timer", compared without regard to
                        // case, produce a view; cells of other types are skipped.
                        if (cell != null && cell.optJSONObject("child") != null) {
                            JSONObject childOverlay = cell.optJSONObject("child");
                            if(childOverlay != null) {
                                String overlayType = childOverlay.optString("type");
                                if ("timer".equalsIgnoreCase(overlayType)) {
                                    frameLayout.addView(createTimerOverlay(cell));
                                }
                            }
                        }
                    }
                }

                container.addView(frameLayout);
                return frameLayout;
            }

            @Override
            public int getCount() {
                return layoutJson == null ? 0 : layoutJson.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == (View) o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // destroyItem is normally passed the frame that instantiateItem returned, and it
                // is removed from the container here.
                if (object instanceof VideoSlideView) {
                    ((VideoSlideView) object).release();
                }
                container.removeView((View) object);
            }
        });

        pageIndicator.setViewPager(pager);
        pager.setSwipeRunnable(swipeRunnable);
        // A limit one past the slide count keeps every page built. No page is torn down and
        // rebuilt, which would append its action URI to actionUris a second time and shift later
        // indexes.
        pager.setOffscreenPageLimit(layoutJson.length() + 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each built slide adds one action URI (an empty one for a slide with no child), so
                // this only guards a page whose slide is not built yet.
                if (position < actionUris.size()) {
                    // Each selected page sets its own tap target from its actionUris entry,
                    // passing an empty third argument.
                    DeepLinkClickListener deepLinkClickListener = new DeepLinkClickListener(getContext(), actionUris.get(position), "");
                    setPagerClickListener(deepLinkClickListener);
                }

                if (gradientEnabled) {
                    // The gradient is re-applied on every page change, using the same options each
                    // time.
                    applyGradient();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPause() {
        // Videos are paused before super.onPause, and on resume they play only after
        // super.onResume.
        for (VideoSlideView v : videoViews) {
            v.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (VideoSlideView v : videoViews) {
            v.play();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the layout request, if it is still pending, before any views are released.
        LayoutManager.getInstance().cancelRequests(pendingRequest);
        for (VideoSlideView v : videoViews) {
            v.release();
        }
        // Clearing the list keeps a later onResume from calling play on released views.
        videoViews.clear();
        super.onDestroyView();
    }

    /**
     * Handed to the pager, which decides when to run it. When run, it smooth-scrolls the host
     * MainActivity's active ViewPager to page 1; it does nothing in any other activity or when
     * there is no active pager.
     */
    private Runnable swipeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() instanceof MainActivity) {
                ViewPager pager = ((MainActivity) getActivity()).getActiveViewPager();
                if (pager != null) {
                    pager.setCurrentItem(1, true);
                }
            }
        }
    };

    private View createTextOverlay(JSONObject overlayOpts) {
        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Touches on the overlay are forwarded to the pager, so swiping over the HTML still turns
        // pages.
        webView.setOnTouchListener((View v, MotionEvent event) -> {
            return pager.onTouchEvent(event);
        });
        // x, y and height use the px-scaled conversion, while width is a percentage of the screen
        // width.
        webView.setX(toHeightPixels(overlayOpts.optString("x")));
        webView.setY(toHeightPixels(overlayOpts.optString("y")));
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                toWidthPixels(overlayOpts.optString("width")),
                toHeightPixels(overlayOpts.optString("height"))));
        String htmlScript = TypefaceHelper.wrapHtml(overlayOpts.optString("html", ""));
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The asset base URL lets relative references in the wrapped HTML resolve against the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlScript, "text/html", "UTF-8", null);
        webView.setVisibility(View.VISIBLE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        return webView;
    }

    private void setPagerClickListener(final View.OnClickListener listener) {
        // The listener is invoked with a null view, so any listener passed here must not rely on
        // its argument. Each call gives the pager a new runnable.
        Runnable clickRunnable = new Runnable() {
            @Override
            public void run() { listener.onClick(null); }
        };
        pager.setClickRunnable(clickRunnable);
    }

    /**
     * Drops the last character, taken to be "%", and truncates to a whole number before scaling.
     * For example, "33.7%" on a 1080 px screen becomes 33 × 0.01 × 1080 = 356 px.
     */
    private int toWidthPixels(String widthStr) {
        if (widthStr == null) return 0;
        // remove "%"
        return (int) ((int) Double.parseDouble(widthStr.substring(0, widthStr.length() - 1)) * 0.01 * getScreenWidth());
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) CalvaFenApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private double getScreenScale() {
        // Maps a 1024-unit-wide design onto the screen; a 1080 px wide screen gives a scale of
        // 1.0546875.
        return getScreenWidth() / 1024.0;
    }

    /**
     * Drops the last two characters, taken to be "px", and scales by width over 1024 rather than
     * by height. For example, "512px" on a 1080 px wide screen becomes 540 px.
     */
    private int toHeightPixels(String heightStr) {
        if (heightStr == null) return 0;
        // remove "px"
        return (int) (Integer.parseInt(heightStr.substring(0, heightStr.length() - 2))
                * getScreenScale());
    }

    private View createTimerOverlay(JSONObject cellInfo) {
        JSONObject cellChild = cellInfo.optJSONObject("child");
        // The timer view is built by LayoutViewFactory from the cell's child, then placed at the
        // cell's scaled x and y.
        View timerLayout = widgetFactory.createView(cellChild);
        timerLayout.setX(toHeightPixels(cellInfo.optString("x")));
        timerLayout.setY(toHeightPixels(cellInfo.optString("y")));
        return timerLayout;
    }
}
