/*
 * Holds a list of shipping methods, shows the chosen one as its name plus formatted price, and on
 * tap opens a dialog with one radio row per method. setShippingMethods replaces the list and picks
 * a default through selectDefaultMethod. Every selection by index goes through
 * setSelectedShippingMethod, which updates the label and, for a real pick, runs the listener.
 * Dialog rows call that same method with their index and then dismiss the dialog kept in a field.
 * Each dismissal, by pick or by cancel, sends an analytics tracking event. With no methods, a tap
 * shows a toast instead.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

import java.util.List;

/**
 * Presents a list of shipping methods, and allows the user to select one.
 */
public class ShippingMethodSelectorView extends FrameLayout implements View.OnClickListener {
    private List<ShippingMethodModel> methods = Lists.newArrayList();
    /**
     * Null until the first selection call; getSelectedShippingMethod turns that null into absent.
     */
    private Optional<ShippingMethodModel> selectedMethod;

    private TextView methodsText;
    private Runnable selectionListener;
    private AlertDialog dialog;

    public ShippingMethodSelectorView(Context context) {
        super(context);
        setUpViews();
    }

    public ShippingMethodSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        inflate(getContext(), R.layout.view_shipping_method_selector, this);

        methodsText = (TextView) findViewById(R.id.shipping_methods_text_view);

        setOnClickListener(this);
    }

    public void setShippingMethods(List<ShippingMethodModel> methods) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not reach it. A null or empty list leaves no selection and shows the prompt label.
        this.methods.clear();
        if (methods != null) {
            this.methods.addAll(methods);
            // Select the first method that has both tax and price
            if (!methods.isEmpty()) {
                selectDefaultMethod();
            } else {
                setSelectedShippingMethod(-1);
            }
        } else {
            setSelectedShippingMethod(-1);
        }
    }

    private void selectDefaultMethod() {
        boolean selected = false;

        if (methods != null && methods.size() > 0) {
            // Choose tax over no tax, if tax required
            for (int i = 0; i < methods.size(); i++) {
                ShippingMethodModel shippingMethod = methods.get(i);
                // Example: for methods [no tax, taxed with price, taxed with price], index 1 is
                // chosen. If none has both, the selection is cleared.
                if (shippingMethod.getTax() != null && shippingMethod.getPrice() != null) {
                    setSelectedShippingMethod(i);
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                setSelectedShippingMethod(-1);
            }
        }
    }

    private void setSelectedShippingMethod(int selectedShippingMethodIndex) {
        // A negative index clears the selection and shows the dialog title as a prompt. The
        // listener does not run in this branch.
        if (selectedShippingMethodIndex < 0) {
            this.selectedMethod = Optional.absent();
            methodsText.setText(R.string.view_shipping_method_dlg);
        } else {
            // A non-negative index must be inside the list, since get throws otherwise.
            ShippingMethodModel shippingMethod = methods.get(selectedShippingMethodIndex);
            String priceAndShipping = CurrencyFormatter.formatPrice(shippingMethod.getPrice(), shippingMethod.getCurrencyCode());

            methodsText.setText(shippingMethod.getName() + " (" + priceAndShipping + ")");
            selectedMethod = Optional.of(shippingMethod);

            if (selectionListener != null) {
                selectionListener.run();
            }
        }
    }

    public void replaceMethod(String methodId, ShippingMethodModel newMethod) {
        if (methodId == null || methods == null) {
            return;
        }

        int methodIndex = -1;

        for (int i = 0; i < methods.size(); i++) {
            ShippingMethodModel shippingMethod = methods.get(i);
            if (methodId.equals(shippingMethod.getShippingMethodId())) {
                methodIndex = i;
                // When an entry matches by id, newMethod becomes the selection whether or not the
                // matched entry was selected. Optional.of throws NullPointerException if newMethod
                // is null.
                this.selectedMethod = Optional.of(newMethod);
                break;
            }
        }

        if (methodIndex != -1) {
            // The replacement keeps its list position, so dialog rows stay in the same order. The
            // label is not refreshed and the listener is not run here.
            methods.remove(methodIndex);
            methods.add(methodIndex, selectedMethod.get());
        }
    }

    public Optional<ShippingMethodModel> getSelectedShippingMethod() {
        return (selectedMethod == null) ? Optional.absent() : selectedMethod;
    }

    public void selectMethodWithTax() {
        // Picks the first method with a tax without updating the label or running the listener. If
        // none has one, the old selection stays.
        for (ShippingMethodModel shippingMethod : methods) {
            if (shippingMethod.getTax() != null) {
                selectedMethod = Optional.of(shippingMethod);
                break;
            }
        }
    }

    public void setOnSelectedShippingMethodChangedListener(Runnable listener) {
        selectionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (methods.isEmpty()) {
            Toaster.showToastResource(R.string.view_shipping_method_no_data_msg);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(buildDialogView());
            builder.setTitle(R.string.view_shipping_method_dlg);
            // Kept in a field so the row click handlers built in buildDialogView can dismiss it.
            dialog = builder.create();
            dialog.show();
            // The dismiss listener fires after a row pick as well as after a cancel, so the close
            // event is tracked in both cases.
            dialog.setOnDismissListener(dialog1 -> CalvaFenApplication.getInstance().getAdobeAnalytics()
                    .trackEvent(new TrackingEvent(
                            "checkout:shipping:close",
                            EventType.NAVIGATION,
                            AnalyticsEvent.MANAGE_SHIPPING_METHOD_DIALOG_DISMISS,
                            null,
                            0)));
        }
    }

    private View buildDialogView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.view_shipping_method_selector_alert, null);

        LinearLayout shippingMethodsLayout = (LinearLayout) dialogView.findViewById(R.id.list);

        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();
        String codDisclaimer = mobileConfig.getCodDisclaimer();
        // The COD disclaimer is shown only when the mobile config enables it and its text is
        // non-empty. Otherwise the view keeps the visibility set in its layout.
        if (mobileConfig.isCodEnabled() && codDisclaimer != null && !codDisclaimer.isEmpty()) {
            TextView codDisclaimerView = (TextView) dialogView.findViewById(R.id.cod_disclaimer);
            codDisclaimerView.setText(codDisclaimer);
            codDisclaimerView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < methods.size(); i++) {
            ShippingMethodModel shippingMethod = methods.get(i);
            String priceAndShipping = CurrencyFormatter.formatPrice(shippingMethod.getPrice(), shippingMethod.getCurrencyCode());
            View methodView = layoutInflater.inflate(R.layout.view_shipping_method_selector_shipping_method, shippingMethodsLayout, false);
            TextView methodText = (TextView) methodView.findViewById(R.id.shipping_method_text_view);
            methodText.setText(shippingMethod.getName() + " (" + priceAndShipping + ")");

            // A row's radio is checked when its model equals the current selection by the model's
            // equals.
            if (getSelectedShippingMethod().isPresent() && getSelectedShippingMethod().get().equals(shippingMethod)) {
                RadioButton radio = (RadioButton) methodView.findViewById(R.id.radio_button);
                radio.setChecked(true);
            }

            // The loop index is copied to a final local so each row's listener selects its own
            // method.
            final int index = i;
            methodView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedShippingMethod(index);
                    dialog.dismiss();
                }
            });
            shippingMethodsLayout.addView(methodView);
        }

        return dialogView;
    }
}
