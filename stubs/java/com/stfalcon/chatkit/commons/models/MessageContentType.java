// Stand-in for ChatKit's MessageContentType (ChatKit isn't served): Image marks a message that
// shows a picture.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    interface Image extends IMessage {
        String getImageUrl();
    }
}
