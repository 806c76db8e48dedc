package com.calvafen.mobile.consumer.ui.messageInbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * Hosts MessageInboxFragment in the layout's messageinbox_fragment container.
 */
public class MessageInboxActivity extends AbstractStyledActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_message_inbox);

        // replace, unlike add, swaps out any fragment already in the container, so a re-run of
        // onCreate does not stack a second list on top.
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.messageinbox_fragment, new MessageInboxFragment())
                .commit();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageInboxActivity.class);
    }

    @Override
    protected String getScreenName() {
        return "MESSAGE_INBOX";
    }
}
