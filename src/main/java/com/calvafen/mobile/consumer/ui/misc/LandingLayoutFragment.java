package com.calvafen.mobile.consumer.ui.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.MessageCenterRoute;
import com.calvafen.mobile.consumer.layout.CellStyle;
import com.calvafen.mobile.consumer.layout.ComponentState;
import com.calvafen.mobile.consumer.layout.LayoutManager;
import com.calvafen.mobile.consumer.layout.LayoutViewFactory;
import com.calvafen.mobile.consumer.layout.LayoutViews;
import com.calvafen.mobile.consumer.layout.StyleProvider;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UploadProfileImageRequest;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.callbacks.LoyaltyCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.form.FormHost;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;
import com.calvafen.mobile.consumer.views.form.button.ButtonForm;
import com.calvafen.mobile.consumer.views.form.checkbox.CheckboxFormElement;
import com.calvafen.mobile.consumer.views.form.textfield.TextFieldFormElement;
import com.calvafen.mobile.consumer.v2.account.AccountFacade;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.calvafen.mobile.consumer.v2.quiz.response.QuizResponseSubmitter;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizAnswer;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizOption;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizOptions;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSession;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

import dagger.android.support.AndroidSupportInjection;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to LayoutViewFactory.createLayout as the ButtonForm.ActionListener,
 * so every button in the rendered layout reports back through onAction.
 */
public class LandingLayoutFragment extends AbstractBaseFragment implements ButtonForm.ActionListener {

    /**
     * Read in onCreateView with a default of false and passed on to createLayout; the
     * CONTINUEGUEST action itself finishes the host activity with result code 3.
     */
    public static final String ARG_CONTINUE_AS_GUEST_KEY = "ARG_CONTINUE_AS_GUEST_KEY";
    private final static AppLogger logger = new AppLogger(LandingLayoutFragment.class);

    /**
     * The injected services are filled in onAttach before super.onAttach runs; onPause calls
     * cancelAll on the account and loyalty services, which drops their pending requests.
     */
    @Inject
    AccountFacade accountMgmtFacade;
    @Inject
    LoyaltyManager loyaltyFacade;
    @Inject
    ConversationManager conversationFacade;
    @Inject
    QuizResponseSubmitter quizFacade;
    @Inject
    SubscriptionRepository notifyMeFacade;
    @Inject
    StyleProfileRepository snapStyleFacade;

    /**
     * Bundle keys for the factory methods. ARG_QUIZ_ID is read straight from getArguments() in
     * onCreateView, submitQuiz and startQuizLayout, and ARG_SHOULD_FIRE_ANALYTICS defaults to
     * true, so only an explicit false turns tracking off.
     */
    private static final String ARG_QUIZ_START = "ARG_QUIZ_START";
    private static final String ARG_SINGLE_PAGE_QUIZ = "ARG_SINGLE_PAGE_QUIZ";
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    public static final String ARG_QUIZ_ID = "ARG_QUIZ_ID";
    public static final String ARG_EVENT = "ARG_EVENT";
    private static final String ARG_SHOULD_FIRE_ANALYTICS = "ARG_SHOULD_FIRE_ANALYTICS";

    /**
     * Request codes tell the image-picker result in onActivityResult apart from the
     * camera-permission answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_PICK = 100;
    private static final int REQUEST_CAMERA_PERMISSIONS = 132;
    private String layoutId;
    /**
     * Rebuilt on each loadLayoutJson call: it holds the parsed items in order, with each generated
     * inline DEEPLINK item placed directly after the entity item that produced it.
     */
    private JSONArray layoutItems;
    private String layoutTitle;
    private SmoothProgressBar progressBar;
    private FrameLayout layoutContainer;
    private LayoutViews layoutRenderer;
    /**
     * Set again on every renderLayout call: it holds the activity's fullscreen video helper when
     * the activity is a StyleProvider, and is absent otherwise.
     */
    private Optional<FullscreenVideoHelper> videoHost;
    /**
     * Number of image views still waiting to load or fail; imageLoadCallback counts it down and
     * hides the progress bar at zero.
     */
    private int pendingLayoutCount = 0;
    /**
     * Either parsed from the "layoutJson" argument or assigned from the LayoutManager response.
     * loadLayoutJson rewrites its LayoutJSON and LayoutExpanded entries in place, and REDEEMPOINTS
     * sets it to null to force a refetch.
     */
    private JSONObject layoutJson = null;
    /**
     * Guard for renderLayout: once true, further calls return without rebuilding until
     * reloadLayoutView, a quiz fetch callback or refreshLayoutView clears it.
     */
    private boolean layoutRendered = false;
    /**
     * Becomes true the first time all tracked images finish; later renders then hide the bar at
     * once instead of waiting for images again.
     */
    private boolean progressHidden = false;
    private Runnable imageLoadCallback = null;
    @Nullable
    private LoyaltyCallback loyaltyListener;
    @Nullable
    private AuthResultListener authListener;
    /**
     * Raw map from a query key to a ComponentState. Keys starting with "expanded_" come from
     * expandLayoutItems and the others from collectInlineDeeplinks; preloadDeeplinkImages fills
     * each entry's json, and the whole map is passed to the layout factory.
     */
    private Map deeplinkMap = new HashMap();
    /**
     * Records the position in layoutItems at which each generated inline DEEPLINK item was placed.
     */
    private List<Integer> insertedIndices = new ArrayList<>();

    /**
     * Set when expandLayoutItems added at least one inline item, which tells loadLayoutJson to
     * cache the expanded layout.
     */
    private boolean deeplinkInserted = false;
    private boolean singlePageQuiz;
    /**
     * Copied from the callSnapStyleQuizAPI boolean resource. It chooses between the style-profile
     * repository and the per-customer quiz response service, and is passed to
     * QuizSnapshot.isEmpty.
     */
    private boolean snapStyleQuizEnabled = false;
    /**
     * Holds the Rx subscriptions for the style fetch, the quiz save and the image encoding.
     * onPause clears it, which disposes them, so results that arrive after a pause are dropped and
     * are not retried.
     */
    private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Set by createImageFile and then replaced by the FileProvider URI in launchImagePicker.
     * onActivityResult uses it when the picker result carries no data URI, then resets it to null.
     */
    private Uri photoUri;
    /**
     * Starts as the inverse of ARG_SHOULD_FIRE_ANALYTICS and is set to true by logScreenView
     * itself. That makes screen tracking fire at most once, and lets onResume treat true as
     * "already tracked".
     */
    private boolean skipAnalytics = false;
    private boolean continueAsGuest = false;
    @Nullable
    private ImagePickListener imageListener;

    /**
     * Implemented by the host activity, which onAttach stores when present. It receives the login
     * or registration response, the button action and an optional navigation event.
     */
    public interface AuthResultListener {
        void onAuthResult(@Nullable LoginResponse loginResponse, ButtonConfig.Action action, AnalyticsEvent event);
    }

    /**
     * Set through setImageListener; onActivityResult calls it with the chosen URI as soon as
     * encoding is started, without waiting for the upload.
     */
    public interface ImagePickListener {
        void onImagePicked(Uri imageUri);
    }

    public LandingLayoutFragment() {
    }

    /**
     * Factory method for quiz
     *
     * @param layoutId layout id
     * @param layoutTitle layout title
     * @param quizStart true if in quiz start flow
     * @param singlePageQuiz true if in single page quiz flow
     * @param event analytics event
     * @param channel channel tag
     * @param quizId quiz id
     * @return fragment with appropriate arguments
     */
    public static LandingLayoutFragment newQuizInstance(String layoutId, String layoutTitle, boolean quizStart, boolean singlePageQuiz, String event, String channel, String quizId) {
        // layoutId and layoutTitle are stored under literal keys that onCreateView reads back. The
        // quiz flags decide in setupLayout whether a secondary quiz snapshot is prepared.
        Bundle arguments = new Bundle();
        arguments.putString("layoutId", layoutId);
        arguments.putString("layoutTitle", layoutTitle);
        arguments.putBoolean(ARG_QUIZ_START, quizStart);
        arguments.putBoolean(ARG_SINGLE_PAGE_QUIZ, singlePageQuiz);
        arguments.putBoolean("ARG_IS_QUIZ", true);
        arguments.putString(ARG_CHANNEL, channel);
        arguments.putString(ARG_EVENT, event);
        arguments.putString(ARG_QUIZ_ID, quizId);
        LandingLayoutFragment layoutFragment = new LandingLayoutFragment();
        layoutFragment.setArguments(arguments);
        return layoutFragment;
    }

    /**
     * Factory method for analytics
     *
     * @param layoutId Layout to load
     * @param event analytics event
     * @param shouldFireAnalytics true if should fire analytics
     * @param continueAsGuest true if should show continue as guest
     * @return fragment with given arguments set
     */
    public static LandingLayoutFragment newAnalyticsInstance(String layoutId,
                                                             String event,
                                                             boolean shouldFireAnalytics,
                                                             boolean continueAsGuest) {
        // No title is stored, so getLayoutName relies on the LayoutName entry of the loaded JSON.
        // shouldFireAnalytics set to false suppresses logScreenView entirely.
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOULD_FIRE_ANALYTICS, shouldFireAnalytics);
        arguments.putString("layoutId", layoutId);
        arguments.putString(ARG_EVENT, event);
        arguments.putBoolean(ARG_CONTINUE_AS_GUEST_KEY, continueAsGuest);
        LandingLayoutFragment layoutFragment = new LandingLayoutFragment();
        layoutFragment.setArguments(arguments);
        return layoutFragment;
    }

    /**
     * Plain layout by id; analytics fire by default because ARG_SHOULD_FIRE_ANALYTICS is absent.
     */
    public static LandingLayoutFragment newLayoutInstance(String layoutId, String layoutTitle, String event) {
        Bundle arguments = new Bundle();
        arguments.putString("layoutId", layoutId);
        arguments.putString("layoutTitle", layoutTitle);
        arguments.putString(ARG_EVENT, event);
        LandingLayoutFragment layoutFragment = new LandingLayoutFragment();
        layoutFragment.setArguments(arguments);
        return layoutFragment;
    }

    /**
     * Without a layoutId, onCreateView parses this string into layoutJson and fetchLayout renders
     * it directly instead of requesting it.
     */
    public static LandingLayoutFragment newJsonLayoutInstance(String layoutJson, String event) {
        Bundle arguments = new Bundle();
        arguments.putString("layoutJson", layoutJson);
        arguments.putString(ARG_EVENT, event);
        LandingLayoutFragment layoutFragment = new LandingLayoutFragment();
        layoutFragment.setArguments(arguments);
        return layoutFragment;
    }

    /**
     * Injection happens before super.onAttach so that the injected services exist before any later
     * lifecycle step uses them. Both listeners stay null when the context does not implement them,
     * and their callbacks are then skipped.
     */
    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        if (context instanceof LoyaltyCallback) {
            loyaltyListener = (LoyaltyCallback) context;
        }
        if (context instanceof AuthResultListener) {
            authListener = (AuthResultListener) context;
        }
    }

    /**
     * Reads the arguments, may start an async fetch of existing quiz state, and always calls
     * setupLayout once so that the layout appears immediately.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);

        View rootView = inflater.inflate(R.layout.fragment_landing_layout, container, false);

        // Extract arguments into members
        Bundle args = getArguments();
        // An empty Bundle keeps the getString calls below returning null instead of failing when
        // no arguments were set.
        if (args == null) {
            args = new Bundle();
        }
        layoutId = args.getString("layoutId");
        layoutTitle = args.getString("layoutTitle");
        continueAsGuest = args.getBoolean(ARG_CONTINUE_AS_GUEST_KEY, false);
        // With no layout id, the JSON argument is parsed. If parsing fails, layoutJson stays null
        // and fetchLayout later only logs a warning.
        if (layoutId == null) {
            try {
                layoutJson = new JSONObject(args.getString("layoutJson"));
            } catch (JSONException e) {
                logger.warnWithException("Failed to parse layout options", e);
            }
        }

        boolean shouldFireAnalytics = args.getBoolean(ARG_SHOULD_FIRE_ANALYTICS, true);
        if (!shouldFireAnalytics) {
            skipAnalytics = true;
        }

        boolean quizStart = args.getBoolean(ARG_QUIZ_START, false);
        singlePageQuiz = args.getBoolean(ARG_SINGLE_PAGE_QUIZ, false);

        // Chooses between the two quiz backends; the same resource is read again in the QUIZSUBMIT
        // branch of onAction.
        snapStyleQuizEnabled = getResources().getBoolean(R.bool.callSnapStyleQuizAPI);

        // Existing quiz state is loaded only when the application holds no primary snapshot, or
        // one that is empty for the active backend.
        if(CalvaFenApplication.getInstance().getQuizSnapshot() == null || CalvaFenApplication.getInstance().getQuizSnapshot().isEmpty(snapStyleQuizEnabled)) {
            if(!snapStyleQuizEnabled) {
                // The per-customer quiz response is fetched only for a logged-in customer with a
                // non-empty quiz id; otherwise the layout renders with whatever snapshot
                // setupLayout creates.
                if (CalvaFenApplication.getInstance().getCustomerId().isPresent() && !TextUtils.isEmpty(getArguments().getString(ARG_QUIZ_ID))) {
                    startQuizLayout(quizStart, singlePageQuiz, rootView);
                }
            } else {
                // fetch may return null, in which case no loading indicator is shown and nothing
                // is re-rendered.
                Observable<QuizSnapshot> fetchObservable = snapStyleFacade.fetch();
                if(fetchObservable != null) {
                    showLoading();
                    // The fetch subscribes on the io scheduler and delivers on the main thread. On
                    // success it stores the snapshot, clears layoutRendered and runs setupLayout
                    // again so that the layout is rebuilt with the fetched answers; on error it
                    // only hides the loading indicator.
                    subscriptions.add(fetchObservable
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(
                                    styleSnapshot -> {
                                        hideLoading();
                                        CalvaFenApplication.getInstance().setQuizSnapshot(styleSnapshot);
                                        layoutRendered = false;
                                        setupLayout(quizStart, singlePageQuiz, rootView);
                                    }, throwable -> hideLoading()));
                }
            }
        }
        // Runs even when a fetch was just started, so the layout can render twice: once now and
        // once from the fetch callback. On the second pass loadLayoutJson sees LayoutExpanded and
        // does not insert inline items again.
        setupLayout(quizStart, singlePageQuiz, rootView);
        return rootView;
    }

    /**
     * Runs again from the quiz fetch callbacks. For quiz flows it installs the secondary snapshot
     * that the quiz actions write into: a new empty one when the primary snapshot is missing or
     * empty, and otherwise the primary snapshot object itself.
     */
    private void setupLayout(boolean quizStart, boolean singlePageQuiz, View rootView) {
        if (quizStart || singlePageQuiz) {
            if(CalvaFenApplication.getInstance().getQuizSnapshot() == null || CalvaFenApplication.getInstance().getQuizSnapshot().isEmpty(snapStyleQuizEnabled)) {
                CalvaFenApplication.getInstance().setSecondaryQuizSnapshot(new QuizSnapshot(new QuizOptions(), new QuizSession()));
            } else {
                CalvaFenApplication.getInstance().setSecondaryQuizSnapshot(CalvaFenApplication.getInstance().getQuizSnapshot());
            }
        }
        // Order matters: the views must be bound before the progress bar is styled and before
        // fetchLayout can reach renderLayout, which uses both views.
        bindViews(rootView);
        styleProgressBar();
        fetchLayout();
    }

    /**
     * Checked on each resume: while promoActive is set, the screen clears the task and restarts
     * with a config reset instead of showing the layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CalvaFenApplication.getInstance().promoActive) {
            if (getActivity() != null) {
                Intent intent = WaitForMobileConfigActivity.createResetConfigIntent(getActivity());
                // NEW_TASK together with CLEAR_TASK removes every activity of the task, so the
                // config screen becomes the only one. The flag is cleared afterwards so the
                // restart happens once.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                CalvaFenApplication.getInstance().promoActive = false;
                Toaster.showToastResource(R.string.ui_login_check_login_dlg_expired);
                getActivity().finish();
            }
        } else {
            // Resume the web views of the layout
            if(null != layoutRenderer) {
                // Resumes the web views that onPause paused.
                for(WebView webViews : layoutRenderer.getWebViews()) {
                    webViews.onResume();
                }
            }

            // The layout is rebuilt only when the renderer reports itself dirty, and the shared
            // accountDataChanged flag is cleared only in that case.
            if (CalvaFenApplication.getInstance().accountDataChanged && layoutRenderer != null) {
                if (layoutRenderer.isDirty()) {
                    reloadLayoutView();
                    CalvaFenApplication.getInstance().accountDataChanged = false;
                }
            }

            String layoutName = getLayoutName();
            // skipAnalytics is true here either because tracking was disabled by argument or
            // because logScreenView already ran. In both cases only the current screen name of a
            // non-main logging activity is refreshed.
            if(skipAnalytics) {
                if(layoutName != null && !layoutName.isEmpty()) {
                    if (!(getActivity() instanceof MainActivity) && getActivity() instanceof AbstractLoggingActivity) {
                        ((AbstractLoggingActivity) getActivity()).setCurrentScreen(layoutName);
                    }
                }
            }
        }

    }

    private boolean expandLayoutItems(JSONArray items) {
        JSONObject deeplinkItem;
        JSONObject deeplinkObj;
        boolean layoutExpanded = false;
        try {
            // getBoolean throws when the key is missing, which leaves layoutExpanded false; a
            // layout cached by loadLayoutJson carries true here.
            layoutExpanded = layoutJson.getBoolean("LayoutExpanded");
        } catch(JSONException e) {
            // Do nothing since default value is false.
        }

        for(int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            layoutItems.put(item);
            JSONObject child = item.optJSONObject("child");
            if (child != null) {

                if (child.optString("type").equalsIgnoreCase("entity")) {
                    String deeplink = child.optString("actionURL");
                    if (deeplink.contains("expand/")) {
                        String inlineDeeplink = deeplink.replace("expand/", "inline/");
                        Uri uri = Uri.parse(deeplink);
                        String query = "expanded_";
                        // Drops the leading slash of the path. A path of exactly "/" is kept as is
                        // and gives the key "expanded_/".
                        if (uri.getPath() != null && uri.getPath().length() > 1) {
                            query = query + uri.getPath().substring(1);
                        } else if (uri.getPath() != null) {
                            query = query + uri.getPath();
                        }

                        // i counts positions in the incoming array. Because inline items are
                        // placed among the copies, positions in layoutItems move one further for
                        // every earlier inserted item. Example: [A(expand), B] becomes [A,
                        // A-inline, B], and insertedIndices is [1].
                        ComponentState entry = new ComponentState(i, deeplink);
                        deeplinkMap.put(query, entry);

                        // On a cached expanded layout the inline items are already present among
                        // the items, so only the map entry is recorded.
                        if(!layoutExpanded) {
                            deeplinkItem = new JSONObject();
                            deeplinkObj = new JSONObject();
                            try {
                                deeplinkItem.put("child", deeplinkObj);
                                deeplinkObj.put("type", "DEEPLINK");
                                deeplinkObj.put("entityType", "DEEPLINK");
                                deeplinkObj.put("deepLink", inlineDeeplink);

                                // Need to be inserted into the layoutItems cache at the end
                                insertedIndices.add(new Integer(layoutItems.length()));
                                layoutItems.put(deeplinkItem);
                                deeplinkInserted = true;
                            } catch (JSONException e) {
                                // When building the item fails, the method returns early and the
                                // remaining items are not copied into layoutItems.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private void collectInlineDeeplinks() {
        for(int i = 0; i < layoutItems.length(); i++) {

            JSONObject item = layoutItems.optJSONObject(i);
            JSONObject child = item.optJSONObject("child");

            if (child != null) {
                if (child.optString("type").equalsIgnoreCase("deeplink")) {
                    String deeplink = child.optString("deepLink");
                    if (deeplink.contains("inline/")) {
                        deeplink = deeplink.replace("inline/", "");
                        Uri uri = Uri.parse(deeplink);
                        String query = "";
                        if (uri.getPath() != null && uri.getPath().length() > 1) {
                            query = uri.getPath().substring(1);
                        } else if (uri.getPath() != null) {
                            query = uri.getPath();
                        }
                        ComponentState entry = new ComponentState(i, deeplink);
                        // When the URI has a host, the entry's url is replaced with that host;
                        // otherwise it keeps the value the constructor gave it from the stripped
                        // deeplink.
                        String host = uri.getHost();
                        if(host != null) {
                            entry.url = host;
                        }

                        deeplinkMap.put(query, entry);
                    }
                }
            }
        }
    }

    /**
     * Turns layoutJson into rendered views: it expands the item list, writes it back, caches the
     * result if items were added, collects the inline deeplinks, and then renders either at once
     * or after their sub-layouts have loaded.
     */
    private void loadLayoutJson() {
        JSONArray layout = new JSONArray();

        if(getActivity() instanceof SingleLayoutActivity) {
            ((SingleLayoutActivity) getActivity()).setLayoutTitle(getLayoutName());
        }

        try {
            // optString with an empty default means that a layout without LayoutJSON returns
            // silently and renders nothing.
            String layoutStr = layoutJson.optString("LayoutJSON", "");
            if (layoutStr != null && !layoutStr.isEmpty()) {
                layout = new JSONArray(layoutStr);

                layoutItems = new JSONArray();
                if (expandLayoutItems(layout)) {
                    // The expanded array is stored back as a string, so renderLayout and the cache
                    // both see the inserted inline items.
                    layoutJson.put("LayoutJSON", layoutItems.toString());

                    if(deeplinkInserted) {
                        // Cache the expanded layout
                        try {
                            // Marking the JSON as expanded before caching stops a later load, from
                            // the cache or a second setupLayout pass, from inserting the inline
                            // items again.
                            layoutJson.put("LayoutExpanded", true);
                            LayoutManager.getInstance().cacheLayout(layoutJson);
                        } catch(JSONException e) {
                        }
                    }
                } else {
                    return;
                }
                collectInlineDeeplinks();

                // Without deeplink entries the layout renders immediately with no map; otherwise
                // rendering waits until preloadDeeplinkImages has loaded every entry.
                if (deeplinkMap.isEmpty()) {
                    renderLayout(layoutJson, null);
                } else {
                    preloadDeeplinkImages();
                }
                logger.debug("Got layout response");
            }
        } catch (JSONException e) {
            logger.errorWithException("Problem with layout JSON", e);
        }
    }

    /**
     * Chooses the layout source: a missing or literal "null" id means the JSON given to the
     * fragment is used. A known id with JSON already held skips the network load; otherwise
     * LayoutManager is asked for it.
     */
    private void fetchLayout() {
        if (layoutId == null || layoutId.equals("null")) {
            if (layoutJson != null) {
                loadLayoutJson();
                logScreenView();
            } else {
                logger.warn("Tried to call update layout without setting layout ID and layout json!");
            }
            return;
        }

        if (null == layoutJson) {
            // The response becomes layoutJson before loadLayoutJson runs, because both
            // loadLayoutJson and logScreenView read the field.
            LayoutManager.getInstance().loadLayout(layoutId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleLayout(response);
                }

                public void handleLayout(JSONObject response) {
                    layoutJson = response;
                    loadLayoutJson();
                    logScreenView();
                }
            });
        } else {
            loadLayoutJson();
            logScreenView();
        }
    }

    /**
     * Tracks the screen once per fragment instance, since skipAnalytics is set to true first. Quiz
     * screens (a QuizLayoutActivity, or a name containing "Quiz") get a page view with channel
     * values and, when there is no event, a LOAD_QUIZ event with the pending answers. Other
     * screens outside MainActivity get a plain page view. Any screen that has an event argument
     * also gets a LAYOUT_FRAGMENT_SCREEN_LOAD event.
     */
    private void logScreenView() {
        if (!skipAnalytics) {

            skipAnalytics = true;
            QueuedTracker adobeAnalytics = CalvaFenApplication.getInstance().getAdobeAnalytics();
            String layoutName = getLayoutName();
            String channel = null;
            String event = null;
            if(getArguments() != null) {
                channel = getArguments().getString(ARG_CHANNEL);
                event = getArguments().getString(ARG_EVENT);
            }
            Map<Object, Object> analyticsParams = new HashMap<>();
            if(event != null) {
                analyticsParams.put(AnalyticsParam.EVENTS_TAG, event);
            }
            // The name test is case-sensitive, so "quiz" in lower case does not count as a quiz
            // screen unless the activity is a QuizLayoutActivity.
            if(getActivity() instanceof QuizLayoutActivity || (layoutName != null && layoutName.contains("Quiz"))) {
                // buildQuizAnswerParams also hides every form host that has values, as a side
                // effect of collecting them.
                analyticsParams.putAll(buildQuizAnswerParams());
                if(channel != null) {
                    analyticsParams.put(AnalyticsParam.CATEGORY_PROP1, channel);
                    analyticsParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, channel);
                }

                // currentScreen and previousScreen are static fields of AbstractLoggingActivity,
                // so this updates screen history shared across activities.
                if(AbstractLoggingActivity.currentScreen != null) {
                    AbstractLoggingActivity.previousScreen = AbstractLoggingActivity.currentScreen;
                }
                AbstractLoggingActivity.currentScreen = layoutName;

                // A separate map keeps the page-view call limited to the channel values, without
                // the event tag or answer parameters gathered above.
                Map<Object, Object> params = new HashMap<>();
                if(channel != null) {
                    params.put(AnalyticsParam.CATEGORY_PROP1, channel);
                    params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, channel);
                }
                adobeAnalytics.trackPageWithParams(layoutName, params);

                if(event == null && (getActivity() instanceof QuizLayoutActivity)) {
                    // Uses the pending option ids, whereas buildQuizAnswerParams above uses the
                    // selected ones, so the two answer lists can differ.
                    String rfy = buildQuizAnswerString();
                    if(!rfy.isEmpty()) {
                        analyticsParams.put(AnalyticsParam.QUIZ_ANSWERS, rfy);
                        analyticsParams.put(AnalyticsVariable.QUIZ_ANSWERS, rfy);
                    }
                    adobeAnalytics.trackEventWithParams(new TrackingEvent(layoutName, EventType.NAVIGATION, AnalyticsEvent.LOAD_QUIZ, null, 0), analyticsParams);
                }

            } else if (layoutName != null && !layoutName.isEmpty()) {
                // For non-quiz screens the page category is the layout name itself.
                analyticsParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, layoutName);
            }

            // MainActivity and quiz screens get no plain page view here; the quiz case was already
            // tracked above.
            if(getActivity() instanceof MainActivity || getActivity() instanceof QuizLayoutActivity || (layoutName != null && layoutName.contains("Quiz"))) {
                // Do Nothing, done in block above.
            } else {
                if(AbstractLoggingActivity.currentScreen != null) {
                    AbstractLoggingActivity.previousScreen = AbstractLoggingActivity.currentScreen;
                }
                AbstractLoggingActivity.currentScreen = layoutName;
                adobeAnalytics.trackPage(layoutName);
            }
            if(event != null) {
                adobeAnalytics.trackEventWithParams(new TrackingEvent(layoutName, EventType.NAVIGATION, AnalyticsEvent.LAYOUT_FRAGMENT_SCREEN_LOAD, null, 0), analyticsParams);
            }
        }
    }


    /**
     * Loads a layout for each deeplinkMap key, using the key as the layout id, and stores it in
     * that entry's json. A one-element array serves as a counter the lambdas can change.
     * renderLayout runs once the number of finished callbacks equals the number of keys; if any
     * callback never arrives, nothing is rendered.
     */
    private void preloadDeeplinkImages() {
        final int[] loadedCount = {0};
        for(int i = 0; i < deeplinkMap.keySet().toArray().length; i++) {
            final String key = (String) deeplinkMap.keySet().toArray()[i];
            LayoutManager.getInstance().loadLayout(key, layout -> {
                ((ComponentState) deeplinkMap.get(key)).json = layout;
                if (++loadedCount[0] == deeplinkMap.keySet().size()) {
                    renderLayout(layoutJson,deeplinkMap);
                }
            });
        }
    }

    /**
     * Builds the views for the given JSON and deeplink map, but only when layoutRendered is false.
     * It also refreshes videoHost and controls the progress bar until the rendered images finish.
     */
    private void renderLayout(JSONObject layoutJson, Map deeplinkMap) {
        logger.debug("Updating layout view");

        Activity activity = getActivity();
        // A late network callback may arrive after the fragment has left its activity; the layout
        // is then skipped.
        if (activity == null) {
            // Disconnected from the Activity
            logger.warn("Tried to update layout view without activity");
            return;
        }
        // Use the activity's style provider if it has one
        if (activity instanceof StyleProvider) {
            videoHost = Optional.of(((StyleProvider) activity).getFullscreenVideoHelper());
        } else {
            videoHost = Optional.absent();
        }

        // The flag is set before building, so repeated calls, for example from refreshLayoutView,
        // do nothing until something clears it.
        if (!layoutRendered) {
            layoutRendered = true;

            // Clears views from an earlier render so a rebuild does not stack a second layout on
            // top.
            layoutContainer.removeAllViews();

            progressBar.setVisibility(View.VISIBLE);

            MobileConfig config = MobileConfigManager.getInstance().getConfig();

            JSONObject layoutStyle;
            try {
                // A missing LayoutOptions entry gives an empty object; its length of 0 then hides
                // the progress bar at once below.
                layoutStyle = new JSONObject(layoutJson.optString("LayoutOptions", "{}"));
            } catch (JSONException e) {
                logger.warnWithException("Failed to parse layout options", e);
                // On a parse failure CellStyle receives null options and image loading is not
                // tracked.
                layoutStyle = null;
            }
            // Create style
            CellStyle style = new CellStyle(config, layoutStyle);

            // Set background color
            layoutContainer.setBackgroundColor(style.getBackgroundColor());

            layoutRenderer = LayoutViewFactory.createLayout(activity, config, videoHost, getEventTracker(), layoutContainer, layoutJson, deeplinkMap,this, continueAsGuest);
            if (layoutStyle != null && layoutStyle.length() > 0 && !progressHidden) {
                // Example: with 3 image views the counter starts at 3, and each load or failure
                // event decrements it; the bar hides when it reaches 0.
                pendingLayoutCount = layoutRenderer.getImageViews().size();
                // Track when image loads finish
                imageLoadCallback = new Runnable() {
                    @Override
                    public void run() {
                        pendingLayoutCount--;

                        if (pendingLayoutCount <= 0) {
                            // Hide progress bar
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                progressHidden = true;
                            }
                        }
                    }
                };

                // With no image views the callback would never run, so the bar is hidden directly.
                if(layoutRenderer.getImageViews().size() == 0) {
                    progressBar.setVisibility(View.GONE);
                }
                // Register listener
                for (NetworkImageView imageView : layoutRenderer.getImageViews()) {
                    imageView.setOnImageFailedListener(imageLoadCallback);
                    imageView.setOnImageLoadListener(imageLoadCallback);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pauses web views, cancels pending account and loyalty requests, and disposes the Rx work. A
     * quiz save or image encode still running at this point never delivers its result.
     */
    @Override
    public void onPause() {
        if(null != layoutRenderer) {
            for(WebView webViews : layoutRenderer.getWebViews()) {
                webViews.onPause();
            }
        }
        accountMgmtFacade.cancelAll();
        loyaltyFacade.cancelAll();
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from the application's listener list.
        CalvaFenApplication.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public AppLogger getLogger() {
        return logger;
    }

    /**
     * The views are looked up only while the fields are null, so repeated setupLayout calls keep
     * the views bound the first time.
     */
    private void bindViews(View rootView) {
        if (progressBar == null) {
            progressBar = (SmoothProgressBar) rootView.findViewById(R.id.layout_progress_bar);
        }
        if (layoutContainer == null) {
            layoutContainer = (FrameLayout) rootView.findViewById(R.id.layoutArea);
        }
    }

    /**
     * Builds four bar colors from the configured primary button color: the color itself, a lighter
     * variant, white and light gray. Example: HSV (200, 1.0, 0.6) gives the second color HSV (200,
     * 0.7, 0.78).
     */
    private void styleProgressBar() {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();

        int[] colors = new int[4];

        float[] hsvValues = new float[3];
        Color.colorToHSV(config.getPrimaryButtonColor(), hsvValues);
        colors[0] = Color.HSVToColor(hsvValues);
        hsvValues[1] *= 0.7;
        hsvValues[2] = (float) Math.min(hsvValues[2] * 1.3, 255.0);
        colors[1] = Color.HSVToColor(hsvValues);
        colors[2] = Color.WHITE;
        colors[3] = Color.LTGRAY;
        progressBar.setSmoothProgressDrawableColors(colors);
        progressBar.setIndeterminate(true);
        // The bar starts hidden; renderLayout shows it while the layout is being built.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds only when account data changed, the layout has been rendered and the renderer is
     * dirty; otherwise renderLayout returns at its guard. accountDataChanged is true inside the
     * check, so layoutRendered becomes false. The shared flag itself is not reset here.
     */
    public void refreshLayoutView() {
        if (CalvaFenApplication.getInstance().accountDataChanged && layoutRendered) {
            if (layoutRenderer.isDirty()) {
                layoutRendered = !CalvaFenApplication.getInstance().accountDataChanged;
            }
        }
        if(layoutJson != null) {
            renderLayout(layoutJson, deeplinkMap);
        } else {
            fetchLayout();
        }
    }

    /**
     * Forces a rebuild. When layoutJson is null, as after REDEEMPOINTS, the layout is fetched
     * again by id; a fragment built from JSON alone then only logs a warning and keeps its old
     * views. Screen tracking does not repeat, because skipAnalytics is already true.
     */
    public void reloadLayoutView() {
        layoutRendered = false;
        if(layoutJson != null) {
            renderLayout(layoutJson, deeplinkMap);
        } else {
            fetchLayout();
        }
    }

    /**
     * Receives every button press of the rendered layout. CONTINUEGUEST finishes immediately. All
     * other actions first validate and merge the values of every form host, stop on any invalid
     * field, and then send the merged map to the service that matches the action.
     */
    @Override
    public void onAction(@Nullable ButtonConfig.Action action, String deeplink) {
        AnalyticsEvent navigationEvent = null;

        if (layoutRenderer == null) {
            return;
        }

        // Guest continuation skips validation: it disables animations, sets result code 3 for the
        // caller and closes the activity.
        if(ButtonConfig.Action.CONTINUEGUEST == action) {
            CalvaFenApplication.getInstance().animationsEnabled = false;
            getActivity().setResult(3);
            getActivity().finish();
            return;
        }

        // Gather submission data from form host
        Map<String, Object> submissionData = new HashMap<>();
        Set<String> textFields = new HashSet<>();

        boolean agreedToTerms = false;
        boolean missingFields = false;
        String username = null;

        // For each form host we should combine the data
        for (FormHost formHost : layoutRenderer.getFormFields()) {
            Map<String, Object> inputData = formHost.getValues();

            // Invalid hosts show their error state. A valid host with values hides it and merges
            // its values, so a later host overwrites keys it shares with an earlier one.
            if (!formHost.isValid()) {
                formHost.show();
                missingFields = true;
            } else if (inputData != null) {
                formHost.hide();

                submissionData.putAll(inputData);
            }

            if (formHost instanceof CheckboxFormElement) {
                // The terms flag is true if any checkbox host on the screen is checked.
                agreedToTerms = agreedToTerms || ((CheckboxFormElement) formHost).isChecked();
            }

            if (formHost instanceof TextFieldFormElement) {
                // Keys of text fields answering a TEXT quiz question are collected only while no
                // invalid field has been met yet. saveQuizAnswers uses these keys to treat Pair
                // values as an option plus custom text.
                if ("TEXT".equalsIgnoreCase(((TextFieldFormElement) formHost).getqAnswerType()) && !missingFields) {
                    for (String text : inputData.keySet()) {
                        textFields.add(text);
                    }
                }
                // When several text fields report a username, the last one wins; it becomes the
                // credential key for LOGIN.
                String name = ((TextFieldFormElement) formHost).getUsername();
                if (name != null) {
                    username = name;
                }
            }
        }

        // Check required data has been completed
        if (missingFields) {
            Toast.makeText(getContext(), R.string.fill_in_required_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        // Send request to appropriate component
        if (action != null) {
            switch (action) {
                case HOME:
                    goHome();
                    break;

                case SIGNUP:
                    showLoading();
                    // Create sign up callback
                    String layoutName = layoutTitle;
                    try {
                        if (layoutTitle == null) {
                            layoutName = layoutJson.getString("LayoutName");
                        }
                    } catch (JSONException e) {
                        // The layout title is used instead
                    }
                    // The SIGN_UP event is tracked when the request is sent, so it fires whether
                    // or not registration succeeds.
                    CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(new TrackingEvent(layoutName, EventType.NAVIGATION, AnalyticsEvent.SIGN_UP, null, 0));
                    // A checked checkbox adds SIGN_UP_COMPLETE_CHECKBOX as the navigation event
                    // passed to the auth listener; otherwise the listener receives null.
                    if(agreedToTerms) {
                        navigationEvent = AnalyticsEvent.SIGN_UP_COMPLETE_CHECKBOX;
                    }

                    final AnalyticsEvent registrationNavigationEvent = navigationEvent;
                    // On success the login response is processed first, then the auth listener is
                    // notified, and only then is the app marked as registered.
                    accountMgmtFacade.register(submissionData, response -> {
                        hideLoading();
                        LoginHelper.handleLoginResponse(response);
                        // Let the listener handle the result
                        notifyAuthResult(response, action, registrationNavigationEvent);
                        CalvaFenApplication.getInstance().setRegistered(true);
                    }, new ApiErrorCallback());
                    break;

                case LOGIN:
                    // Login needs the device installation id; without it a toast asks the user to
                    // log in after installation and no request is sent.
                    String installationId = DeviceRegistrar.getInstallationId();
                    if (installationId != null && !installationId.isEmpty()) {
                        showLoading();
                        final String customerKey = username;
                        // Create login callback
                        accountMgmtFacade.login(submissionData, response -> {
                            CalvaFenApplication.getInstance().setRegistered(false);
                            // The full submission map is serialized with Gson and stored as
                            // credentials under the username found among the text fields, which is
                            // null if none reported one.
                            String jsonStr = new Gson().toJson(submissionData);

                            if (jsonStr != null && !jsonStr.isEmpty()) {
                                LoginHelper.storeCredentials(customerKey, jsonStr, true);
                            }
                            LoginHelper.handleLoginResponse(response);
                            // Let the listener handle the result
                            notifyAuthResult(response, action);
                            hideLoading();
                        }, new ApiErrorCallback());
                    } else {
                        Toaster.showToastResource(R.string.ui_login_after_install);
                        hideLoading();
                    }
                    break;

                case COMPLETEPROFILE:
                    showLoading();
                    // Create complete profile callback
                    accountMgmtFacade.login(submissionData, response -> {
                        hideLoading();
                        LoginHelper.handleLoginResponse(response);
                        // Let the listener handle the result
                        notifyAuthResult(response, action);
                    }, new ApiErrorCallback());
                    break;

                case FORGOTPASSWORD:
                    showLoading();
                    // Create forgot password callback
                    accountMgmtFacade.forgotPassword(submissionData, response -> {
                        // A message from the server is shown when present; otherwise a generic
                        // success text is used. The listener receives no login response for this
                        // action.
                        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                            Toaster.showToastMessage(response.getMessage());
                        } else {
                            Toaster.showToastResource(R.string.reset_password_success);
                        }
                        hideLoading();
                        notifyAuthResult(null, action);
                    }, new ApiErrorCallback());
                    break;

                case RESETPASSWORD:
                    // Without a logged-in customer the action does nothing: no request is made and
                    // no loading indicator is shown.
                    if (LoginHelper.getCustomerId().isPresent()) {
                        showLoading();
                        // Create change password callback
                        accountMgmtFacade.changePassword(LoginHelper.getCustomerId().get(), submissionData, response -> {
                            hideLoading();
                            Toaster.showToastResource(R.string.password_reset_success);
                        }, new ApiErrorCallback());
                    }
                    break;


                case SAVEPROFILE:
                    if (LoginHelper.getCustomerId().isPresent()) {
                        showLoading();
                        // A returned profile replaces the cached profile and customer id in the
                        // application state before the message is shown.
                        accountMgmtFacade.updateProfile(submissionData, response -> {
                            // Save this profile back into state
                            if (response.getProfile() != null) {
                                CalvaFenApplication.getInstance().setCustomerProfile(Optional.of(response.getProfile()));
                                CalvaFenApplication.getInstance().setCustomerId(Optional.of(response.getProfile().getCustomerId()));
                            }

                            if (!TextUtils.isEmpty(response.getMessage())) {
                                Toaster.showToastMessage(response.getMessage());
                            } else {
                                Toaster.showToastResource(R.string.profile_update_success);
                            }
                            hideLoading();
                        }, new ApiErrorCallback());
                    }
                    break;

                case LOYALTYPREFERENCEUPDATE:
                    // Needs a stored loyalty id; the form values are sent as the preferences for
                    // that id.
                    if (LoginHelper.getLoyaltyId().isPresent()) {
                        showLoading();
                        accountMgmtFacade.loadLoyaltyPreferences(LoginHelper.getLoyaltyId().get(), submissionData, response -> {
                            if (response != null && response.getLoyaltyProfile() != null) {
                                CalvaFenApplication.getInstance().setLoyaltyProfile(Optional.of(response.getLoyaltyProfile()));
                            }
                            Toaster.showToastResource(R.string.loyalty_profile_success);
                            hideLoading();
                        }, new ApiErrorCallback());
                    }
                    break;

                case LOYALTYLOOKUP:
                    showLoading();
                    // Create loyalty lookup callback
                    loyaltyFacade.lookupLoyalty(submissionData, loyaltyProfileModel -> {
                        hideLoading();
                        if(getActivity() != null) {
                            DimensionUtils.hideKeyboard(getActivity());
                        }

                        // Save model
                        if (loyaltyProfileModel != null) {
                            CalvaFenApplication.getInstance().setLoyaltyProfile(Optional.of(loyaltyProfileModel));
                            AppConfig.setValue(AppConfig.ConfigKey.LOYALTY_ID, loyaltyProfileModel.getLoyaltyId());
                        }

                        // If the model has a mobile config in it then update it
                        JsonObject mobileConfigElement = loyaltyProfileModel != null ? loyaltyProfileModel.getMobileConfig() : null;
                        if (mobileConfigElement != null) {
                            try {
                                // The Gson JsonObject is reparsed into an org.json object because
                                // MobileConfigManager.updateConfig takes that type; an invalid
                                // config is left unapplied.
                                JSONObject mobileConfig = new JSONObject(mobileConfigElement.toString());
                                MobileConfigManager.getInstance().updateConfig(mobileConfig);
                            } catch (JSONException e) {
                                // An invalid config is ignored
                            }
                        }

                        final boolean queriedLoyaltyId = true;
                        CalvaFenApplication.getInstance().setDataLoaded(queriedLoyaltyId);
                        CalvaFenApplication.getInstance().notifyListeners();

                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // Rebuild the drawer of the main activity
                            ((MainActivity) getActivity()).setupDrawer();
                        } else if(getActivity() != null) {
                            // Not in the main activity, so close this screen
                            getActivity().finish();
                        }
                        Toaster.showToastResource(R.string.loyalty_profile_saved);
                    }, new ApiErrorCallback());
                    break;

                case REDEEMPOINTS:
                    // Redeeming needs a logged-in customer; otherwise the switch exits without any
                    // feedback.
                    if (!LoginHelper.getCustomerId().isPresent()) {
                        break;
                    }
                    showLoading();

                    // Create redeem points callback
                    loyaltyFacade.redeemPoints(LoginHelper.getCustomerId().get(), submissionData, response -> {
                        Toast.makeText(getContext(), R.string.loyalty_success_redeeming, Toast.LENGTH_SHORT).show();
                        // Notify
                        if (loyaltyListener != null) {
                            loyaltyListener.onLoyaltyLoaded(response);
                        }

                        if (response.getLoyaltyProfile() != null) {
                            CalvaFenApplication.getInstance().setLoyaltyProfile(Optional.of(response.getLoyaltyProfile()));
                        }

                        // Cause reloading
                        layoutJson = null;
                        reloadLayoutView();

                        hideLoading();

                        // Make sure reload happens
                        CalvaFenApplication.getInstance().accountDataChanged = true;

                        CalvaFenApplication.getInstance().notifyListeners();
                        CalvaFenApplication.getInstance().setDataLoaded(true);
                    }, new ApiErrorCallback());
                    break;

                case STARTCHATFROMQUIZ:
                    showLoading();

                    // Create start chat callback
                    conversationFacade.sendStyleRequest(submissionData, CalvaFenApplication.getInstance().getSecondaryQuizSnapshot(), getResources(), conversationResponse -> {
                        hideLoading();

                        // Got back conversation model, start chat activity
                        Intent intent = new MessageCenterRoute(conversationResponse.getConversationId()).createIntent(getContext());
                        startActivity(intent);
                        getActivity().finish();
                        CalvaFenApplication.getInstance().setSecondaryQuizSnapshot((QuizSnapshot) null);
                        CalvaFenApplication.getInstance().setQuizSnapshot((QuizSnapshot) null);
                        snapStyleFacade.reset();
                    }, new ChatStartErrorCallback(this));
                    break;

                case PROFILEPICKER:
                    // With camera permission the picker opens at once. Otherwise a dialog offers
                    // to request the permission, whose answer arrives in
                    // onRequestPermissionsResult, or to open the gallery alone.
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        launchImagePicker();
                    } else {
                        new android.support.v7.app.AlertDialog.Builder(getActivity())
                                .setMessage(R.string.camera_permissions_profile)
                                .setPositiveButton(R.string.camera_permissions_profile_okay, (dialog, which) -> {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS);
                                })
                                .setNegativeButton(R.string.camera_permissions_profile_image_picker, (dialog, which) -> {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, REQUEST_IMAGE_PICK);
                                }).create().show();
                        return;
                    }
                    break;

                case QUIZCONTINUE:
                    // The answers go into the secondary snapshot before tracking, and the tracking
                    // call also hides the form hosts that have values. Navigation then follows the
                    // button deeplink without showing a loading indicator.
                    saveQuizAnswers(submissionData, textFields);

                    // Track out when we transition forwards without clicking the back button
                    Map<Object, Object> analyticsParams = new HashMap<>();
                    analyticsParams.putAll(buildQuizAnswerParams());
                    analyticsParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, getLayoutName());
                    CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                            new TrackingEvent(getLayoutName(), EventType.NAVIGATION, AnalyticsEvent.CONTINTUE_QUIZ, null, 0),
                            analyticsParams);

                    // For continue/next handle forward navigation
                    // Redirect to url
                    Intent intent = DeepLinkRoute.fromUri(Uri.parse(deeplink)).createIntent(getActivity());
                    startActivity(intent);
                    break;

                case QUIZSUBMIT:
                    // The answers are always saved first. Without the style-profile backend,
                    // submitQuiz posts them and the break skips the save-and-navigate step below.
                    saveQuizAnswers(submissionData, textFields);

                    QuizSession quizSession = CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getAnswers();

                    if(!getResources().getBoolean(R.bool.callSnapStyleQuizAPI)) {
                        submitQuiz(quizSession.getAnswers(), deeplink);
                        break;
                    } else {
                        // For any layout other than the configured quiz exit layout (compared
                        // case-insensitively), form answers, status, options and primary answers
                        // are merged into the secondary session before it is saved.
                        if(!layoutId.equalsIgnoreCase(MobileConfigManager.getInstance().getConfig().getQuizExitLayoutId())) {
                            for (String key : submissionData.keySet()) {
                                if (quizSession.getAnswers().containsKey(key)) {
                                    // customTextOf takes the second half of a Pair and otherwise
                                    // casts the value to String.
                                    quizSession.getAnswers().get(key).setCustomText(customTextOf(submissionData.get(key)));
                                } else {
                                    QuizAnswer answer = new QuizAnswer(key, "", "");
                                    answer.setCustomText(customTextOf(submissionData.get(key)));
                                    quizSession.getAnswers().put(answer.getQuestionId(), answer);
                                }
                            }

                            Bundle args = getArguments();
                            if (args == null) {
                                args = new Bundle();
                            }
                            QuizSession primaryQuizSession = CalvaFenApplication.getInstance().getQuizSnapshot().getAnswers();
                            // Multi-page flows mark the session completed and track
                            // CONTINTUE_QUIZ; single-page flows keep the status from the primary
                            // session, when it has one.
                            if(!args.getBoolean(ARG_SINGLE_PAGE_QUIZ, false)) {
                                quizSession.setStatus(QuizSession.QuizStatus.COMPLETED);
                                // Track out when we transition forwards without clicking the back button
                                Map<Object, Object> analyticParams = new HashMap<>();
                                analyticParams.putAll(buildQuizAnswerParams());
                                analyticParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, getLayoutName());
                                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                                        new TrackingEvent(getLayoutName(), EventType.NAVIGATION, AnalyticsEvent.CONTINTUE_QUIZ, null, 0), analyticParams);
                            } else if (primaryQuizSession.getStatus() != null) {
                                quizSession.setStatus(primaryQuizSession.getStatus());
                            }

                            // Every option known to the primary snapshot is added, question by
                            // question, to the secondary snapshot's options.
                            Map<String, HashMap<String, QuizOption>> optionMap = CalvaFenApplication.getInstance().getQuizSnapshot().getOptions().getOptionsByQuestion();
                            for (String questionId : optionMap.keySet()) {
                                for (QuizOption option : optionMap.get(questionId).values()) {
                                    CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getOptions().addOption(questionId, option);
                                }
                            }

                            // Primary answers are put into the secondary session by question id,
                            // after the form answers were applied.
                            for (QuizAnswer quizAnswer : primaryQuizSession.getAnswers().values()) {
                                quizSession.putAnswer(quizAnswer.getQuestionId(), quizAnswer);
                            }
                        } else if (CalvaFenApplication.getInstance().getQuizSnapshot().getAnswers().getStatus() != null
                                && CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getAnswers().getStatus() != QuizSession.QuizStatus.COMPLETED) {
                            CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getAnswers().setStatus(QuizSession.QuizStatus.STARTED);
                        }
                    }

                    final String deepLink = deeplink;
                    // save may return null, in which case no message is shown and no navigation
                    // happens. On success the returned snapshot becomes the primary one and
                    // handleQuizNavigation runs without extra parameters.
                    Observable<QuizSnapshot> saveObservable = snapStyleFacade.save();
                    if(saveObservable != null) {
                        showMessage(R.string.save_profile_loading_label);
                        subscriptions.add(saveObservable
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(styleSnapshot -> {
                                    hideLoading();
                                    CalvaFenApplication.getInstance().setQuizSnapshot(styleSnapshot);
                                    handleQuizNavigation(deepLink, (Map<Object, Object>) null);
                                }, throwable -> {
                                    Toast.makeText(getActivity(), R.string.save_quiz_profile_error, Toast.LENGTH_SHORT).show();
                                    hideLoading();
                                }));
                    }
                    break;

                default:
                    // Other actions have nothing to send; hiding the loading indicator here leaves
                    // the screen usable.
                    hideLoading();
                    break;
            }
        }
    }

    /**
     * Always offers the gallery. The camera is added only if a temporary file could be created:
     * its FileProvider URI is stored in photoUri and passed as EXTRA_OUTPUT, and the camera intent
     * goes into the chooser as an extra initial intent.
     */
    private void launchImagePicker() {
        // Gallery intent
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Photo file
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (Exception ex) {
            logger.errorWithException("Failed to create photo", ex);
        }

        if (photoFile != null) {
            // The file URI from createImageFile is replaced with a content URI from the
            // FileProvider authority named in resources, so the camera app can write to the file.
            photoUri = FileProvider.getUriForFile(getActivity(), getString(R.string.AUTHORITY_PROFILE_FILE_PROVIDER), photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            cameraIntent = null;
        }

        // Start intent
        if (cameraIntent == null) {
            startActivityForResult(galleryIntent,REQUEST_IMAGE_PICK);
        } else {
            Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.profile_image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            startActivityForResult(chooserIntent, REQUEST_IMAGE_PICK);
        }
    }

    /**
     * Creates an empty file named "JPEG_" plus a yyyyMMdd_HHmmss timestamp, an underscore, the
     * unique suffix added by createTempFile, and ".jpg". It goes into the app's external pictures
     * directory; when getExternalFilesDir returns null, createTempFile uses the default temporary
     * directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        photoUri = Uri.fromFile(image);
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since the request asks for the camera permission
        // alone. A denial leaves the screen without any picker.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchImagePicker();
        }
    }

    /**
     * For each submitted key, the answer is found in, or added as a new blank QuizAnswer to, the
     * map returned by the secondary snapshot's session. For text-question keys holding a Pair,
     * first is stored as an option id with second as its text, and second is also the custom text.
     * Example: "q7" mapped to Pair("opt2", "Other") gives the option opt2 with text Other. Every
     * other value is stored through toString as custom text.
     */
    private void saveQuizAnswers(Map<String, Object> submissionData, Set<String> textFields) {
        Map<String, QuizAnswer> answers =  CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getAnswers().getAnswers();
        for (String key : submissionData.keySet()) {
            QuizAnswer answerObject = answers.get(key);
            if(answerObject == null) {
                answerObject = new QuizAnswer(key, "", "");
                answers.put(answerObject.getQuestionId(), answerObject);
            }
            if(textFields.contains(key)) {
                if(submissionData.get(key) instanceof android.support.v4.util.Pair) {
                    android.support.v4.util.Pair option = (android.support.v4.util.Pair) submissionData.get(key);
                    answerObject.putOption((String) option.first, (String) option.second);
                    answerObject.setCustomText((String) option.second);
                } else {
                    answerObject.setCustomText(submissionData.get(key).toString());
                }
            } else {
                answerObject.setCustomText(submissionData.get(key).toString());
            }
        }
    }

    /**
     * Returns the Pair's second element as the text, and otherwise casts the value to String, so a
     * non-String value that is not a Pair fails the cast.
     */
    private String customTextOf(Object value) {
        if (value instanceof android.support.v4.util.Pair) {
            return (String) ((android.support.v4.util.Pair) value).second;
        }
        return (String) value;
    }

    /**
     * Navigates after a quiz save and tracks the result. An empty deeplink, or one ending in
     * "/home", exits to the main screen. One ending in "/back" closes the activity and marks
     * account data changed. Anything else opens the deeplink as a route. endsWith tests the whole
     * deeplink string, query included.
     */
    private void handleQuizNavigation(String deeplink, Map<Object, Object> params) {
        Uri uri = Uri.parse(deeplink);
        String event = uri.getQueryParameter("ae");

        String path = deeplink;

        AnalyticsEvent navigationalEvent = null;
        Map<Object, Object> analyticsParams = new HashMap<Object, Object>();

        if(path.isEmpty() || path.endsWith("/home")) {
            analyticsParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, getLayoutName());
            navigationalEvent = AnalyticsEvent.EXIT_QUIZ;
            goHome();
        } else if(path.endsWith("/back")) {
            // In a single-page quiz, going back counts as save-and-exit; otherwise it is tracked
            // as a plain back step.
            navigationalEvent = singlePageQuiz ? AnalyticsEvent.SAVE_EXIT_QUIZ : AnalyticsEvent.BACK_QUIZ;
            CalvaFenApplication.getInstance().accountDataChanged = true;
            getActivity().finish();
        } else {
            // Redirect to url
            Intent intent = DeepLinkRoute.fromUri(Uri.parse(deeplink)).createIntent(getActivity());
            startActivity(intent);
            analyticsParams.put(AnalyticsParam.PAGE_CATEGORY_VALUE, getLayoutName());
            if(params != null) {
                analyticsParams.putAll(params);
            }
            // The redirect case is tracked here, before the "ae" query value is added below, so
            // this event does not carry the events tag; navigationalEvent stays null, so no second
            // event follows.
            getEventTracker().trackEventWithParams(
                    new TrackingEvent(getLayoutName(), EventType.NAVIGATION, AnalyticsEvent.SAVE_EXIT_QUIZ, null, 0),
                    analyticsParams);
        }

        // The "ae" query parameter of the deeplink becomes the events tag on the home and back
        // events tracked below.
        if(event != null) {
            analyticsParams.put(AnalyticsParam.EVENTS_TAG, event);
        }

        if(navigationalEvent != null) {
            getEventTracker().trackEventWithParams(
                    new TrackingEvent(getLayoutName(), EventType.NAVIGATION, navigationalEvent, null, 0),
                    analyticsParams);
        }
    }

    /**
     * The JSON LayoutName takes precedence over the argument title; without JSON, or without that
     * key, the title (possibly null) is returned.
     */
    private String getLayoutName() {
        String name = layoutTitle;
        try {
            if(layoutJson != null) {
                name = layoutJson.getString("LayoutName");
            }
        } catch (JSONException e) {
            // Ignoring this error as its not important really.
        }
        return name;
    }

    /**
     * Builds the answer parameters for analytics: "StyleQuiz;<questionId>_<optionId>" for each
     * selected option, plus "_OTHER" when a form field holds a value for that question, joined
     * with commas. Example: q1 with options a and b and a typed value gives
     * "StyleQuiz;q1_a,StyleQuiz;q1_b,StyleQuiz;q1_OTHER". Order follows the iteration order of the
     * maps and sets, and the method returns an empty map when no layout has been rendered.
     */
    private Map<Object, Object> buildQuizAnswerParams() {
        Map<Object, Object> result = new HashMap<>();
        if(layoutRenderer != null) {
            Map<String, Object> formInput = new HashMap<>();
            // For each form host we should combine the data
            for (FormHost formHost : layoutRenderer.getFormFields()) {
                Map<String, Object> inputData = formHost.getValues();
                if (inputData != null) {
                    // Collecting the values also hides each host that has values, so calling this
                    // clears visible field errors.
                    formHost.hide();
                    formInput.putAll(inputData);
                }
            }
            /**
             * Work out and map all the rfy answers on the quiz.
             */
            StringBuilder sb = new StringBuilder();
            Map<String, QuizAnswer> quizAnswers = layoutRenderer.getQuizAnswers();
            for (QuizAnswer quizAnswer : quizAnswers.values()) {
                if (quizAnswer != null) {
                    Set<String> options = quizAnswer.getSelectedOptionIds();
                    for(String option : options) {
                        sb.append("StyleQuiz;").append(quizAnswer.getQuestionId()).append("_").append(option).append(",");
                    }
                }
                Object formElementAnswer = formInput.get(quizAnswer.getQuestionId());
                if(formElementAnswer != null) {
                    sb.append("StyleQuiz;").append(quizAnswer.getQuestionId()).append("_").append("OTHER").append(",");
                    // When several questions have form values, CUSTOM_QUIZ_ANSWERS keeps only the
                    // last one written.
                    result.put(AnalyticsVariable.CUSTOM_QUIZ_ANSWERS, formElementAnswer);
                }
            }

            String joinedAnswers = sb.toString();

            // Drop the trailing comma
            if(joinedAnswers.length() > 0 && ",".equalsIgnoreCase(joinedAnswers.substring(joinedAnswers.length() - 1, joinedAnswers.length()))) {
                joinedAnswers = joinedAnswers.substring(0, joinedAnswers.length() - 1);
            }
            // An empty answer string adds no answer keys, so callers' maps stay without them.
            if(!joinedAnswers.isEmpty()) {
                result.put(AnalyticsParam.QUIZ_ANSWERS, joinedAnswers);
                result.put(AnalyticsVariable.QUIZ_ANSWERS, joinedAnswers);
            }
        }
        return result;
    }

    /**
     * Same format as buildQuizAnswerParams, but it uses the pending option ids and has no "OTHER"
     * entries. It returns "" before a layout has been rendered or when no option is pending.
     */
    private String buildQuizAnswerString() {
        StringBuilder sb = new StringBuilder();
        if (layoutRenderer == null) {
            return "";
        }
        Map<String, QuizAnswer> quizAnswers = layoutRenderer.getQuizAnswers();
        for(QuizAnswer quizAnswer : quizAnswers.values()) {
            if(quizAnswer != null) {
                Set<String> options = quizAnswer.getPendingOptionIds();
                for (String option : options) {
                    sb.append("StyleQuiz;").append(quizAnswer.getQuestionId()).append("_").append(option).append(",");
                }
            }
        }
        String joinedAnswers = sb.toString();

        // Drop the trailing comma
        if(joinedAnswers.length() > 0 && ",".equalsIgnoreCase(joinedAnswers.substring(joinedAnswers.length() - 1, joinedAnswers.length()))) {
            joinedAnswers = joinedAnswers.substring(0, joinedAnswers.length() - 1);
        }
        return joinedAnswers;
    }

    /**
     * CLEAR_TOP closes the activities above an existing MainActivity in the task. This activity is
     * finished as well, so it does not stay behind the home screen.
     */
    private void goHome() {
        // Go to home page
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void notifyAuthResult(LoginResponse response, ButtonConfig.Action action) {
        notifyAuthResult(response, action, null);
    }

    /**
     * Without a host that implements AuthResultListener, auth results are only processed by
     * LoginHelper and nobody else is told.
     */
    private void notifyAuthResult(LoginResponse response, ButtonConfig.Action action, AnalyticsEvent navigationEvent) {
        if (authListener != null) {
            authListener.onAuthResult(response, action, navigationEvent);
        }
    }

    /**
     * Converts each answer to its model and submits them for the logged-in customer and the quiz
     * id argument. The saving message appears only when submitQuizResponse returns true. On
     * success the primary snapshot is reset to an empty one, and navigation is tracked with the
     * answer parameters; errors hide the message and show a toast.
     */
    private void submitQuiz(Map<String, QuizAnswer> quizAnswer, String deeplink) {
        List models = new ArrayList<>();
        for (QuizAnswer answer : quizAnswer.values()) {
            models.add(answer.toModel());
        }
        if(CalvaFenApplication.getInstance().getCustomerId().isPresent()) {
            if (quizFacade.submitQuizResponse(CalvaFenApplication.getInstance().getCustomerId().get(), getArguments().getString(ARG_QUIZ_ID), models, response -> {
                        hideLoading();
                        CalvaFenApplication.getInstance().setQuizSnapshot(new QuizSnapshot(new QuizOptions(), new QuizSession()));
                        // Track our page out here
                        handleQuizNavigation(deeplink, buildQuizAnswerParams());
                    }, new ApiCallback() {
                        @Override
                        public void onServiceError(ApiResponse response) {
                            showError();
                        }

                        @Override
                        public void onNetworkError(ApiResponse response) {
                            showError();
                        }

                        private void showError() {
                            hideLoading();
                            Toast.makeText(getActivity(), R.string.save_quiz_profile_error, Toast.LENGTH_SHORT).show();
                        }
                    })) {
                showMessage(R.string.save_profile_loading_label);
            }
        } else {
            Toaster.showToastResource(R.string.feature_login_must_login_err);
        }
    }

    /**
     * The caller has checked that a customer id is present, so get() is used directly. On success
     * the fetched response becomes the primary snapshot with empty options, layoutRendered is
     * cleared and setupLayout runs again. Loading is shown only when fetchQuizResponse returns
     * true.
     */
    private void startQuizLayout(boolean quizStart, boolean singlePageQuiz, View rootView) {
        if (quizFacade.fetchQuizResponse(CalvaFenApplication.getInstance().getCustomerId().get(), getArguments().getString(ARG_QUIZ_ID), quizResponse -> {
                    hideLoading();
                    QuizSession session = quizResponse.toMessageDrafts();
                    CalvaFenApplication.getInstance().setQuizSnapshot(new QuizSnapshot(new QuizOptions(), session));
                    layoutRendered = false;
                    setupLayout(quizStart, singlePageQuiz, rootView);
                }, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        hideLoading();
                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        hideLoading();
                    }
                })) {
            showLoading();
        }
    }

    /**
     * Handles the picker result. The data URI of the result is preferred, and photoUri is used
     * when the intent or its data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK) {
            if (intent != null || photoUri != null) {
                final Uri imageUri;
                if (intent == null || intent.getData() == null) {
                    imageUri = photoUri;
                } else {
                    imageUri = intent.getData();
                }
                showLoading();
                // Encoding is deferred to the io scheduler and the upload starts on the main
                // thread; a null result from encodeImageUri only hides the loading indicator.
                subscriptions.add(Observable.defer(() -> Observable.just(encodeImageUri(imageUri)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                                base64 -> {
                                    if (base64 != null) {
                                        uploadProfileImage(base64);
                                    } else {
                                        hideLoading(); // Failed to encode
                                    }
                                },
                                throwable -> hideLoading()));

                // The listener gets the URI at once, before encoding or upload has finished, and
                // whether or not they succeed.
                if(imageListener != null) {
                    imageListener.onImagePicked(imageUri);
                }
                // Clearing the field stops a later result from reusing this file; the running
                // encode holds its own copy of the URI.
                photoUri = null;
            }
        }
    }

    /**
     * Loads the bitmap, corrects its orientation and returns it as base64; any exception is logged
     * at debug level and gives null.
     */
    public String encodeImageUri(Uri imageUri) {
        String encodedImage = null;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageUri);
            bitmap = DimensionUtils.correctImageOrientation(getActivity(),bitmap,imageUri);

            encodedImage = DimensionUtils.encodeBitmapToBase64(bitmap);
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return encodedImage;
    }

    /**
     * Needs a logged-in customer; otherwise the user is told to log in. A non-null response puts
     * the presigned image URL on the cached customer profile, which must be present for get() to
     * succeed.
     */
    private void uploadProfileImage(String base64) {
        if(LoginHelper.getCustomerId().isPresent()) {
            UploadProfileImageRequest request = new UploadProfileImageRequest(base64);
            accountMgmtFacade.uploadProfileImage(request, LoginHelper.getCustomerId().get(), response -> {
                if(response != null) {
                    CustomerProfileModel profile = CalvaFenApplication.getInstance().getCustomerProfile().get();
                    profile.setProfileImage(response.getImagePresignedUrl());
                    Toaster.showToastResource(R.string.profile_image_upload_success);
                }
                hideLoading();
            }, new ApiErrorCallback());
        } else {
            Toaster.showToastResource(R.string.feature_login_must_login_err);
            hideLoading();
        }
    }

    /**
     * The listener may be replaced or set to null at any time; onActivityResult reads it when a
     * pick result arrives.
     */
    public void setImageListener(@Nullable ImagePickListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Shared error handler for the account and loyalty calls in this fragment. A service error
     * shows the server's message and hides loading; a network error only hides loading, with no
     * toast.
     */
    public class ApiErrorCallback extends ApiCallback {
        @Override
        public void onServiceError(ApiResponse response) {
            Toast.makeText(getContext(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onNetworkError(ApiResponse response) {
            hideLoading();
        }
    }
}
