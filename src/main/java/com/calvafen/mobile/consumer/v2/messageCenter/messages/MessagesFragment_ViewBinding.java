/*
 * Fills MessagesFragment's two bound view fields from the inflated layout when ButterKnife.bind
 * runs, and clears them again on unbind.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public class MessagesFragment_ViewBinding implements Unbinder {
  private MessagesFragment target;

  public MessagesFragment_ViewBinding(MessagesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // message names the field.
    target.messagesRV = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'messagesRV'", MessagesList.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", MessageInput.class);
  }

  @Override
  public void unbind() {
    MessagesFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messagesRV = null;
    target.input = null;
  }
}
