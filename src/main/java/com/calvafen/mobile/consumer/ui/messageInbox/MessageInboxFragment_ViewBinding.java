package com.calvafen.mobile.consumer.ui.messageInbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

/**
 * Fills the fragment's list and empty-state fields from the given root view. A missing id or a
 * different view type makes the lookup fail.
 */
public class MessageInboxFragment_ViewBinding implements Unbinder {
  private MessageInboxFragment target;

  public MessageInboxFragment_ViewBinding(MessageInboxFragment target, View source) {
    this.target = target;

    target.messageRecyclerView = Utils.findRequiredViewAsType(source, R.id.messageRecyclerView, "field 'messageRecyclerView'", RecyclerView.class);
    target.noMessageTitle = Utils.findRequiredViewAsType(source, R.id.no_message_title, "field 'noMessageTitle'", TextView.class);
    target.noMessageSubtitle = Utils.findRequiredViewAsType(source, R.id.no_message_subtitle, "field 'noMessageSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageInboxFragment target = this.target;
    // Unbinding is allowed once. A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageRecyclerView = null;
    target.noMessageTitle = null;
    target.noMessageSubtitle = null;
  }
}
