/*
 * Renders a ButtonConfig as a single-line auto-sizing button, styled from the config and the
 * app-wide MobileConfig, and reports clicks to an ActionListener. Padding, colours and font are
 * applied once in the constructor. For a NOTIFYME action on a device with a push registration id,
 * it first asks the SubscriptionRepository which products are subscribed. Through applyNotifyState
 * it then either shows the success style or sets a click that subscribes and re-checks. The config
 * survives state save and restore inside a Bundle.
 */
package com.calvafen.mobile.consumer.views.form.button;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.GcmRegistration;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;

import java.util.Set;

public class ButtonForm extends AppCompatButton {

    /**
     * Assigned in the constructor before setupButton reads it, and replaced on state restore.
     */
    private ButtonConfig config;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static String superStateKey = "SUPER_STATE_KEY";
    private static String configKey = "CONFIG_KEY";

    public ButtonForm(Context context, SubscriptionRepository repository, ActionListener listener, ButtonConfig config, MobileConfig mobileConfig, int textSize) {
        super(context);
        this.config = config;
        setupButton(repository, listener, textSize, mobileConfig);
    }

    private void setupButton(SubscriptionRepository subscriptionRepository, @Nullable ActionListener listener, int textSize, MobileConfig mobileConfig) {
        // Lets the text shrink from 20sp down to 8sp in 1sp steps to fit; the last argument is
        // TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 20, 1, 2);

        // 5dp horizontal and 2dp vertical padding, converted to pixels for the screen density.
        int paddingPixel = ViewUtils.dpToPx(5, getContext());
        int paddingPixelVert = ViewUtils.dpToPx(2, getContext());
        setPadding(paddingPixel, paddingPixelVert, paddingPixel, paddingPixelVert);

        setMaxLines(1);
        setText(this.config.getText());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        resolveColors(config.getDefaultStyle(), mobileConfig);

        String buttonFont = mobileConfig.getAndroidLayoutCellDisplayTextFont();
        Context context = getContext();
        // The font is applied only when the asset preloads; otherwise the default typeface stays.
        if (buttonFont != null && TypefaceHelper.preload(context.getAssets(), buttonFont)) {
                setTypeface(TypefaceHelper.getTypeface(context.getAssets(), buttonFont), Typeface.NORMAL);
        }

        Optional<String> registrationId = GcmRegistration.getRegistrationId();
        // Without a registration id, NOTIFYME falls to the plain click listener below like any
        // other action. While fetchSubscriptions is pending, no click listener is set, and a null
        // id set leaves the button without one.
        if (config.getAction() == ButtonConfig.Action.NOTIFYME && registrationId.isPresent()) {
            Uri uri = Uri.parse(config.getLink());
            String productId = uri.getLastPathSegment();
            subscriptionRepository.fetchSubscriptions(ids -> {
                if (ids != null) {
                    applyNotifyState(mobileConfig, ids, productId, subscriptionRepository);
                }
            });

        }
        else {
            // The listener is optional; without one, clicks do nothing.
            setOnClickListener(view -> {
                if (listener != null) {
                    listener.onAction(config.getAction(), config.getLink());
                }
            });
        }
    }

    /**
     * Works out two colours: the fill, held in bgColor, and the text colour, held in
     * backgroundColor. Each starts from the style model and falls back to the primary button
     * colours. A known type name, compared ignoring case, then overrides both; "hollow", for
     * example, gives a transparent fill and black text. A null fill becomes transparent. The
     * method returns the text colour, which applyNotifyState uses to tint its checkmark.
     */
    private Integer resolveColors(StyleConfigModel styleConfig, MobileConfig mobileConfig) {
        Integer bgColor = styleConfig != null && styleConfig.getTextColor() != null ? styleConfig.getTextColor() : mobileConfig.getPrimaryButtonColor();
        Integer backgroundColor = styleConfig !=null && styleConfig.getBackgroundColor() != null ? styleConfig.getBackgroundColor() : mobileConfig.getPrimaryButtonTextColor();
        if (styleConfig != null) {
            if ("primary".equalsIgnoreCase(styleConfig.getType())) {
                bgColor = mobileConfig.getPrimaryButtonColor();
                backgroundColor = mobileConfig.getPrimaryButtonTextColor();

            } else if ("secondary".equalsIgnoreCase(styleConfig.getType())) {
                bgColor = mobileConfig.getSecondaryButtonColor();
                backgroundColor = mobileConfig.getSecondaryButtonTextColor();

            } else if ("transaction".equalsIgnoreCase(styleConfig.getType())) {
                bgColor = mobileConfig.getTransactionButtonColor();
                backgroundColor = mobileConfig.getTransactionButtonColor();

            } else if ("hollow".equalsIgnoreCase(styleConfig.getType())) {
                bgColor = Color.TRANSPARENT;
                backgroundColor = Color.BLACK;

            } else if ("hollowBorder".equalsIgnoreCase(styleConfig.getType())) {
                setBackgroundResource(R.drawable.form_field_border);
                bgColor = null;
                backgroundColor = Color.BLACK;

            } else if ("link".equalsIgnoreCase(styleConfig.getType())) {
                bgColor = Color.TRANSPARENT;
                backgroundColor = Color.BLACK;
            }
        }

        GradientDrawable buttonBackground;
        if (bgColor != null) {
            buttonBackground = new GradientDrawable();
            buttonBackground.setColor(bgColor);
        }
        else {
            buttonBackground = new GradientDrawable();
            buttonBackground.setColor(Color.TRANSPARENT);
        }

        if (styleConfig != null) {
            // A border is drawn only when a positive width and a border colour are both given; the
            // width is in dp.
            if (styleConfig.getScale() > 0 && styleConfig.getBorderColor() != null) {
                buttonBackground.setStroke(ViewUtils.dpToPxDouble(styleConfig.getScale(), getContext()), styleConfig.getBorderColor());
            }
            // The filled flag rounds the corners with a 2dp radius.
            if (styleConfig.isFilled()) {
                buttonBackground.setCornerRadius(ViewUtils.dipToPixels(getResources(), 2f));
            }
            // The link type or the outlined flag underlines the whole current text.
            if ("link".equalsIgnoreCase(styleConfig.getType()) || styleConfig.isOutlined()) {
                SpannableString textContent = new SpannableString(getText());
                textContent.setSpan(new UnderlineSpan(), 0, textContent.length(), 0);
                setText(textContent);
            }
        }
        setBackground(buttonBackground);
        setTextColor(backgroundColor);
        return backgroundColor;
    }

    /**
     * Shows the subscribed look when productId is in the subscribed set and a success style
     * exists; otherwise it sets a click handler that subscribes. After a subscribe call succeeds,
     * the handler fetches the set again and calls this method once more, so a successful
     * subscription switches the button to its success look.
     */
    private void applyNotifyState(MobileConfig mobileConfig, Set<String> ids, String productId, SubscriptionRepository subscriptionRepository) {
        if (ids != null && ids.contains(productId) && config.getSuccessStyle() != null) {

            // Posted to the view's message queue so it runs on the UI thread; the check below
            // drops the work if the hosting activity is finishing or destroyed by then.
            post(() -> {
                if (getContext() == null || (getContext() instanceof Activity && (((Activity) getContext()).isFinishing() || ((Activity) getContext()).isDestroyed()))) return;

                // Restyles the button with the success style's colours. The returned text colour
                // tints the checkmark, falling back to black when null.
                Integer iconColor = resolveColors(config.getSuccessStyle().getStyle(), mobileConfig);
                if (config.getSuccessStyle().isVisible()) {
                    // The icon side is the height minus height/1.70, about 41% of it. A 100px
                    // button gives 100 - 58.8 = 41.2, truncated to 41.
                    int size = (int) (getHeight() - (getHeight() / 1.70));
                    Drawable drawable = getResources().getDrawable(R.drawable.checkmark_custom);
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other users of the same resource.
                    drawable.mutate();
                    drawable.setBounds(0, 0, size, size);
                    if (iconColor != null) {
                        DrawableCompat.setTint(drawable, iconColor);

                    }
                    else {
                        DrawableCompat.setTint(drawable, Color.BLACK);
                    }
                    // setCompoundDrawables uses the bounds set above; the third slot places the
                    // icon to the right of the text.
                    setCompoundDrawables(null, null, drawable, null);
                }

                String message = config.getSuccessStyle().getMessage();
                if (!TextUtils.isEmpty(message)) {
                    setText(message);
                }
                // Clearing the listener makes a subscribed button ignore clicks.
                setOnClickListener(null);
            });
        }
        else {
            setOnClickListener(view -> {
                // Each click is tracked before the product id is checked, so an empty id still
                // records the engagement but sends no request.
                CalvaFenApplication.getInstance().getAdobeAnalytics()
                        .trackEvent(new TrackingEvent("", EventType.EVENT, AnalyticsEvent.NOTIFY_ME_ENGAGEMENT, "", 0));
                if (!TextUtils.isEmpty(productId)) {
                    subscriptionRepository.subscribe(productId, apiResponse -> {
                                String message = apiResponse.getDisplayMessage();
                                if (!TextUtils.isEmpty(message)) {
                                    Toaster.showToastMessage(message);
                                }
                                    // Fetching again after subscribe lets the server's set decide
                                    // the look instead of assuming success.
                                    subscriptionRepository.fetchSubscriptions((Set<String> subscribedIds) -> {
                                        if ((subscribedIds) != null) {
                                            applyNotifyState(mobileConfig, subscribedIds, productId, subscriptionRepository);
                                        }
                                    });
                                }
                        , new ApiCallback() {
                                @Override
                                public void onServiceError(ApiResponse response) {
                                    // Service and network errors only show a toast, and the button
                                    // keeps this click handler so the user can retry.
                                    Toaster.showToastMessage(response.getErrorMessage());
                                }

                                @Override
                                public void onNetworkError(ApiResponse response) {
                                    Toaster.showToastMessage(response.getErrorMessage());
                                }
                            });
                    }
                });
        }
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(superStateKey, super.onSaveInstanceState());
        bundle.putParcelable(configKey, this.config);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes to super unchanged. Only the config
        // field is restored; text, colours and listeners from the constructor are not reapplied
        // here.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.config = bundle.getParcelable(configKey);
            state = bundle.getParcelable(superStateKey);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Receives the config's action and link when a button without subscription handling is
     * clicked.
     */
    public interface ActionListener {
        void onAction(ButtonConfig.Action action, String link);
    }
}
