package com.calvafen.mobile.consumer.v2.messageCenter.messages.viewholder;

import android.view.View;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * The picture of a product-bundle attachment (layout_message_attachment); a tap on it opens the
 * bundle. The caption names the picture for accessibility.
 */
public class AttachmentViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageResponse>
{
    public AttachmentViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void onBind(MessageResponse message)
    {
        super.onBind(message);
        // The lookup finds nothing if the layout lacks R.id.image. The description is set on every
        // bind, so a recycled row never keeps a previous caption.
        View image = itemView.findViewById(R.id.image);
        if (image != null)
        {
            image.setContentDescription(message.getAttachmentCaption());
        }
    }
}
