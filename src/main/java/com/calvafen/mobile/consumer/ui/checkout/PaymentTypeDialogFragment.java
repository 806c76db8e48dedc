/*
 * Lets the user pick a payment type from a radio group in a dialog without a title, then reports
 * the choice to the hosting activity. newInstance stores the current type's label in the
 * arguments. onCreateDialog reads that label back to pre-check the matching button. The select
 * button maps the checked button to a PaymentType, calls the listener captured in onAttach, and
 * dismisses the dialog. The host activity must implement PaymentTypeListener, or attaching fails.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.gpshopper.charlotterusse.R;

public class PaymentTypeDialogFragment extends DialogFragment {

    public PaymentTypeDialogFragment() {
    }



    public interface PaymentTypeListener {
        void onPaymentTypeSelected(PaymentType paymentType);
    }

    private PaymentTypeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check is made on the activity, not on the passed context or a parent fragment. A
        // host that does not implement the listener gets IllegalStateException at attach time,
        // before any click can reach an unset listener.
        if (getActivity() instanceof PaymentTypeListener) {
            listener = (PaymentTypeListener) getActivity();
        } else {
            throw new IllegalStateException("Host must implement listener");
        }
    }

    /**
     * Bundle key under which newInstance writes the label and onCreateDialog reads it back.
     */
    private static String paymentTypeKey = "PAYMENT_TYPE_KEY";

    public static PaymentTypeDialogFragment newInstance(PaymentType paymentType) {
        PaymentTypeDialogFragment fragment = new PaymentTypeDialogFragment();
        // A null type leaves the fragment without arguments, so no button is pre-checked.
        // CREDIT_CARD stores a null label, which matches neither label check in onCreateDialog, so
        // it pre-checks nothing either.
        if (paymentType != null) {
            Bundle args = new Bundle();
            args.putString(paymentTypeKey, paymentType.getLabel());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View layout = View.inflate(getContext(), R.layout.dialog_cod, null);
        builder.setView(layout);

        final Dialog dialog = builder.create();
        // Removes the dialog's title area so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.dialog_cod_options);

        // Only the two delivery types can be pre-checked. Any other stored value leaves the group
        // in the state the layout defines.
        if (getArguments() != null) {
            String existingPaymentType = getArguments().getString(paymentTypeKey, null);
            if (PaymentType.CC_ON_DELIVERY.getLabel().equals(existingPaymentType)) {
                radioGroup.check(R.id.dialog_cod_cb_2);
            }
            else if (PaymentType.CASH_ON_DELIVERY.getLabel().equals(existingPaymentType)){
                radioGroup.check(R.id.dialog_cod_cb_1);
            }
        }

        layout.findViewById(R.id.dialog_cod_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If none of the three mapped buttons is checked, no callback fires, but the
                // dialog is still dismissed below.
                if (radioGroup.getCheckedRadioButtonId() == R.id.dialog_cod_cb_3) {
                    listener.onPaymentTypeSelected(PaymentType.CREDIT_CARD);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.dialog_cod_cb_2) {
                    listener.onPaymentTypeSelected(PaymentType.CC_ON_DELIVERY);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.dialog_cod_cb_1) {
                    listener.onPaymentTypeSelected(PaymentType.CASH_ON_DELIVERY);
                }

                PaymentTypeDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }


    /**
     * The label is the value newInstance stores and onCreateDialog compares against. CREDIT_CARD
     * has none, so it can be reported but never pre-selected.
     */
    public enum PaymentType {
        CC_ON_DELIVERY("Credit"),
        CASH_ON_DELIVERY("Cash"),
        CREDIT_CARD(null);

        private final String label;

        PaymentType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
