/*
 * After the base holder binds a ChatMessage, sets or clears underlining on its message text
 * according to whether getLink() is empty.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.messages.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.ChatMessage;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * An incoming text bubble; a message that carries a link is underlined, since a tap opens it.
 */
public class IncomingTextViewHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatMessage>
{
    public IncomingTextViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void onBind(ChatMessage message)
    {
        super.onBind(message);
        TextView text = (TextView) itemView.findViewById(R.id.messageText);
        if (text != null)
        {
            // Clear the bit first since holders are reused: one that last showed a linked message
            // would otherwise stay underlined; a null or empty link leaves it clear.
            int flags = text.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
            text.setPaintFlags(TextUtils.isEmpty(message.getLink()) ? flags : flags | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
