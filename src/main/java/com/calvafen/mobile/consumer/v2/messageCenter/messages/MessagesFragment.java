/*
 * Shows one chat conversation using ChatKit. Messages come from the host when the view is created,
 * and later through addMessages or addMessage. Typed text goes back to the host through onSubmit.
 * Tapping a message either follows its deep link or opens its attached product bundle. The host is
 * found in onAttach, from the activity or else the parent fragment, and it also supplies the
 * MessageStyles values that colour the background, send button and bubbles. onAttach must run
 * before onCreateView, because view setup reads both host and style. The expired flag is read in
 * onCreateView and applied in onViewCreated to lock the input.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.AttachmentItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageStyles;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.ChatMessage;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.viewholder.AttachmentViewHolder;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.viewholder.IncomingTextViewHolder;
import com.calvafen.mobile.consumer.v2.messageCenter.overview.ConversationOverviewFragment;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessagesFragment extends AbstractBaseFragment implements
        MessageInput.InputListener,
        com.stfalcon.chatkit.messages.MessagesListAdapter.OnLoadMoreListener,
        com.stfalcon.chatkit.utils.DateFormatter.Formatter
{
    private AppLogger logger = new AppLogger(MessagesFragment.class);
    /**
     * Nothing posts to this handler here, but any pending callbacks are dropped in onPause so none
     * run while the fragment is paused.
     */
    private Handler handler = new Handler();

    /**
     * Created in onCreateView, so addMessages and addMessage must only be called once the view
     * exists.
     */
    private com.stfalcon.chatkit.messages.MessagesListAdapter<ChatMessage> messagesAdapter;
    private MessagesHost host;

    private boolean expired;

    @BindView(R.id.messagesList)
    MessagesList messagesRV;
    @BindView(R.id.input)
    MessageInput input;

    private MessageStyles style;

    /**
     * Use this factory so onCreateView finds IS_EXPIRED_ARG; a fragment created without arguments
     * would get null from getArguments() there.
     */
    public static MessagesFragment newInstance(boolean expired)
    {
        Bundle args = new Bundle();
        MessagesFragment fragment = new MessagesFragment();
        args.putBoolean("IS_EXPIRED_ARG", expired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AppLogger getLogger()
    {
        return logger;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity is checked first and the parent fragment second; if neither matches,
        // attaching throws, so the fragment never runs without a host.
        if (context instanceof ConversationOverviewFragment.Host)
        {
            host = (MessagesHost) context;
        }
        else if (getParentFragment() instanceof ConversationOverviewFragment.Host)
        {
            host = (MessagesHost) getParentFragment();
        }
        else
        {
            throw new RuntimeException("Context must implement host");
        }

        // Cached here because onCreateView and every later bind read colours from it.
        style = host.getStyle();

        // Every attach records a chat launch page view plus a navigation event carrying the same
        // page category value.
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackPage("STYLE_CHAT > LAUNCH");
        Map<Object, Object> adobeParamsMap = new HashMap<>();
        adobeParamsMap.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "STYLE_CHAT > LAUNCH");
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                new TrackingEvent("STYLE_CHAT > LAUNCH",
                        EventType.NAVIGATION,
                        AnalyticsEvent.LAUNCH_CHAT_SCREEN,
                        null, 0), adobeParamsMap);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_message_center_messages, container, false);
        ButterKnife.bind(this, v);

        // Read here rather than in onViewCreated; Android calls onCreateView first, so the flag is
        // ready when onViewCreated applies it.
        expired = getArguments().getBoolean("IS_EXPIRED_ARG", false);

        // The fragment's whole background takes the colour held in style.getAlignment().
        v.setBackgroundColor(style.getAlignment());

        input.setInputListener(this);

        // paddingTop is used as background color for the send button
        tintBackground(input.getButton(), style.getPaddingTop());

        // paddingBottom tints the send button icon
        Drawable drawable = input.getButton().getDrawable();
        // MULTIPLY multiplies each icon pixel by the colour, so a white pixel (1.0 per channel)
        // becomes exactly the style colour and a black pixel stays black.
        drawable.setColorFilter(
                new PorterDuffColorFilter(style.getPaddingBottom(), PorterDuff.Mode.MULTIPLY));
        input.getButton().setImageDrawable(drawable);

        //Holders config
        com.stfalcon.chatkit.messages.MessageHolders holders = new com.stfalcon.chatkit.messages.MessageHolders()
                .setIncomingTextLayout(R.layout.layout_message_incoming_text)
                .setIncomingTextHolder(IncomingTextViewHolder.class)
                .setIncomingImageConfig(AttachmentViewHolder.class, R.layout.layout_message_attachment);

        // ChatKit treats a message as outgoing when its user id equals this sender id, so messages
        // whose user id is "true" (ChatMessage.TRUE_TEXT) show on the outgoing side. Images are
        // loaded with Glide into the view ChatKit supplies.
        messagesAdapter = new MessagesAdapter(ChatMessage.TRUE_TEXT, holders,
                (imageView, url) -> Glide.with(getContext()).load(url).into(imageView)
        );
        messagesAdapter.setLoadMoreListener((com.stfalcon.chatkit.messages.MessagesListAdapter.OnLoadMoreListener) this);
        messagesAdapter.setDateHeadersFormatter((com.stfalcon.chatkit.utils.DateFormatter.Formatter) this);
        // With reverse false the host's list is appended as history in its given order, so index 0
        // should be the newest message.
        messagesAdapter.addToEnd(host.getMessages(), false);

       messagesAdapter.setOnMessageClickListener(message -> {
           // A link takes priority over an attachment; an empty link string counts as no link.
           if (message.getLink() != null && !message.getLink().isEmpty())
           {

                // DeepLinkRoute turns the parsed link into an Intent, which is started from this
                // fragment.
                startActivity(DeepLinkRoute.fromUri(Uri.parse(message.getLink()))
                        .createIntent((Context) getActivity()));
            }
            else if(message.hasAttachment()) {
                // Tracking
                Map<Object, Object> adobeParamsMap = new HashMap<>();
                adobeParamsMap.put(AnalyticsParam.PAGE_CATEGORY_VALUE,
                        "STYLE_CHAT > LAUNCH");
                getEventTracker().trackEventWithParams(
                        new TrackingEvent("STYLE_CHAT > LAUNCH",
                                EventType.NAVIGATION,
                                AnalyticsEvent.CHAT_PRODUCT_BUNDLE,
                                null, 0), adobeParamsMap);


                // This relies on every ChatMessage that reports an attachment being a
                // MessageResponse; any other implementation would fail this cast.
                MessageResponse messageResponse = (MessageResponse)message;
                // The bundle product is filled from the message itself, and each AttachmentItem
                // becomes one Product2, kept in attachment order.
                Product2 bundle = new Product2(new JSONObject());
                bundle.setProductBundleFromAttachmentMessage(messageResponse);
                List<Product2> items = new ArrayList<>();

                for(AttachmentItem i : messageResponse.getAttachmentItemsList())
                {
                    Product2 product = new Product2(new JSONObject());
                    product.setFromAttachmentItem(i);
                    items.add(product);
                }

                Intent intent = ProductBundleActivity.createProductsIntent(getActivity(), bundle, items, true);
                startActivity(intent);
            }
        });

        messagesRV.setAdapter(messagesAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (expired)
        {
            // In this branch setEnabled(!expired) always disables the field. The field shows the
            // expired notice, and the send button is made INVISIBLE, so it keeps its space in the
            // layout.
            input.getInputEditText().setEnabled(!expired);
            input.getInputEditText().setText(R.string.chat_expired);
            input.getButton().setVisibility(View.INVISIBLE);

        }


    }

    @Override
    public void onPause()
    {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each message goes to the start, the newest position, with scrolling on; for a list [a, b], b
     * ends up newest, shown after a.
     */
    public void addMessages(List<ChatMessage> msg)
    {
        for(ChatMessage m : msg)
            messagesAdapter.addToStart(m, true);
    }

    public void addMessage(ChatMessage msg)
    {
        messagesAdapter.addToStart(msg, true);
    }

    @Override
    public boolean onSubmit(CharSequence input)
    {
        host.sendMessage(input.toString());
        return true;
    }

    @Override
    public String format(Date date)
    {
        if (com.stfalcon.chatkit.utils.DateFormatter.isToday(date))
        {
            return getResources().getString(R.string.style_overview_chat_date_today);
        }
        else if (com.stfalcon.chatkit.utils.DateFormatter.isYesterday(date))
        {
            return getResources().getString(R.string.style_overview_chat_date_yesterday);
        }

        return null;
    }

    @Override
    public void onLoadMore(int totalItemsCount, int page)
    {
    }

    /**
     * A null view is ignored. The existing background is multiplied by the colour, so a white
     * bubble shape takes the colour exactly.
     */
    private void tintBackground(View v, int color)
    {
        if (v != null)
        {
            Drawable background = v.getBackground();
            background.setColorFilter(
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            v.setBackground(background);
        }
    }

    /**
     * Restyles ChatKit's holders from MessageStyles after each bind, so colours follow the host's
     * style and not the library defaults.
     */
    private class MessagesAdapter extends com.stfalcon.chatkit.messages.MessagesListAdapter
    {

        public MessagesAdapter(String senderId,
                               com.stfalcon.chatkit.messages.MessageHolders holders,
                               com.stfalcon.chatkit.commons.ImageLoader imageLoader)
        {
            super(senderId, holders, imageLoader);
        }

        @Override
        public void onBindViewHolder(com.stfalcon.chatkit.commons.ViewHolder holder, int position)
        {
            // super runs first so ChatKit's binding does not overwrite these colours; the styling
            // is reapplied on every bind, including recycled holders.
            super.onBindViewHolder(holder, position);
            if (holder instanceof com.stfalcon.chatkit.messages.MessageHolders.OutcomingTextMessageViewHolder)
            {
                TextView messageText = (TextView) holder.itemView.findViewById(R.id.messageText);
                if (messageText != null)
                {
                    messageText.setTextColor(style.getPaddingRight());
                    // Font size comes from the link style's size, falling back to "medium" when
                    // none is set.
                    messageText.setTextSize(ViewUtils.parseFontSize(style.getLinkStyle().getSize().or("medium")));
                }
                View bubble = holder.itemView.findViewById(R.id.bubble);
                // Outgoing bubbles share the send icon's tint colour, and incoming bubbles share
                // the send button's background colour.
                tintBackground(bubble, style.getPaddingBottom());
            }
            else if (holder instanceof com.stfalcon.chatkit.messages.MessageHolders.IncomingTextMessageViewHolder)
            {
                TextView messageText = (TextView) holder.itemView.findViewById(R.id.messageText);
                if (messageText != null)
                {

                    messageText.setTextColor(style.getPaddingLeft());
                    messageText.setTextSize(ViewUtils.parseFontSize(style.getLinkStyle().getSize().or("medium")));
                }
                View bubble = holder.itemView.findViewById(R.id.bubble);
                tintBackground(bubble, style.getPaddingTop());
            }
            else if (holder instanceof AttachmentViewHolder)
            {
                View imageOverlay = holder.itemView.findViewById(R.id.imageOverlay);
                // Attachment cards tint only their overlay view, using the same colour as incoming
                // bubbles.
                tintBackground(imageOverlay, style.getPaddingTop());
            }
        }
    }

    /**
     * Implemented by the activity or the parent fragment; it owns the message list and the
     * sending, while this fragment only displays and forwards.
     */
    public interface MessagesHost
    {
        void sendMessage(String msg);

        MessageStyles getStyle();

        List<ChatMessage> getMessages();
    }
}
