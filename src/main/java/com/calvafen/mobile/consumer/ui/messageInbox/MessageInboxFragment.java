package com.calvafen.mobile.consumer.ui.messageInbox;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the inbox messages, fetches them from the server again on every resume, and opens
 * MessageDetailActivity when a row is tapped.
 */
public class MessageInboxFragment extends AbstractBaseFragment {
    @Inject
    MessageInboxManager messageInboxFacade;

    private static final AppLogger logger = new AppLogger(MessageInboxFragment.class);

    @BindView(R.id.messageRecyclerView)
    RecyclerView messageRecyclerView;

    @BindView(R.id.no_message_title)
    TextView noMessageTitle;

    @BindView(R.id.no_message_subtitle)
    TextView noMessageSubtitle;

    /**
     * The adapter reads this list directly. It is only cleared and refilled in place, never
     * reassigned.
     */
    private final List<NotificationModel> messages = new ArrayList<>();

    private RecyclerView.Adapter adapter;

    public MessageInboxFragment() {}

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that messageInboxFacade is set before any later
        // lifecycle step uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_message_inbox, container, false);
        ButterKnife.bind(this, view);
        // Makes the views match messages, which is empty the first time, so the no-message texts
        // show until data arrives.
        updateEmptyState();
        showLoading();

        // Add layout manager to RecyclerView
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MessageInboxAdapter();
        // Attach the adapter to the recyclerview to populate items
        messageRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //make service call to refresh messages
        messageInboxFacade.fetchInbox(true, allNotificationModel -> {
            hideLoading();
            messages.clear();
            messages.addAll(allNotificationModel.getMessages());
            adapter.notifyDataSetChanged();
            updateEmptyState();

            // The activity may be destroyed or of another type by the time the response arrives.
            // Badges are refreshed only for a live MainActivity.
            if (getActivity() != null && !getActivity().isDestroyed() && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).refreshTabBadges();
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse errorResponse) {
                super.onServiceError(errorResponse);
                hideLoading();
            }

            @Override
            public void onNetworkError(ApiResponse errorResponse) {
                super.onNetworkError(errorResponse);
                // Only network errors show a toast. Service errors just hide the loading
                // indicator.
                Toast.makeText(getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });

        // Runs right away, before the fetch returns, so it reflects whatever the list held from
        // the last load.
        updateEmptyState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending inbox calls are cancelled on pause, and the next onResume starts a new fetch.
        messageInboxFacade.cancelAll();
    }


    /**
     * Shows either the list or the two no-message texts, never both.
     */
    private void updateEmptyState() {
        if (messages.isEmpty()) {
            messageRecyclerView.setVisibility(View.GONE);
            noMessageSubtitle.setVisibility(View.VISIBLE);
            noMessageTitle.setVisibility(View.VISIBLE);
        } else {
            messageRecyclerView.setVisibility(View.VISIBLE);
            noMessageSubtitle.setVisibility(View.GONE);
            noMessageTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the bound model so that a tap knows which message to open.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.message_title)
        TextView messageTitle;

        @BindView(R.id.message_subtitle)
        TextView messageSubtitle;

        @BindView(R.id.message_icon)
        NetworkImageView messageIcon;

        private NotificationModel notification;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bind(NotificationModel notification) {
            this.notification = notification;
            messageTitle.setText(notification.getTitle());
            // An empty subtitle falls back to the message body.
            String subtitleText = notification.getSubTitle().isEmpty() ? notification.getMessage() : notification.getSubTitle();
            messageSubtitle.setText(subtitleText);
            if (notification.getAttachmentUrl().isEmpty()) {
                // INVISIBLE keeps the icon's space, so rows without an image stay aligned.
                messageIcon.setVisibility(View.INVISIBLE);
            } else {
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setImageUrl(notification.getAttachmentUrl(), ApiClient.getImageLoader());
                messageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Both branches set the typeface because recycled rows would otherwise keep the
            // previous row's style.
            if (notification.isUnread()) {
                messageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                messageSubtitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                messageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                messageSubtitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        /**
         * An unread message is marked read before the detail screen opens. The update is not
         * awaited.
         */
        @OnClick(R.id.mainView)
        public void mainViewOnClick(){
            if (notification.isUnread()) {
                messageInboxFacade.updateStatus(notification.getNotificationId(), NotificationModel.MessageStatus.READ);
            }
            startActivity(MessageDetailActivity.createIntent(getActivity(), notification));

        }
    }


    /**
     * Builds rows from message_inbox_row and binds them from messages by position.
     */
    class MessageInboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }
        public MessageInboxFragment.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_inbox_row, parent, false);
            // Return a new holder instance
            return new MessageInboxFragment.ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Populate the data into the template view using the data object
            if(holder instanceof MessageInboxFragment.ViewHolder) {
                ((MessageInboxFragment.ViewHolder)holder).bind(messages.get(position));
            }

        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    @Override
    protected AppLogger getLogger() {
        return logger;
    }
}
