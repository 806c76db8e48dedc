/*
 * Displays a single Bitmap that the launching Intent carries under the "data" extra.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

public class PictureWishlistActivity extends AbstractStyledActivity {

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist_image);

        Intent intent = getIntent();
        // The Intent must carry extras, since a null from getExtras throws here. A missing "data"
        // key gives a null bitmap, which leaves the ImageView empty.
        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);

    }

}
