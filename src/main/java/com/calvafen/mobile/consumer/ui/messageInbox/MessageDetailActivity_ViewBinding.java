package com.calvafen.mobile.consumer.ui.messageInbox;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.views.NetworkImageView;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  private MessageDetailActivity target;

  public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'imageView'", NetworkImageView.class);
    target.gifView = Utils.findRequiredViewAsType(source, R.id.message_gif, "field 'gifView'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.message_video, "field 'videoView'", VideoView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'titleView'", TextView.class);
    target.subTitleView = Utils.findRequiredViewAsType(source, R.id.message_subtitle, "field 'subTitleView'", TextView.class);
    target.messageBodyView = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBodyView'", TextView.class);
    target.deeplinkButton = Utils.findRequiredViewAsType(source, R.id.deeplink_button, "field 'deeplinkButton'", Button.class);
  }

  @Override
  public void unbind() {
    MessageDetailActivity target = this.target;
    // Unbinding is allowed once. A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding on to its views.
    target.imageView = null;
    target.gifView = null;
    target.videoView = null;
    target.titleView = null;
    target.subTitleView = null;
    target.messageBodyView = null;
    target.deeplinkButton = null;
  }
}
