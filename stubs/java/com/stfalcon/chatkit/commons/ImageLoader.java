// Stand-in for ChatKit's ImageLoader (ChatKit isn't served): the app loads the pictures.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
