// Stand-in for ChatKit's MessageHolders (ChatKit isn't served): which holder class and layout show
// each kind of row. Rows without a layout of the app's get a plain bubble built in code. Holders
// find their views by id name (bubble, messageText, messageTime, image, messageUserAvatar).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Date;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MessageHolders {
    static final int DATE_HEADER = 130;
    private static final int TEXT = 1;
    private static final int IMAGE = 2;

    private Class<? extends BaseMessageViewHolder> incomingTextHolder = IncomingTextMessageViewHolder.class;
    private int incomingTextLayout;
    private Class<? extends BaseMessageViewHolder> incomingImageHolder = IncomingImageMessageViewHolder.class;
    private int incomingImageLayout;

    public MessageHolders setIncomingTextLayout(int layout) {
        incomingTextLayout = layout;
        return this;
    }

    public MessageHolders setIncomingTextHolder(Class<? extends BaseMessageViewHolder> holder) {
        incomingTextHolder = holder;
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingImageHolder = holder;
        incomingImageLayout = layout;
        return this;
    }

    /** Outgoing rows have negative types; images need a picture url. */
    int getViewType(Object item, String senderId) {
        if (!(item instanceof IMessage)) {
            return DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        boolean image = message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null;
        int type = image ? IMAGE : TEXT;
        return message.getUser() != null && senderId.equals(message.getUser().getId()) ? -type : type;
    }

    ViewHolder create(ViewGroup parent, int viewType, DateFormatter.Formatter dateFormatter) {
        switch (viewType) {
            case TEXT:
                return create(parent, incomingTextHolder, incomingTextLayout, false, false);
            case -TEXT:
                // Outgoing rows always use this stub's built-in bubble. ChatKit also offers
                // setters for an outgoing holder and layout, but this stub has none.
                return create(parent, OutcomingTextMessageViewHolder.class, 0, true, false);
            case IMAGE:
                return create(parent, incomingImageHolder, incomingImageLayout, false, true);
            case -IMAGE:
                return create(parent, OutcomingImageMessageViewHolder.class, 0, true, true);
            default:
                TextView header = new TextView(parent.getContext());
                header.setGravity(Gravity.CENTER);
                header.setPadding(0, dp(parent, 8), 0, dp(parent, 8));
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new DateHeaderViewHolder(header, dateFormatter);
        }
    }

    private static ViewHolder create(ViewGroup parent, Class<? extends BaseMessageViewHolder> holder, int layout,
                                     boolean outgoing, boolean image) {
        View view = layout != 0 ? LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)
                : bubbleRow(parent, outgoing, image);
        try {
            java.lang.reflect.Constructor<? extends BaseMessageViewHolder> constructor = holder.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Holder " + holder + " needs a (View) constructor", e);
        }
    }

    private static View bubbleRow(ViewGroup parent, boolean outgoing, boolean image) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(outgoing ? Gravity.END : Gravity.START);
        row.setPadding(dp(parent, 8), dp(parent, 4), dp(parent, 8), dp(parent, 4));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(dp(parent, 12), dp(parent, 8), dp(parent, 12), dp(parent, 8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(parent, 12));
        background.setColor(outgoing ? Color.rgb(0x8b, 0x9e, 0xff) : Color.rgb(0xe9, 0xed, 0xf0));
        bubble.setBackground(background);
        name(bubble, "bubble");
        View content = image ? new ImageView(context) : new TextView(context);
        name(content, image ? "image" : "messageText");
        if (image) {
            content.setLayoutParams(new LinearLayout.LayoutParams(dp(parent, 200), dp(parent, 200)));
        }
        TextView time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        name(time, "messageTime");
        bubble.addView(content);
        bubble.addView(time);
        row.addView(bubble);
        return row;
    }

    private static void name(View view, String idName) {
        int id = view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName());
        view.setId(id != 0 ? id : View.generateViewId());
        view.setTag(idName);
    }

    private static int dp(View view, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }

    /** Binds whichever of text, time, picture and avatar the row has. */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        protected View find(String idName) {
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            View view = id != 0 ? itemView.findViewById(id) : null;
            return view != null ? view : itemView.findViewWithTag(idName);
        }

        @Override
        public void onBind(MESSAGE message) {
            View text = find("messageText");
            if (text instanceof TextView) {
                ((TextView) text).setText(message.getText());
            }
            View time = find("messageTime");
            if (time instanceof TextView) {
                ((TextView) time).setText(DateFormatter.format(message.getCreatedAt(), "HH:mm"));
            }
            View image = find("image");
            if (image instanceof ImageView && imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage((ImageView) image, ((MessageContentType.Image) message).getImageUrl());
            }
            View avatar = find("messageUserAvatar");
            if (avatar instanceof ImageView) {
                String url = message.getUser() == null ? null : message.getUser().getAvatar();
                boolean shown = imageLoader != null && url != null && !url.isEmpty();
                avatar.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (shown) {
                    imageLoader.loadImage((ImageView) avatar, url);
                }
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The day above a day's messages: the app's formatter's text, else the full date. */
    static class DateHeaderViewHolder extends ViewHolder<Date> {
        private final DateFormatter.Formatter formatter;

        DateHeaderViewHolder(View itemView, DateFormatter.Formatter formatter) {
            super(itemView);
            this.formatter = formatter;
        }

        @Override
        public void onBind(Date date) {
            String text = formatter == null ? null : formatter.format(date);
            ((TextView) itemView).setText(text != null ? text : DateFormatter.format(date, "d MMMM yyyy"));
        }
    }
}
