package com.calvafen.mobile.consumer.ui.messageInbox;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.DeepLinkClickListener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Shows one inbox message, which arrives as Gson JSON in the launching Intent. The attachment is
 * shown as an image, a GIF or a muted looping video, chosen by the URL's file extension.
 */
public class MessageDetailActivity extends AbstractStyledActivity {

    @Inject
    MessageInboxManager messageInboxFacade;


    @BindView(R.id.message_image)
    NetworkImageView imageView;

    @BindView(R.id.message_gif)
    ImageView gifView;

    @BindView(R.id.message_video)
    VideoView videoView;

    @BindView(R.id.message_title)
    TextView titleView;

    @BindView(R.id.message_subtitle)
    TextView subTitleView;

    @BindView(R.id.message_body)
    TextView messageBodyView;

    @BindView(R.id.deeplink_button)
    Button deeplinkButton;

    private NotificationModel notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that messageInboxFacade is already set for
        // anything the base class does during creation.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_message_detail);
        // Binding must follow setContentView because it looks the views up in the inflated layout,
        // and showNotification relies on them.
        ButterKnife.bind(this);

        // The extra is written by createIntent. The model is rebuilt from its JSON, so the Intent
        // only carries a String.
        String gsonString = getIntent().getStringExtra(NOTIFICATION_MODEL_KEY);
        notification = new Gson().fromJson(gsonString, NotificationModel.class);
        showNotification();
    }

    @Override
    protected String getScreenName() {
        return "MESSAGE_DETAIL";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending inbox calls are cancelled whenever this screen pauses.
        messageInboxFacade.cancelAll();
    }

    /**
     * The extension test is case-insensitive, so "PROMO.GIF" counts as a GIF. ".gif" uses gifView,
     * ".mp4" uses videoView, and anything else, including an empty URL, uses imageView. The other
     * two views are hidden.
     */
    public void showNotification() {
        final String url = notification.getAttachmentUrl().toLowerCase();
        if (url.endsWith(".gif")) {
            // INVISIBLE rather than GONE, so the image view still takes its layout space.
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.GONE);
            // The check runs on the URL as given, not the lowercased copy. An invalid URL hides
            // the GIF view and loads nothing.
            if (URLUtil.isValidUrl(notification.getAttachmentUrl())) {
                // SOURCE caches the original downloaded file on disk rather than resized copies.
                Glide.with(this).load(notification.getAttachmentUrl()).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(gifView);
            } else {
                gifView.setVisibility(View.GONE);
            }
        } else if (url.endsWith(".mp4")) {
            imageView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.GONE);
            // If the URI cannot be parsed or set, the video view is hidden. The prepared listener
            // is still attached below.
            try {
                Uri uri = Uri.parse(notification.getAttachmentUrl());
                videoView.setVideoURI(uri);
            } catch(Exception e) {
                videoView.setVisibility(View.GONE);
            }
            videoView.requestFocus();

            // Playback starts only once the player is prepared. The clip is muted and loops.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    mp.setVolume(0.0f,0.0f);
                    mp.setLooping(true);
                }
            });
        } else {
            gifView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            imageView.setImageUrl(notification.getAttachmentUrl(), ApiClient.getImageLoader());
        }

        titleView.setText(notification.getTitle());
        // An empty subtitle hides its view instead of leaving a blank line.
        if(notification.getSubTitle().isEmpty()) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setText(notification.getSubTitle());
        }

        messageBodyView.setText(notification.getMessage());

        // The button appears only when there is a deep link. With an empty label it keeps the
        // layout's default text.
        if (!notification.getDeeplinkString().isEmpty()) {
            deeplinkButton.setVisibility(View.VISIBLE);
            if(!notification.getDeeplinkLabel().isEmpty()) {
                deeplinkButton.setText(notification.getDeeplinkLabel());
            }
            deeplinkButton.setOnClickListener(new DeepLinkClickListener(this, notification.getDeepLink(), ""));
        } else {
            deeplinkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with onCreate: the model is serialised to JSON under NOTIFICATION_MODEL_KEY.
     */
    public static Intent createIntent(Context context, NotificationModel model) {
        return new Intent(context, MessageDetailActivity.class).putExtra(NOTIFICATION_MODEL_KEY, new Gson().toJson(model));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.message_detail, menu);

        // Marking a message unread closes the screen at once, without waiting for the update to
        // finish.
        menu.findItem(R.id.action_unread).setOnMenuItemClickListener(item -> {
            messageInboxFacade.updateStatus(notification.getNotificationId(), NotificationModel.MessageStatus.UNREAD);
            finish();
            return true;
        });

        // The screen closes only after a successful delete. On a service or network error the
        // progress indicator is hidden and the screen stays open.
        menu.findItem(R.id.action_delete).setOnMenuItemClickListener(item -> {
            showProgressFromResource(R.string.delete_message_inbox);
            messageInboxFacade.deleteNotification(notification.getNotificationId(), messageUpdateResponse -> {
                finish();
                hideProgress();
            }, new ApiCallback() {
                @Override
                public void onServiceError(ApiResponse errorResponse) {
                    super.onServiceError(errorResponse);
                    hideProgress();
                }

                @Override
                public void onNetworkError(ApiResponse errorResponse) {
                    super.onNetworkError(errorResponse);
                    hideProgress();
                }
            });
            return true;
        });
        return true;
    }

    /**
     * Key for notification json String used in intent
     */
    private static final String NOTIFICATION_MODEL_KEY = "NOTIFICATION_MODEL_KEY";
}
