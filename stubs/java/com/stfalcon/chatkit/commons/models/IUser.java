// Stand-in for ChatKit's IUser (ChatKit isn't served).
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
