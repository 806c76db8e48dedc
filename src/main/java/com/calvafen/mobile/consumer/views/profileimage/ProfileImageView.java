/*
 * Shows a customer's profile picture, starting with a placeholder and replacing it once Glide has
 * loaded a bitmap. The constructor stores the config and calls bindImage, which caches the display
 * style and, if the customer has a profile image URL, starts a load through onImagePicked, which
 * is also the ImagePickListener callback for newly picked images. Each loaded bitmap goes to
 * setProfileImageFromBitmap, which draws it as a circle or as a plain bitmap depending on that
 * cached style.
 */
package com.calvafen.mobile.consumer.views.profileimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;

public class ProfileImageView extends AppCompatImageView implements LandingLayoutFragment.ImagePickListener {
    private ProfileImageConfig config;

    private ProfileImageConfig.DisplayStyle displayStyle;

    public ProfileImageView(Context context, ProfileImageConfig config, Optional<CustomerProfileModel> customer) {
        super(context);
        this.config = config;
        bindImage(customer);
    }

    private void bindImage(Optional<CustomerProfileModel> customer) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_image_placeholder));
        setScaleType(ScaleType.FIT_XY);

        // Cached here because setProfileImageFromBitmap reads this field, not config; it must be
        // set before any load completes.
        displayStyle = config.getDisplayStyle();

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setId(R.id.profile_image_view);

        // Both Optionals must be present: no customer or no stored image leaves the placeholder in
        // place.
        if (customer.isPresent() && customer.get().getProfileImage().isPresent()) {
            onImagePicked(Uri.parse(customer.get().getProfileImage().get()));
        }
    }

    @Override
    public void onImagePicked(final Uri uri) {
        Glide.with(getContext())
                .load(uri)
                .asBitmap()
                .placeholder(R.drawable.profile_image_placeholder)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(this) {
                @Override
                protected void setResource(Bitmap resource) {
                    // The placeholder is stretched with FIT_XY, while a real photo is cropped to
                    // fill the view.
                    setScaleType(ScaleType.CENTER_CROP);
                    setProfileImageFromBitmap(resource);
                }
        });
    }

    private void setProfileImageFromBitmap(Bitmap bitmap) {
        if (displayStyle == ProfileImageConfig.DisplayStyle.CIRCLE) {
            // Trims the longer side so the image is square; an 800x600 bitmap becomes 600x600 with
            // corner radius 300, which rounds it into a full circle.
            int dimensions = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimensions, dimensions);

            android.support.v4.graphics.drawable.RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundDrawable.setAntiAlias(true);
            roundDrawable.setCornerRadius(dimensions / 2f);

            setImageDrawable(roundDrawable);
        } else {
            setImageBitmap(bitmap);
        }
    }
}
