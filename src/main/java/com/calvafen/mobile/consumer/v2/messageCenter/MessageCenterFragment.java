/*
 * Runs a message center screen that holds one child fragment in a root container: either a list of
 * past conversations or the messages of a single conversation. The fragment owns the shared data
 * that both children read through host callbacks: the conversation list, the fetched message pages
 * and a flat list of every message. It loads, polls and posts through the injected conversation
 * manager, and each response updates these lists before the shown child is refreshed. Its start-up
 * state comes from factory arguments, the activity's Host interface or saved state. Each resume
 * reloads the overview, and each pause cancels pending requests.
 */
package com.calvafen.mobile.consumer.v2.messageCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.deeplink.QuizDeepLink;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.ConversationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.MessagesFragment;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.ChatMessage;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.MessageListWrapper;
import com.calvafen.mobile.consumer.v2.messageCenter.overview.ConversationOverviewFragment;
import com.calvafen.mobile.consumer.v2.messageCenter.overview.models.ConversationOverviewWrapper;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class MessageCenterFragment extends AbstractBaseFragment implements
        MessagesFragment.MessagesHost, ConversationOverviewFragment.Host {
    private final AppLogger logger = new AppLogger(MessageCenterFragment.class.getSimpleName());
    /**
     * The messages argument key has the same value as the literal key used when saving state, so
     * arguments and restored state store message pages under one name.
     */
    private static String newActivityArgKey = "ARG_KEY_MESSAGE_DETAIL_NEW_ACTIVITY";
    private static String messagesOverviewKey = "MESSAGES_OVERVIEW_KEY";
    private static String convoIdArgKey = "ARG_KEY_CONVO_ID";
    private static String chatExpiredArgKey = "ARG_KEY_CHAT_EXPIRED";
    private static String currentFragmentKey = "CURRENT_FRAGMENT_KEY";
    /**
     * Package-visible so that both Dagger and the static member injector can assign it; it is set
     * in onAttach before any other method runs.
     */
    @Inject
    ConversationManager conversationFacade;

    /**
     * After a network load this holds exactly one wrapper, since the listener clears it first, but
     * a restore can put several back; conversations is the flattened content of all of them and is
     * handed out live to the overview child.
     */
    private final ArrayList<ConversationOverviewWrapper> overviewWrappers = new ArrayList<>();
    private final List<ConversationResponse> conversations = new ArrayList<>();
    /**
     * Each wrapper is one fetched page of a conversation, and messages is their concatenation in
     * fetch order; its last element is the cursor for polling, and sent messages are appended to
     * the last wrapper.
     */
    private final ArrayList<MessageListWrapper> messageLists = new ArrayList<>();
    private final ArrayList<ChatMessage> messages = new ArrayList<>(); // all msgs
    /**
     * When true, opening a conversation starts a new MessageCenterActivity with the fetched pages
     * instead of swapping the child fragment here.
     */
    private boolean newActivity = false;
    private Host host;
    private String conversationId;
    private boolean chatExpired = false;
    /**
     * Set by replaceFragment at once, so it may point at a child whose transaction has not yet
     * executed; polled and sent messages reach the screen only when it is a MessagesFragment.
     */
    private Fragment currentFragment;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so the conversation manager is present before any
        // base-class attach work.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Attaching to a context that does not implement Host fails fast with
        // IllegalStateException.
        if (context instanceof Host) {
            host = (Host) context;
        } else {
            throw new IllegalStateException("host must implement interface host");
        }

        // Only inside MessageCenterActivity, and only when the chat style shows avatars, does a
        // missing session send the user to sign-in and close this activity.
        if (!SessionCache.hasValidSession() && getStyle().isShowAvatar() && (getActivity() instanceof MessageCenterActivity)) {
            // a signed-in user is required here
            Toaster.showToastResource(R.string.ui_login_must_login_err);
            Intent intent = MerchantSignInActivity.createIntent(getContext(), false, true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.fragment_message_center, container, false);
        ButterKnife.bind(this, result);

        // Every argument is optional: the three factories each set only some keys, and the rest
        // fall back to false or null here.
        if (getArguments() != null) {
            newActivity = getArguments().getBoolean(newActivityArgKey, false);
            final ArrayList<MessageListWrapper> msgPairs =
                    getArguments().getParcelableArrayList(messagesOverviewKey);
            // Preloaded pages are copied, and their messages are appended in page order to build
            // the flat message list.
            if (msgPairs != null) {
                messageLists.clear();
                messageLists.addAll(msgPairs);
                for (MessageListWrapper messageListWrapper : messageLists) {
                    messages.addAll(messageListWrapper.getMessages());
                }
            }

            conversationId = getArguments().getString(convoIdArgKey, null);
            chatExpired = getArguments().getBoolean(chatExpiredArgKey, false);
        }

        // A missing or null id argument falls back to the host activity's id, which may itself be
        // null and lead to the overview.
        if (conversationId == null) {
            conversationId = this.host.getConversationId();
        }

        // Saved state overrides arguments: the saved id replaces the current one even when it is
        // null, while chatExpired keeps its argument value.
        if (savedInstanceState != null) {
            ArrayList<ConversationOverviewWrapper> savedConvos = savedInstanceState.getParcelableArrayList("CONVO_OVERVIEW_KEY");
            conversationId = savedInstanceState.getString("CONVO_ID_KEY");
            currentFragment = getChildFragmentManager().getFragment(savedInstanceState, currentFragmentKey);

            // Empty or absent saved lists leave the lists built from arguments untouched.
            if (savedConvos != null && savedConvos.size() > 0) {
                overviewWrappers.clear();
                overviewWrappers.addAll(savedConvos);
                conversations.clear();
                for (ConversationOverviewWrapper conversation : overviewWrappers) {
                    conversations.addAll(conversation.getConversations());
                }
            }

            ArrayList<MessageListWrapper> savedMsgs = savedInstanceState.getParcelableArrayList("MESSAGES_OVERVIEW_KEY");
            if (savedMsgs != null && !savedMsgs.isEmpty()) {
                messageLists.clear();
                messageLists.addAll(savedMsgs);
                messages.clear();
                for (MessageListWrapper messageListWrapper : messageLists) {
                    messages.addAll(messageListWrapper.getMessages());
                }
            }

            // Restore chooses in order: the saved child fragment, then a reload of the saved
            // conversation, then a fresh overview; for example, a saved id "c1" with no saved
            // child shows the loading message and calls showConversation("c1", chatExpired,
            // false).
            if (currentFragment != null) {
                replaceFragment(currentFragment, true);
            } else if (conversationId != null) {
                showMessage(R.string.style_overview_loading);
                showConversation(conversationId, chatExpired, false);
            } else {
                replaceFragment(new ConversationOverviewFragment(), false);
            }
        } else if (!messageLists.isEmpty()) {
            replaceFragment(MessagesFragment.newInstance(chatExpired), false);
        } else if (conversationId != null) {
            showMessage(R.string.style_overview_loading);
            showConversation(conversationId, chatExpired, false);
        } else {
            showMessage(R.string.style_overview_loading);
            replaceFragment(new ConversationOverviewFragment(), false);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No loading message here; the response only refreshes the overview child if that child is
        // what is on screen.
        loadOverview(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lists and the id are stored so onCreateView can rebuild without a request, and the shown
        // child is stored by the fragment manager's reference so it can be looked up again on
        // restore.
        outState.putParcelableArrayList("CONVO_OVERVIEW_KEY", overviewWrappers);
        outState.putParcelableArrayList("MESSAGES_OVERVIEW_KEY", messageLists);
        outState.putString("CONVO_ID_KEY", conversationId);

        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.message_center_root);
        if (curFragment != null) {
            getChildFragmentManager().putFragment(outState, currentFragmentKey, curFragment);
        }
    }

    @Override
    protected AppLogger getLogger() {
        return logger;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending manager requests are cancelled on every pause; the overview is requested again
        // in onResume.
        conversationFacade.cancelRequests();
    }

    /**
     * Swaps the child in the single root container; the back-stack flag decides whether Back
     * returns to the previous child or leaves the screen.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.message_center_root, fragment);

        if (addToBackStack)
            transaction.addToBackStack(null);

        transaction.commit();
        // Recorded right after commit because commit only schedules the transaction, so
        // findFragmentById can still return the old child for a moment.
        currentFragment = fragment;
    }

    private void refreshOverview() {
        // Only an overview child that is actually displayed is told to refresh; it then pulls the
        // new data through getConversations.
        Fragment curFrag = getChildFragmentManager().findFragmentById(R.id.message_center_root);
        if (curFrag instanceof ConversationOverviewFragment) {
            ((ConversationOverviewFragment) curFrag).refresh();
        }
    }

    private void loadOverview(boolean showLoading) {
        if (showLoading) {
            showMessage(R.string.style_overview_loading);
        }

        // The wrapper's conversations replace the list wholesale, and only this wrapper is kept
        // for saved state.
        Response.Listener listener = (Response.Listener<ConversationOverviewWrapper>) wrapper -> {
            conversations.clear();
            conversations.addAll(wrapper.getConversations());
            overviewWrappers.clear();
            overviewWrappers.add(wrapper);

            // The response can arrive after the fragment is detached, so the child is touched only
            // while attached, but loading is hidden either way.
            if (getActivity() != null && isAdded()) {
                refreshOverview();
            }
            hideLoading();
        };

        // The manager returns false when the request could not be started; both error callbacks
        // end in the same toast and hidden loading.
        boolean success = conversationFacade.loadConversations(listener, new ApiCallback() {

            @Override
            public void onServiceError(ApiResponse response) {
                onRequestFailed(MessageCenterFragment.this);
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                onRequestFailed(MessageCenterFragment.this);
            }
        });

        if (!success) {
            showChatError();
        }
    }

    /**
     * Static helper so the anonymous callbacks all route failures to one place on the given
     * fragment.
     */
    static void onRequestFailed(MessageCenterFragment fragment) {
        fragment.showChatError();
    }

    /**
     * Shows the generic chat error toast and clears the loading message; every failed start and
     * request ends here.
     */
    private void showChatError() {
        Toast.makeText(this.getContext(), R.string.style_overview_chat_error, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public List<ConversationResponse> getConversations() {
        // Returns the live list, not a copy, so the overview sees later loads after refresh.
        return conversations;
    }

    @Override
    public void openConversation(final String convoId, final String title, final boolean expired,
                                 boolean shouldLog) {
        // only log if specified
        if (shouldLog) {
            Map<Object, Object> contextData = new HashMap<>();
            String category;
            // The analytics category carries the title when there is one; for example, title
            // "Denim" gives "STYLE_CHAT > PAST_CHAT - Denim", and null gives "STYLE_CHAT >
            // PAST_CHAT".
            if (title == null) {
                category = "STYLE_CHAT > PAST_CHAT";
            } else {
                category = "STYLE_CHAT > PAST_CHAT - " + title;
            }
            contextData.put(AnalyticsParam.PAGE_CATEGORY_VALUE,
                    category);
            getEventTracker().trackEventWithParams(new TrackingEvent(category,
                    EventType.NAVIGATION, AnalyticsEvent.PAST_CHAT_OPENED, null,
                    0), contextData);
        }

        // The id is set before the request so later sends and polls target this conversation even
        // while it is loading.
        this.conversationId = convoId;
        showMessage(R.string.style_message_loading);

        // grab all messages for this thread
        Response.Listener listener = new Response.Listener<MessageListWrapper>() {
            @Override
            public void onResponse(MessageListWrapper response) {
                handleResponse(response);
            }

            // The response replaces all pages with this single one and rebuilds the flat list from
            // it, dropping messages of any previously shown conversation.
            public void handleResponse(MessageListWrapper response) {
                hideLoading();
                messageLists.clear();
                messageLists.add(response);

                messages.clear();
                messages.addAll(messageLists.get(0).getMessages());
                if (newActivity) {
                    getActivity().startActivity(MessageCenterActivity.createIntent(getContext(), convoId, messageLists, expired));
                } else {
                    // The messages child goes on the back stack only when a child already exists,
                    // so Back from a conversation opened from the overview returns to the
                    // overview.
                    replaceFragment(MessagesFragment.newInstance(expired), getChildFragmentManager().getFragments().size() > 0);
                }
            }
        };

        // hides the loading state and reports the failure for both service and network errors
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                hideLoading();
                onRequestFailed(MessageCenterFragment.this);
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                hideLoading();
                onRequestFailed(MessageCenterFragment.this);
            }
        };

        // A null since-time is passed here, unlike polling, which passes the creation time of the
        // last known message.
        boolean success = conversationFacade.loadMessages(convoId, null, listener, callback);

        if (!success) {
            showChatError();
        }
    }

    @Override
    public void startNewRequest() {
        // open the style request quiz
        getEventTracker().trackEvent(new TrackingEvent("STYLE_CHAT > NEW_STYLE_REQUEST",
                EventType.NAVIGATION, AnalyticsEvent.STYLE_REQUEST_BUTTON_SELECTED, null,
                0));

        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        if (config != null && !config.getMiniQuizLayoutId().isEmpty()) {
            // The link uses the app package as scheme and the configured layout id as a query
            // value, and QuizDeepLink turns it into the intent to start.
            String quizUri = AppConfig.getAppPackage() + "://quiz/singlepage?layout="
                    + config.getMiniQuizLayoutId()
                    + "&p=m&n=0&t=0&ae=event693&qname=Style Request";
            Uri uri = Uri.parse(quizUri);

            QuizDeepLink quiz = new QuizDeepLink(uri);

            Intent intent = quiz.createIntent(this.getContext());
            this.startActivity(intent);
        }
    }

    @Override
    public MessageStyles getStyle() {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        return config != null ? config.getChatLayout() : new MessageStyles();
    }

    public void pollRecentMessages() {
        com.crashlytics.android.Crashlytics.log("calling pollRecentMessages");

        // grab the timestamp from the last msg that we fetched
        ChatMessage last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        Long createdOn = last != null ? last.getCreatedOn() : null;

        Response.Listener listener = new Response.Listener<MessageListWrapper>() {
            @Override
            public void onResponse(MessageListWrapper response) {
                handleNewMessages(response);
            }

            // De-duplicates at two levels: a response equal to a known page adds nothing;
            // otherwise the page is kept and each of its messages is compared by equals against
            // every known message. For example, known A, B and a new page A, B, C yields only C.
            public void handleNewMessages(MessageListWrapper response) {
                // a response equal to a known wrapper holds nothing new
                boolean isNewList = true;

                for (MessageListWrapper existingWrapper : messageLists) {
                    if (existingWrapper.equals(response)) {
                        isNewList = false;
                        break;
                    }
                }

                List<ChatMessage> newMessages = new ArrayList<>();

                // new messages are included, that means the app fetched more recent messages
                if (isNewList) {
                    // keep the response as a new wrapper and collect the messages not seen yet
                    messageLists.add(response);
                    List<MessageResponse> fetchedMessages = response.getMessages();
                    for (ChatMessage msg : fetchedMessages) {
                        boolean exists = false;

                        for (ChatMessage existingMsg : messages) {
                            if (msg.equals(existingMsg)) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists)
                            newMessages.add(msg);
                    }
                }

                // only pass on messages that were not known before
                if (newMessages.size() != 0) {
                    // The flat list is extended even when the messages child is not shown, so a
                    // later view sees the new messages.
                    messages.addAll(newMessages);
                    if (currentFragment instanceof MessagesFragment) {
                        ((MessagesFragment) currentFragment).addMessages(newMessages);
                    }
                }
            }
        };

        ApiCallback callback = new ApiCallback() {
        };

        // Polls whatever conversation is current at call time, using the cursor taken before the
        // request.
        boolean requestSent = conversationFacade.loadMessages(conversationId, createdOn, listener, callback);
        if (!requestSent) {
            // the request could not be started
            showChatError();
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(final String body) {

        Response.Listener<MessageResponse> listener = response -> {
            // add the message into the list if it's been posted
            if (currentFragment instanceof MessagesFragment) {
                response.setSender(true);
                // add messages into message wrapper
                messageLists.get(messageLists.size() - 1).getMessages().add(response);
                messages.add(response);
                ((MessagesFragment) currentFragment).addMessage(response);
            }
        };

        // Failures after the request starts use a message-specific toast, while a request that
        // cannot start uses the generic chat error.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onNetworkError(ApiResponse response) {
                hideLoading();
                Toaster.showToastResource(R.string.style_message_chat_error);
            }

            @Override
            public void onServiceError(ApiResponse response) {
                hideLoading();
                Toaster.showToastResource(R.string.style_message_chat_error);
            }
        };

        boolean requestSent = conversationFacade
                .addMessage(conversationId, body, listener, callback);

        if (!requestSent) {
            showChatError();
        }
    }

    /**
     * A null id is ignored; an id already on screen is polled instead of reloaded, and any other
     * id is opened.
     */
    public void showConversation(String conversationId, boolean expired, boolean shouldLog) {
        if (conversationId != null && !refreshIfCurrent(conversationId)) {
            this.conversationId = conversationId;
            openConversation(conversationId, null, expired, shouldLog);
        }
    }

    /**
     * Returns true and polls only when the displayed child is the messages view and the id matches
     * the current conversation; for example, current "c1" shown and a request for "c1" polls,
     * while "c2" returns false.
     */
    public boolean refreshIfCurrent(String conversationId) {
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.message_center_root);
        if (conversationId != null && shown != null && shown instanceof MessagesFragment
                && conversationId.equals(this.conversationId)) {
            pollRecentMessages();
            return true;
        }

        return false;
    }

    /**
     * Both branches reload the list with the loading message, but only a switch from another child
     * pushes a new overview onto the back stack.
     */
    public void showConversationOverview() {
        if (currentFragment instanceof ConversationOverviewFragment) {
            // We are already showing the overview, refresh.
            loadOverview(true);
        } else {
            loadOverview(true);
            replaceFragment(new ConversationOverviewFragment(), true);
        }
    }

    /**
     * Opens straight to one conversation; the expired flag passes on to the messages child.
     */
    public static MessageCenterFragment newConversationInstance(String conversationId, boolean expired) {
        Bundle args = new Bundle();
        args.putString(convoIdArgKey, conversationId);
        args.putBoolean(chatExpiredArgKey, expired);
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the new-activity flag, so the id comes from the host and opening a conversation
     * launches a new activity.
     */
    public static MessageCenterFragment newActivityInstance(boolean startedFromNewActivity) {
        Bundle args = new Bundle();
        args.putBoolean(newActivityArgKey, startedFromNewActivity);
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preloaded pages let onCreateView show the messages child without a network request.
     */
    public static MessageCenterFragment newInstanceWithMessages(String conversationId, ArrayList<MessageListWrapper> messageLists, boolean expired) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(messagesOverviewKey, messageLists);
        args.putString(convoIdArgKey, conversationId);
        args.putBoolean(chatExpiredArgKey, expired);
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the attaching activity to supply a conversation id when none is given in the
     * arguments.
     */
    public interface Host {
        String getConversationId();
    }
}
