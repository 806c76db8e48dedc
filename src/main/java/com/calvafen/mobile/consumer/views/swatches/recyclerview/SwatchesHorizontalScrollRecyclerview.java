/*
 * Shows variant options as a horizontal, snapping list in which the item nearest the screen centre
 * becomes the selection. An option with a null label is shown as text, and any other option as an
 * image loaded from its label. When scrolling goes idle, findCenteredPosition picks the nearest
 * item and setScrollSelected stores it, updates the title and runs the callback.
 * setSelectedVariantOption and taps work the other way, scrolling the chosen item to the centre.
 * The options list, selectedOption and the half-screen width centerX are shared by the adapter,
 * the listeners and the centring code.
 */
package com.calvafen.mobile.consumer.views.swatches.recyclerview;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PDPSwatchTypeModel;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.swatches.AbstractVariantOptionSelectorView;

import java.util.ArrayList;
import java.util.List;

public class SwatchesHorizontalScrollRecyclerview extends AbstractVariantOptionSelectorView {

    private final TextView titleView, sizeGuideView;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final SnapHelper snapHelper;
    private String variantTitle = "";
    private List<PDPSwatchTypeModel> swatchModels;
    /**
     * Kept as one list instance that is cleared and refilled, because the adapter reads it
     * directly.
     */
    private final List<VariantOption> variantOptions = new ArrayList<>();
    /**
     * Compared case-insensitively when it is set, but matched exactly when its index is looked up.
     */
    private Optional<String> selectedOption = absent();
    private Runnable selectedRunnable;
    /**
     * Half the screen width in pixels, taken from the Activity's display, or -1 when the context
     * is not an Activity. All centring measures against this value.
     */
    private final int centerX;

    public SwatchesHorizontalScrollRecyclerview(Context context) {
        this(context, null);
    }

    public SwatchesHorizontalScrollRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_pdp_horizontal_recyclerview_swatches, this);
        if (getContext() instanceof Activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            centerX = displayMetrics.widthPixels / 2;
        } else {
            centerX = -1;
        }

        titleView = (TextView) findViewById(R.id.view_pdp_horizontal_title);
        sizeGuideView = (TextView) findViewById(R.id.view_pdp_horizontal_size_guide);
        recyclerView = (RecyclerView) findViewById(R.id.view_pdp_horizontal_recyclerview);
        // Requires the layout to declare a LinearLayoutManager for the list.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setHasFixedSize(true);
        // The decoration pads the first and last items using centerX, so those items can reach the
        // centre and be picked by findCenteredPosition.
        recyclerView.addItemDecoration(new SwatchItemDecoration(getContext(), centerX));
        recyclerView.setAdapter(new SwatchAdapter());
        snapHelper = new SwatchSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        //Set listeners for scrolls
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll, not each scrolled frame, turns the centred item into the
                // selection and runs the callback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = findCenteredPosition();
                    setScrollSelected(position);
                }
            }
        });

    }

    public void setSwatchModels(List<PDPSwatchTypeModel> swatchModels){
        this.swatchModels = swatchModels;
    }

    @Override
    public void setVariantOptions(List<VariantOption> variantOptions) {
        this.variantOptions.clear();
        // Copies into the owned list, so later changes to the caller's list do not reach the
        // adapter.
        this.variantOptions.addAll(variantOptions);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return selectedOption;
    }

    @Override
    public void setSelectedVariantOption(String value) {
        // An unchanged value, compared ignoring case, neither posts nor re-centres. This stops the
        // idle-scroll path, which calls back into this method, from scrolling again onto the item
        // it just settled on.
        if (!selectedOption.isPresent() || !selectedOption.get().equalsIgnoreCase(value)) {
            selectedOption = of(value);
            // Posted so it runs after pending layout. The target view may still be absent, which
            // centerItem handles. The index lookup falls back to 0.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int targetPosition = getIndexForSelectedVariant();
                    View view = layoutManager.findViewByPosition(targetPosition);
                    centerItem(view, targetPosition);
                    setTitle(targetPosition);
                }
            });
        }
    }

    @Override
    public void clearSelection() {
        selectedOption = absent();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setSelectedRunnable(Runnable selectedRunnable) {
        // A new callback triggers a posted setScrollSelected on the current selection's index.
        // That call re-stores the value, updates the title and runs the new callback once.
        if (this.selectedRunnable == null || !this.selectedRunnable.equals(selectedRunnable)) {
            this.selectedRunnable = selectedRunnable;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int targetPosition = getIndexForSelectedVariant();
                    setScrollSelected(targetPosition);
                }
            });
        }
    }

    @Override
    public void setVariantTitle(String title) {
        variantTitle = title;

        // Colour titles show the centred item's colour name appended; other titles are shown
        // without colons.
        if (isColorVariant()) {
            int position = findCenteredPosition();
            setTitle(position);
        } else {
            titleView.setText(title.replace(":", "").trim());
        }
    }

    @Override
    public void setMaxVariantTitleSize(int max) {
        // The size is not stored; the call only rebinds every item.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setOptionSelectedAction(final String text, final Runnable selectedRunnable) {
        // Nothing happens without a callback. With one, the link is shown, underlined and given
        // the configured font when it can be preloaded. The layout's text is kept when the given
        // text is null or empty.
        if (selectedRunnable != null) {
            if(text != null && !text.isEmpty()) {
                sizeGuideView.setText(text);
            }
            sizeGuideView.setOnClickListener(view -> selectedRunnable.run());
            sizeGuideView.setVisibility(View.VISIBLE);
            sizeGuideView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            if (TypefaceHelper.preload(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont())) {
                sizeGuideView.setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), 0);
            }
        }
    }

    /**
     * Scrolls so the item sits near centerX. Example: centerX 540, a decorated width of 120 and a
     * measured width of 100 give 100 / 3.5 = 28 after truncation, and an offset of 540 - (60 + 28)
     * = 452 from the list start. When the view is not laid out, it first scrolls the position into
     * view, then retries once after 100 ms, and does nothing if the view is still absent.
     */
    private void centerItem(View view, int position) {
        if (view != null) {
            Rect imageRect = new Rect();
            recyclerView.getDecoratedBoundsWithMargins(view, imageRect);
            layoutManager.scrollToPositionWithOffset(position, centerX - (imageRect.width() / 2 + (int) (view.getMeasuredWidth() / 3.5)));
        } else {
            layoutManager.scrollToPosition(position);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        Rect imageRect = new Rect();
                        recyclerView.getDecoratedBoundsWithMargins(view, imageRect);
                        layoutManager.scrollToPositionWithOffset(position, centerX - (imageRect.width() / 2 + (int) (view.getMeasuredWidth() / 3.5)));
                    }
                }
            }, 100);
        }
    }

    private void setTitle(int position) {
        if (isColorVariant()) {
            // Example: the title "Color: " with the value "Navy" shows "Color: Navy". A position
            // of -1 or an empty label shows the title without colons. Non-colour titles are left
            // as they are.
            if (position != -1 && !TextUtils.isEmpty(variantOptions.get(position).getLabel())) {
                    String colorName = variantTitle + variantOptions.get(position).getValue();
                titleView.setText(colorName);
            } else {
                titleView.setText(variantTitle.replace(":","").trim());
            }
        }
    }

    private void setScrollSelected(int position) {
        // Ignores -1 from findCenteredPosition and an empty list, so an idle scroll with nothing
        // visible selects nothing.
        if (position != -1 && !variantOptions.isEmpty()) {
            setSelectedVariantOption(variantOptions.get(position).getValue());
            setTitle(position);

            if (selectedRunnable != null) {
                selectedRunnable.run();
            }
        }
    }

    // Finds the visible item whose middle is closest to the screen center
    private int findCenteredPosition() {
        // Walks the visible positions and stops at the first one without a view. Example: with
        // centerX 540, items at x 400 and 530, both 120 wide, have middles at 460 and 590 and
        // distances of 80 and 50, so the second wins. Returns -1 when nothing is visible.
        int targetPosition = -1;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        float closestDistance = Float.MAX_VALUE;
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View child = layoutManager.findViewByPosition(i);
            if (child != null) {
                float left = child.getX();
                float right = left + child.getWidth();

                // Uses the item middle as the distance to the centre.
                float distance = Math.abs(centerX - (left + right) / 2);

                if (distance < closestDistance) {
                    closestDistance = distance;
                    targetPosition = i;
                }
            } else {
                break;
            }
        }
        return targetPosition;
    }

    /**
     * Matches the literal "Color" or the localised colour string anywhere in the title.
     */
    private boolean isColorVariant() {
        return variantTitle.contains("Color") || variantTitle.contains(getContext().getString(R.string.pdp_color));
    }

    /**
     * Returns the first option that matches the selection exactly, case included, and is
     * available. Otherwise it returns 0, so an unavailable or unknown selection centres the first
     * item.
     */
    private int getIndexForSelectedVariant() {
        int index = 0;
        if (selectedOption.isPresent()) {
            for (int i = 0; i < variantOptions.size(); i++) {
                if (selectedOption.get().equals(variantOptions.get(i).getValue()) &&
                        variantOptions.get(i).isAvailable()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Built on each bind with the adapter position at that moment; that position indexes
     * variantOptions when the item is tapped.
     */
    private final class SwatchClickListener implements OnClickListener {
        private final View targetView;
        private final int position;

        SwatchClickListener(View targetView, int position) {
            this.targetView = targetView;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Centres the tapped view directly, then stores the value. If the value changed,
            // setSelectedVariantOption also posts a second centring of the same position.
            centerItem(view, position);
            setSelectedVariantOption(variantOptions.get(position).getValue());

            if (selectedRunnable != null) {
                selectedRunnable.run();
            }

            setTitle(position);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.swatch_item_textview);
        }

        /**
         * Unavailable options stay tappable and are only dimmed to 20% opacity.
         */
        void bindText(String text, boolean available) {
            textView.setText(text);
            if (!available) {
                textView.setAlpha(0.2f);
            } else {
                textView.setAlpha(1f);
            }
            itemView.setOnClickListener(new SwatchClickListener(itemView, getAdapterPosition()));
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private final NetworkImageView circleImageView;
        private final ImageView imageView;
        private final View overlayView;

        ImageViewHolder(View itemView) {
            super(itemView);
            circleImageView = (NetworkImageView) itemView.findViewById(R.id.swatch_network_image_circle);
            imageView = (ImageView) itemView.findViewById(R.id.swatch_network_image);
            overlayView = itemView.findViewById(R.id.swatch_network_image_overlay);
        }

        /**
         * The label is loaded as an image URL without transformation. Unavailable options get an
         * 80% opaque overlay but can still be tapped.
         */
        void bindImage(String url, boolean available) {
            Glide.with(getContext())
                    .load(url)
                    .dontTransform()
                    .into(imageView);

            if (!available) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(0.80f);
            } else {
                overlayView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new SwatchClickListener(itemView, getAdapterPosition()));
        }
    }

    private class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A null label selects the text holder, and any other label selects the image holder.
         */
        private int textViewType = 0;
        private int imageViewType = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == imageViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swatch_network_image, parent, false);
                return new ImageViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swatch_item_textview, parent, false);
                return new TextViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TextViewHolder) {
                TextViewHolder vh = (TextViewHolder) holder;
                vh.bindText(variantOptions.get(position).getValue(), variantOptions.get(position).isAvailable());
            } else {
                ImageViewHolder vh = (ImageViewHolder) holder;
                vh.bindImage(variantOptions.get(position).getLabel(), variantOptions.get(position).isAvailable());
            }
        }

        @Override
        public int getItemCount() {
            return variantOptions.size();
        }

        @Override
        public int getItemViewType(int position) {
            return variantOptions.get(position).getLabel() == null ? textViewType : imageViewType;
        }
    }

}
