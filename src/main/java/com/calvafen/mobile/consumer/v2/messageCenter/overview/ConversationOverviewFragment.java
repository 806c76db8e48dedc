/*
 * Shows the host's conversations as a styled list with a new-request button, and passes taps back
 * to the host. onAttach finds the host, a parent fragment first and else the activity, and reads
 * the chat style once. onCreateView then styles the page, builds an ArrayAdapter whose rows
 * bindRow fills, and calls refresh, which copies host.getConversations() into the adapter. The
 * host owns the list, so it must call refresh after changing it; before the view exists refresh
 * does nothing. List taps go to host.openConversation and the button to host.startNewRequest.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.overview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.ConversationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageStyles;

import java.util.Date;
import java.util.List;

/**
 * The list of the customer's style conversations, styled from the chat style, with a button for a
 * new style request. The host owns the data; refresh() redraws the list from it.
 */
public class ConversationOverviewFragment extends AbstractBaseFragment
{
    private final AppLogger logger = new AppLogger(ConversationOverviewFragment.class);
    /**
     * Set in onAttach; every click handler and refresh reads through it.
     */
    private Host host;
    /**
     * Read once at attach, so a style the host changes later shows only after the fragment is
     * attached again.
     */
    private MessageStyles style;
    private ArrayAdapter<ConversationResponse> adapter;

    @Override
    protected AppLogger getLogger()
    {
        return logger;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A parent fragment that implements Host wins over an activity that also does; with
        // neither, attaching fails at once.
        if (getParentFragment() instanceof Host)
        {
            host = (Host) getParentFragment();
        }
        else if (context instanceof Host)
        {
            host = (Host) context;
        }
        else
        {
            throw new IllegalStateException("host must implement ConversationOverviewFragment.Host");
        }
        style = host.getStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_conversation_overview, container, false);
        // The chat style keeps the window colour under alignment, the title under footer and the
        // description under header.
        v.setBackgroundColor(style.getAlignment());
        TextView title = (TextView) v.findViewById(R.id.conversation_overview_title);
        TextView description = (TextView) v.findViewById(R.id.conversation_overview_description);
        showText(title, style.getFooter(), style.getTitleStyle());
        showText(description, style.getHeader(), style.getBodyStyle());
        v.findViewById(R.id.conversation_overview_new_request).setOnClickListener(view -> host.startNewRequest());

        TextView empty = (TextView) v.findViewById(R.id.conversation_overview_empty);
        // With no title in the style, the empty view keeps the text from its layout.
        if (!TextUtils.isEmpty(style.getTitle()))
        {
            empty.setText(style.getTitle());
        }
        ViewUtils.applyTextStyles(getContext().getAssets(), empty, style.getBodyStyle());

        ListView list = (ListView) v.findViewById(R.id.conversation_overview_list);
        // The ListView shows this view whenever the adapter holds no items, so an empty host list
        // shows the title text.
        list.setEmptyView(empty);
        // getView is replaced so rows are filled by bindRow instead of ArrayAdapter's
        // single-TextView binding.
        adapter = new ArrayAdapter<ConversationResponse>(getContext(), R.layout.layout_conversation_overview_row)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is rebound in full, so bindRow must set every field, hiding
                // included, rather than rely on the inflated defaults.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.layout_conversation_overview_row, parent, false);
                bindRow(row, getItem(position));
                return row;
            }
        };
        list.setAdapter(adapter);
        // The heading given to the host is the same one the row shows, and this list always asks
        // for logging.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ConversationResponse conversation = adapter.getItem(position);
            host.openConversation(conversation.getConversationId(), headingOf(conversation),
                    conversation.isExpired(), true);
        });
        refresh();
        return v;
    }

    /**
     * Redraws the list from the host's conversations.
     */
    public void refresh()
    {
        // adapter is null until onCreateView, which calls refresh itself, so an early call does
        // nothing and the list still fills once the view is built.
        if (adapter != null)
        {
            // Notifications are held back so clear and addAll do not each redraw; the single
            // notifyDataSetChanged below redraws once with the new items.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(host.getConversations());
            adapter.notifyDataSetChanged();
        }
    }

    private void bindRow(View row, ConversationResponse conversation)
    {
        // The default picture (kept under subtitle) is set only when the style shows pictures.
        ImageView image = (ImageView) row.findViewById(R.id.conversation_image);
        // The conversation's own image wins; an empty one falls back to the style's default.
        String imageUrl = !TextUtils.isEmpty(conversation.getImage()) ? conversation.getImage() : style.getSubtitle();
        // Visibility follows only whether the subtitle is non-null, so with an empty subtitle and
        // no conversation image the view stays visible but nothing is loaded into it.
        image.setVisibility(style.getSubtitle() != null ? View.VISIBLE : View.GONE);
        if (style.getSubtitle() != null && !TextUtils.isEmpty(imageUrl))
        {
            Glide.with(getContext()).load(imageUrl).into(image);
        }

        showText((TextView) row.findViewById(R.id.conversation_title), headingOf(conversation), style.getSubtitleStyle());
        List<MessageResponse> messages = conversation.getMessageResponseList();
        // The preview is the last message in the list; with a null or empty list the request text
        // is used.
        String last = messages != null && !messages.isEmpty() ? messages.get(messages.size() - 1).getText() : conversation.getText();
        showText((TextView) row.findViewById(R.id.conversation_text), last, style.getBodyStyle());

        TextView date = (TextView) row.findViewById(R.id.conversation_date);
        // modifiedOn is read as epoch milliseconds and shown in the device's medium date format;
        // without it, or when the style hides timestamps, the date part is empty.
        String when = conversation.getModifiedOn() != null && style.isShowTimestamp()
                ? DateFormat.getMediumDateFormat(getContext()).format(new Date(conversation.getModifiedOn())) : "";
        if (conversation.isExpired())
        {
            // E.g. an expired chat with a date becomes "<date> · <ended label>", and one without a
            // date shows only the label.
            when = when.isEmpty() ? getString(R.string.style_overview_chat_ended) : when + " · " + getString(R.string.style_overview_chat_ended);
        }
        showText(date, when, style.getTimestampStyle());

        TextView unread = (TextView) row.findViewById(R.id.conversation_unread);
        // A count of zero or less hides the badge; the text is still set so a recycled row never
        // keeps an old number.
        unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(conversation.getUnreadCount()));
    }

    /**
     * The outfits the customer asked about, else the request text.
     */
    private static String headingOf(ConversationResponse conversation)
    {
        // E.g. outfits ["Brunch", "Work"] give "Brunch & Work"; a null or empty list falls back to
        // the request text.
        List<String> outfits = conversation.getOutfits();
        return outfits != null && !outfits.isEmpty() ? TextUtils.join(" & ", outfits) : conversation.getText();
    }

    private void showText(TextView view, String text, TextStylesModel textStyle)
    {
        // Null or empty text hides the view; the text and style are still applied so a recycled
        // view is reset.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        ViewUtils.applyTextStyles(getContext().getAssets(), view, textStyle);
    }

    /**
     * Implemented by whoever owns the conversations (MessageCenterFragment).
     */
    public interface Host
    {
        List<ConversationResponse> getConversations();

        /**
         * This list passes the row's heading and expiry, with shouldLog always true.
         */
        void openConversation(String conversationId, String title, boolean expired, boolean shouldLog);

        void startNewRequest();

        MessageStyles getStyle();
    }
}
