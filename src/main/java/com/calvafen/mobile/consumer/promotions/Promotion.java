/*
 * Wraps one promotion's JSON object and reads display values from it on demand, falling back to
 * defaults when keys are missing, then binds those values into a list row. bindView fills a
 * ViewHolder cached on the row and shows a saved marker based on PromotionsManager. It also wires
 * an overflow popup whose items either toggle the saved state through PromotionsManager or open
 * PromotionDetailActivity with the JSON serialized to a string. Nothing is parsed up front, so
 * every getter reflects the current contents of the wrapped object.
 */
package com.calvafen.mobile.consumer.promotions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.util.IconHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion {
    /**
     * Maps OfferApplicability codes to string resources for getChannelsText; lookups are exact and
     * case-sensitive, so any code outside these five keys has no entry.
     */
    private static final Map<String,Integer> CHANNEL_LABEL_IDS;
    static {
        CHANNEL_LABEL_IDS = new HashMap<>();
        CHANNEL_LABEL_IDS.put("ALL", R.string.ui_promotion_all_channels_label);
        CHANNEL_LABEL_IDS.put("ONLINE", R.string.ui_promotion_online_label);
        CHANNEL_LABEL_IDS.put("INSTORE", R.string.ui_promotion_in_store_label);
        CHANNEL_LABEL_IDS.put("OUTLET", R.string.ui_promotion_outlet_label);
        CHANNEL_LABEL_IDS.put("MAIL", R.string.ui_promotion_mail_label);
    }

    /**
     * The backing data for every getter and the payload that showDetail hands to the detail
     * screen.
     */
    private final JSONObject json;

    public Promotion(JSONObject from) {
        this.json = from;
    }

    /**
     * Throws JSONException when the string is not a JSON object, so bad input never yields a
     * Promotion.
     */
    public static Promotion parse(String promoString) throws JSONException {
        return new Promotion(new JSONObject(promoString));
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTitle() {
        return json.optString("Title", "");
    }

    public String getStartDate() {
        return json.optString("DistributionStartDate", "");
    }

    public String getEndDate() {
        return json.optString("DistributionEndDate", "");
    }

    /**
     * A missing key defaults to 0, so only a present nonzero value reports true.
     */
    public boolean hasOneTimeCodes() {
        return json.optInt("HasOneTimeCodes", 0) != 0;
    }

    /**
     * Both dates are read as base-10 epoch milliseconds and formatted as month/day, so two
     * timestamps in early and mid March give "03/05 - 03/12". If either value is missing
     * (defaulting to "") or is not a whole number, Long.valueOf throws and the empty string is
     * returned, so the row shows no date. The year is dropped and the device's default time zone
     * applies.
     */
    public String getDateRangeText() {
        String startEndDate = "";

        try {
            Date start = new Date(Long.valueOf(getStartDate(), 10));
            Date end = new Date(Long.valueOf(getEndDate(), 10));

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
            startEndDate = sdf.format(start) + " - " + sdf.format(end);
        } catch (NumberFormatException nfe) {
            // ignored
        }

        return startEndDate;
    }

    /**
     * An empty or missing ImageURL1 falls back to the configured placeholder URL. Otherwise the
     * value is appended directly to the configured base with no separator added, so "p/1.jpg"
     * becomes the base followed by "p/1.jpg".
     */
    public String getImageUrl() {
        String imageUrl = "";

        String image = json.optString("ImageURL1", "");
        if (image.isEmpty()) {
            imageUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_PLACEHOLDER_IMAGE);
        } else {
            imageUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_PROMOTION_IMAGE_BASE) + image;
        }

        return imageUrl;
    }

    public String getPromotionId() {
        return json.optString("PromotionID", "");
    }

    public String getTermsAndConditions() {
        return json.optString("TermsConditions", "");
    }

    /**
     * Splits OfferApplicability on commas without trimming and replaces each known code with its
     * localized label, keeping unknown or empty entries as written. For example, "ONLINE,INSTORE"
     * yields the two labels joined by ", ". Any entry equal to ALL, ignoring case, returns the
     * all-channels label at once, and a missing key defaults to ALL. Because entries are not
     * trimmed, " INSTORE" with a leading space is not found in the map and stays as raw text.
     */
    public String getChannelsText(Context c) {
        String applicability = json.optString(
                "OfferApplicability", "ALL");

        List<String> labels = Lists.newArrayList(Splitter.on(',').split(applicability));

        for (int i = 0, len = labels.size(); i < len; i++) {
            String label = labels.get(i);
            if ("ALL".equalsIgnoreCase(label)) {
                return c.getResources().getString(CHANNEL_LABEL_IDS.get(
                        "ALL"));
            } else if (!label.isEmpty() && CHANNEL_LABEL_IDS.get(label) != null) {
                labels.set(i, c.getResources().getString(CHANNEL_LABEL_IDS.get(label)));
            }
        }

        return Joiner.on(", ").skipNulls().join(labels);
    }


    /**
     * Each of these four getters reports absent both when its key is missing and when its value is
     * an empty string, so callers only ever see non-empty codes.
     */
    public Optional<String> getInStoreCodeType() {
        return Optional.fromNullable(Strings.emptyToNull(json.optString("InStoreCodeType", null)));
    }

    public Optional<String> getInStoreCode() {
        return Optional.fromNullable(Strings.emptyToNull(json.optString("InStoreCode", null)));
    }

    public Optional<String> getOnlineCode() {
        return Optional.fromNullable(Strings.emptyToNull(json.optString("OnlineCode", null)));
    }

    public Optional<String> getPin() {
        return Optional.fromNullable(Strings.emptyToNull(json.optString("PIN", null)));
    }

    /**
     * Cached on the row view under view_holder_tag_id so that a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView largeText;
        public TextView smallText;
        public View savedIcon;
        public NetworkImageView image;
        public ImageView overflowButton;
    }

    public View bindViewFromActivity(Activity context, boolean isHero, View view,
            boolean showSavedIcon) {
        return bindView(context.getLayoutInflater(), isHero, view, showSavedIcon);
    }

    /**
     * A null view inflates the hero or regular layout and attaches a new ViewHolder. A non-null
     * view must come from an earlier bindView call, since its holder tag is read unconditionally.
     * isHero only matters when inflating, so a recycled view keeps whichever layout it was created
     * with.
     */
    public View bindView(final LayoutInflater inflater, boolean isHero, View view,
            boolean showSavedIcon) {
        if (view == null) {
            view = inflater.inflate(isHero ? R.layout.list_item_promotion_hero :
                    R.layout.list_item_promotion, null);

            ViewHolder holder = new ViewHolder();
            holder.largeText = (TextView) view.findViewById(R.id.promoLargeText);
            holder.smallText = (TextView) view.findViewById(R.id.promoSmallText);
            holder.savedIcon = view.findViewById(R.id.saved);
            holder.image = (NetworkImageView) view.findViewById(R.id.promoImage);
            holder.overflowButton = (ImageView) view.findViewById(R.id.overflow);
            view.setTag(R.id.view_holder_tag_id, holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder_tag_id);

        holder.largeText.setText(getTitle());
        holder.smallText.setText(getDateRangeText());
        holder.image.setImageUrl(getImageUrl(), ApiClient.getImageLoader());
        holder.overflowButton = (ImageView)view.findViewById(R.id.overflow);

        // The marker appears only when the caller asks for it and this id is currently in the
        // saved list.
        if (showSavedIcon && PromotionsManager.getInstance().isSaved(getPromotionId())) {
            holder.savedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.savedIcon.setVisibility(View.GONE);
        }

        // Set the tint on the button
        IconHelper.setIconTint(holder.overflowButton,
                MobileConfigManager.getInstance().getConfig().getIosTintColor());

        holder.overflowButton.setClickable(true);
        // Each bind installs a fresh listener that replaces the previous one, so a recycled row
        // always acts on the promotion it currently shows.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // Posting defers building the popup until the anchor's message queue runs the
                // task, after this click callback has returned.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        showMenu(anchor);
                    }

                    // The menu is built at open time, so item 1 reads Remove or Save according to
                    // the saved state at that moment, while item 2 opens the detail screen.
                    private void showMenu(final View anchor) {
                        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);

                        if (PromotionsManager.getInstance().isSaved(getPromotionId())) {
                            popupMenu.getMenu().add(0, 1, 0, R.string.view_promotion_remove_button);
                        } else {
                            popupMenu.getMenu().add(0, 1, 0, R.string.view_promotion_save_button);
                        }
                        popupMenu.getMenu().add(0, 2, 0, R.string.view_promotion_view_button);

                        popupMenu.setOnMenuItemClickListener(
                                new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        boolean handled = true;

                                        switch (item.getItemId()) {
                                            case 1:
                                                // Saved state is checked again at selection time
                                                // rather than reused from when the menu was built,
                                                // so the toggle matches the current list.
                                                if (PromotionsManager.getInstance()
                                                        .isSaved(getPromotionId())) {
                                                    PromotionsManager.getInstance().
                                                            unsavePromotion(getPromotionId());
                                                } else {
                                                    PromotionsManager.getInstance()
                                                            .savePromotion(Promotion.this);
                                                }
                                                break;

                                            case 2:
                                                showDetail(anchor.getContext());
                                                break;

                                            default:
                                                // Any other id returns false, reporting the click as
                                                // unhandled.
                                                handled = false;
                                                break;
                                        }
                                        return handled;
                                    }
                                });

                        popupMenu.show();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Passes the JSON as a string so the detail activity can rebuild the promotion from the
     * intent; the context comes from the clicked anchor.
     */
    private void showDetail(Context context) {
        Intent intent = PromotionDetailActivity.createIntentWithJson(context, getJson()
                .toString());
        context.startActivity(intent);
    }
}
