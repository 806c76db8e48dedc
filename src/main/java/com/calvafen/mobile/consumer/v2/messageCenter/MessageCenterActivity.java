/*
 * Hosts one MessageCenterFragment and passes it the conversation id, preloaded message list and
 * expiry flag carried as intent extras. onCreate either restores the fragment from the fragment
 * manager or leaves it null, so that onResume builds it from the extras. onNewIntent swaps in the
 * new intent and clears intentHandled, so the next onResume applies the new extras to the existing
 * fragment once. Between onResume and onStop the activity is registered with the application
 * object. Back presses pop a visible fragment's child back stack before the activity itself
 * handles them.
 */
package com.calvafen.mobile.consumer.v2.messageCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.MessageListWrapper;

import java.util.ArrayList;

import dagger.android.AndroidInjection;

/**
 * Hosts a single MessageCenterFragment and routes intent extras to it once per new intent.
 */
public class MessageCenterActivity extends AbstractStyledActivity implements
        MessageCenterFragment.Host {

    private static final String KEY_CONVO_ID = "KEY_CONVO_ID";
    private static final String KEY_MESSAGE_WRAPPER_LIST = "KEY_MESSAGE_WRAPPER_LIST";
    public static final String KEY_ONLY_REFRESH_CONVO = "KEY_ONLY_REFRESH_CONVO";
    public static final String KEY_IS_CHAT_EXPIRED = "KEY_IS_CHAT_EXPIRED";

    private MessageCenterFragment fragment;
    private boolean intentHandled;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // AndroidInjection runs before super.onCreate, so injected members exist before the
        // superclass setup runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // After recreation the fragment manager already holds the fragment, and marking the intent
        // handled stops onResume from replaying the old intent's extras into it.
        if (savedInstanceState != null) {
            fragment = (MessageCenterFragment) getSupportFragmentManager().findFragmentById(R.id.message_center_root);
            intentHandled = true;
        }
        hasActionBarMenu = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent so onResume reads its extras
        setIntent(intent);
        intentHandled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        CalvaFenApplication.getInstance().setMessageCenterActivity(this);

        Intent intent = getIntent();
        //Conversation ID was passed in, we want to open a specific conversation
        String convoId = intent.getStringExtra(KEY_CONVO_ID);
        ArrayList<MessageListWrapper> messageList = intent.getParcelableArrayListExtra(KEY_MESSAGE_WRAPPER_LIST);
        boolean onlyRefreshConvo = intent.getBooleanExtra(KEY_ONLY_REFRESH_CONVO, false);
        boolean isExpiredChat = intent.getBooleanExtra(KEY_IS_CHAT_EXPIRED, false);
        // First resume with no fragment: an id plus a message list opens that conversation with
        // the messages, an id alone opens the conversation, and anything else uses
        // newActivityInstance(false). For example, a refresh intent for "c1" that starts the
        // activity fresh ignores the refresh flag and just opens conversation c1.
        if (fragment == null) {
            if (messageList == null || convoId == null) {
                if(convoId != null) {
                    fragment = MessageCenterFragment.newConversationInstance(convoId, isExpiredChat);
                } else {
                    fragment = MessageCenterFragment.newActivityInstance(false);
                }
            } else {
                fragment = MessageCenterFragment.newInstanceWithMessages(convoId, messageList, isExpiredChat);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_center_root, fragment)
                    .commit();
        } else if (!intentHandled) {
            if (convoId != null && onlyRefreshConvo) {
                fragment.refreshIfCurrent(convoId);
            } else if (convoId != null) {
                fragment.showConversation(convoId, isExpiredChat, false);
            } else {
                //Showing Conversation Overview
                fragment.showConversationOverview();
            }
        }
        // Set on every resume, so coming back from the background does not reapply the same
        // extras.
        intentHandled = true;
    }

    @Override
    public void onBackPressed() {
        // The first visible fragment whose child manager has back stack entries consumes the
        // press; the activity handles it only when none do.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag.isVisible()) {
                FragmentManager childFm = frag.getChildFragmentManager();
                if (childFm.getBackStackEntryCount() > 0) {
                    childFm.popBackStack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the reference registered in onResume, so the application does not hold the
        // activity past stop.
        CalvaFenApplication.getInstance().setMessageCenterActivity(null);
    }

    @Override
    public String getConversationId() {
        return null;
    }

    public boolean refreshConversation(String convoId) {
        // False while no fragment exists yet; otherwise whatever refreshIfCurrent reports.
        return fragment != null && fragment.refreshIfCurrent(convoId);
    }

    /**
     * A null convoId or null list sends onResume down the branches that need fewer extras.
     */
    public static Intent createIntent(
            Context context,
            String convoId,
            ArrayList<MessageListWrapper> selectedMessageWrapper,
            boolean isChatExpired) {
        return new Intent(context, MessageCenterActivity.class)
                .putExtra(KEY_CONVO_ID, convoId)
                .putParcelableArrayListExtra(KEY_MESSAGE_WRAPPER_LIST, selectedMessageWrapper)
                .putExtra(KEY_IS_CHAT_EXPIRED, isChatExpired);
    }

    /**
     * Carries no message list, and the refresh flag is only read when a fragment already exists.
     */
    public static Intent createRefreshIntent(Context context, String convoId, boolean onlyRefreshConvo) {
        return new Intent(context, MessageCenterActivity.class)
                .putExtra(KEY_CONVO_ID, convoId)
                .putExtra(KEY_ONLY_REFRESH_CONVO, onlyRefreshConvo);
    }
}
