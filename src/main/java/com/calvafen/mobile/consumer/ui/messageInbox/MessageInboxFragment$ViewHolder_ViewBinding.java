package com.calvafen.mobile.consumer.ui.messageInbox;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.views.NetworkImageView;

/**
 * Binds the row's three views and routes a click on the row root to mainViewOnClick.
 */
public class MessageInboxFragment$ViewHolder_ViewBinding implements Unbinder {
  private MessageInboxFragment.ViewHolder target;

  private View mainView;

  public MessageInboxFragment$ViewHolder_ViewBinding(final MessageInboxFragment.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.messageTitle = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'messageTitle'", TextView.class);
    target.messageSubtitle = Utils.findRequiredViewAsType(source, R.id.message_subtitle, "field 'messageSubtitle'", TextView.class);
    target.messageIcon = Utils.findRequiredViewAsType(source, R.id.message_icon, "field 'messageIcon'", NetworkImageView.class);
    // The click target is the row root itself, so the listener goes on source directly instead of
    // a child lookup.
    view = source;
    mainView = view;
    // The debouncing listener ignores a second click that comes before the first has finished, so
    // a quick double tap opens the detail screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mainViewOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageInboxFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTitle = null;
    target.messageSubtitle = null;
    target.messageIcon = null;

    // Removing the listener drops the row view's reference to the holder.
    mainView.setOnClickListener(null);
    mainView = null;
  }
}
