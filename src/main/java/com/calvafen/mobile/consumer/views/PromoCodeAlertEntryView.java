/*
 * Shows a tappable label that switches between two string resources depending on whether a promo
 * code is held. A tap opens an alert dialog with a text field. Confirming the dialog passes the
 * typed text to setPromoCode, which stores it, refreshes the label and runs the registered change
 * listener.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;

/**
 * A view that prompts the user for a promo code when clicked. It displays a text indication of whether or not
 * the user has entered a promo code.
 */
public class PromoCodeAlertEntryView extends FrameLayout implements View.OnClickListener {
    /**
     * Absent until setPromoCode receives a non-null value, so a new view shows the no-code label.
     */
    private Optional<String> promoCode = Optional.absent();

    private TextView promoCodeText;
    private Runnable promoCodeListener;

    public PromoCodeAlertEntryView(Context context) {
        super(context);
        setUpViews();
    }

    public PromoCodeAlertEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        inflate(getContext(), R.layout.view_promo_code_alert_entry, this);

        promoCodeText = (TextView) findViewById(R.id.promo_code_text_view);
        updateLabel();

        setOnClickListener(this);
    }

    private void updateLabel() {
        promoCodeText.setText(promoCode.isPresent() ? R.string.view_promotion_code_entry_has_code_label
                                                    : R.string.view_promotion_code_entry_no_code_label);
    }

    public void setPromoCode(String promoCode) {
        // fromNullable lets null clear the code. Any non-null string counts as present and selects
        // the has-code label, including an empty one confirmed from the dialog.
        this.promoCode = Optional.fromNullable(promoCode);
        updateLabel();

        // The listener runs on every call, even when the new value equals the old one.
        if (promoCodeListener != null) {
            promoCodeListener.run();
        }
    }

    public Optional<String> getPromoCode() {
        return promoCode;
    }

    public void setOnPromoCodeChangedListener(Runnable listener) {
        promoCodeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A fresh popup layout is inflated on each tap with no parent, so text typed in an earlier
        // dialog is not kept.
        ViewGroup contentView = (ViewGroup) inflate(getContext(), R.layout.view_promo_code_alert_entry_popup, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.promo_code_edit_text);
        // Focus on the field, together with the soft-input mode set on the dialog window below,
        // opens the keyboard as the dialog appears.
        editText.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.view_promotion_code_entry_enter_code_dlg)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is passed as typed, so an untouched field sets an empty but
                        // present code.
                        setPromoCode(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
