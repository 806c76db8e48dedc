/*
 * Shows the chosen payment card and, on tap, a dialog listing every saved card plus an "add card"
 * option. Picking a card may first prompt for a CVV of up to four digits. The CVV is checked with
 * isValidCvc, then either encrypted through the Braintree WebView or stored on the card as typed.
 * The listener hears each selection through setSelectedPaymentCardByIndex, which swaps the shown
 * PaymentCardView. Deleting a card goes through the host Context, which must implement
 * CardDeleter. The list is then replaced with the server's list and the dialog closes.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view registers itself as its own click listener, so tapping the shown card opens the
 * selector dialog.
 */
public class PaymentOptionSelectorView extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks for the host: a card was chosen, or the user asked to add a new card.
     */
    public interface PaymentOptionListener {
        void onCardSelected(CustomerCardModel card);

        void onAddCardSelected();
    }

    /**
     * The host Context must implement this; the view passes it the success listener and the
     * ApiCallback for error reporting.
     */
    public interface CardDeleter {
        void deleteCard(CustomerCardModel card, Response.Listener<DeleteCardResponse> successListener, ApiCallback errorListener);
    }

    /**
     * Holds its own copy of the cards; setPaymentCards and the delete response replace its
     * contents rather than the list object.
     */
    private List<CustomerCardModel> paymentCards = Lists.newArrayList();
    private Optional<CustomerCardModel> selectedCard = Optional.absent();
    private PaymentOptionListener listener;
    /**
     * Set on each onClick and read later by the card rows, the add-card row and the delete
     * handlers to dismiss or check the open selector.
     */
    private AlertDialog dialog;
    private CardDeleter cardDeleter;
    private MobileConfig config;
    private BraintreeWebViewFactory encryptionWrapper;
    /**
     * Stays null until setBraintreeEncryptionWrapper is called; whether it is null decides if an
     * entered CVV is encrypted or applied as typed.
     */
    private WebView webView = null;
    /**
     * Kept for the Toast calls inside the CVV dialog handlers.
     */
    private Context context;

    public PaymentOptionSelectorView(Context context) {
        super(context);
        // Runs before this.context is assigned, so initFromContext uses only its parameter.
        initFromContext(context);
        this.context = context;
    }

    public PaymentOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context);
        this.context = context;

    }

    /**
     * Reads the mobile config once at construction; hasCvv and isPaymentDeletionShown are taken
     * from this snapshot.
     */
    private void initFromContext(Context context) {
        config = MobileConfigManager.getInstance().getConfig();
        setOnClickListener(PaymentOptionSelectorView.this);
        if(context instanceof CardDeleter) {
            this.cardDeleter = (CardDeleter) context;
        } else {
            // Constructing the view in a Context that is not a CardDeleter fails at once rather
            // than at the first delete.
            throw new IllegalStateException("Host of view must extend host interface");
        }
    }

    /**
     * Without CVV, a card is selected at once: the first preferred card, or else card 0. For
     * example, with preferred flags [false, true, true], index 1 is chosen and the loop stops.
     * With CVV, nothing is selected here and the user must pick a card in the dialog.
     */
    public void setPaymentCards(List<CustomerCardModel> paymentCards) {
        this.paymentCards.clear();
        this.paymentCards.addAll(paymentCards);

        if(!config.hasCvv()) {
            for(int i = 0; i < paymentCards.size(); i++) {
                if (paymentCards.get(i).isPreferredCard()) {
                    setSelectedPaymentCardByIndex(i);
                    return;
                }
            }

            // An empty list selects nothing and leaves the current child views and selectedCard as
            // they were.
            if(!paymentCards.isEmpty()) {
                setSelectedPaymentCardByIndex(0);
            }

            return;
        }
        //If user CVV scheme, let the user select a card
    }

    /**
     * cardIndex must be within paymentCards, since the list lookup has no bounds check. The
     * displayed card is rebuilt each time rather than updated in place.
     */
    public void setSelectedPaymentCardByIndex(int cardIndex) {
        CustomerCardModel card = paymentCards.get(cardIndex);
        PaymentCardView view = new PaymentCardView(getContext());
        view.setCard(card);

        // Removing every child first means at most one PaymentCardView is shown.
        removeAllViews();
        addView(view);

        selectedCard = Optional.of(card);

        //notify the activity or fragment that hosts this view that the card has changed
        if(listener != null) {
            // The listener, if set, is notified after the display and selectedCard are updated.
            listener.onCardSelected(card);
        }
    }

    /**
     * Matches by equals, not identity; the first match is selected, and a card that is not in the
     * list changes nothing.
     */
    public void setSelectedPaymentCardById(CustomerCardModel card) {
        for (int i = 0; i < paymentCards.size(); i++) {
            if (paymentCards.get(i).equals(card)) {
                setSelectedPaymentCardByIndex(i);
                break;
            }
        }
    }

    public Optional<CustomerCardModel> getSelectedPaymentCard() {
        return selectedCard;
    }

    public void setOnPaymentOptionClickedListener(PaymentOptionListener listener) {
        this.listener = listener;
    }

    /**
     * The analytics event is logged before the dialog is built, so every tap is counted even when
     * there are no cards.
     */
    @Override
    public void onClick(View v) {

        Map userActionProperties = new HashMap();
        userActionProperties.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "Checkout");
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(new TrackingEvent("Checkout:payment_popup",
                EventType.NAVIGATION, AnalyticsEvent.MANAGE_PAYMENT_METHOD,null,0),userActionProperties);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.view_payment_option_selector_dlg);
        builder.setView(buildSelectorView());
        // The dialog is stored in the field before show, so the row handlers built inside
        // buildSelectorView can dismiss it.
        dialog = builder.create();
        dialog.show();
        // The listener is attached after show, but it still fires on every later dismissal,
        // including the dismiss calls made by row clicks.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(new TrackingEvent("Checkout:manage_payment_method:close",EventType.NAVIGATION,AnalyticsEvent.MANAGE_PAYMENT_METHOD_CLOSE,null,0));
            }
        });

    }

    /**
     * Builds one row per card, in list order, followed by the add-card row. The progress bar is
     * shared by all the delete buttons in this dialog.
     */
    private View buildSelectorView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.view_payment_card_selector_alert, null);
        LinearLayout paymentOptionList = (LinearLayout) contentView.findViewById(R.id.list);
        final View progressBar = contentView.findViewById(R.id.progressBar);

        for(int i = 0; i < paymentCards.size(); i++) {
            final CustomerCardModel card = paymentCards.get(i);

            View paymentView = inflater.inflate(R.layout.view_payment_card_selector_payment_card_option, paymentOptionList, false);
            ((PaymentCardView) paymentView.findViewById(R.id.payment_card_view)).setCard(card);
            //Select the card that is already selected.
            if(getSelectedPaymentCard().isPresent() && getSelectedPaymentCard().get() == card) {
                // The radio button is checked when the row's card is the same object as
                // selectedCard, which holds when it came from this list.
                RadioButton selectedButton = (RadioButton) paymentView.findViewById(R.id.radio_button);
                selectedButton.setChecked(true);
            }

            ImageView imageView = (ImageView) paymentView.findViewById(R.id.image);
            // The trash icon gets a click handler only when the config allows card deletion.
            if(config.isPaymentDeletionShown()) {
                setupDeleteButton(imageView, progressBar, card);
            }

            // The index is captured rather than the card, so the click reads paymentCards again at
            // that position when tapped.
            final int index = i;
            paymentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomerCardModel selected = paymentCards.get(index);
                    // The selector closes before any CVV prompt, so the CVV dialog stands alone.
                    dialog.dismiss();
                    final String maybeCvv = selected.getCvc();

                    // A prompt appears only when the card needs a CVV and none is stored;
                    // otherwise the card is selected at once.
                    if(!selected.isCvvOptional() && (maybeCvv == null || maybeCvv.isEmpty())) {
                        final EditText editTextInput = new EditText(getContext());
                        // The input accepts at most four characters, and only the digits 0 to 9.
                        editTextInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                        editTextInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                        new AlertDialog.Builder(getContext())
                            .setTitle("")
                            .setMessage(R.string.ui_enter_cvv)
                            .setView(editTextInput)
                            .setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String cvvToValidate = editTextInput.getText().toString();
                                    // The CVV is set on the card only so that isValidCvc can check
                                    // it.
                                    selected.setCvc(cvvToValidate);

                                    // An invalid entry is reset to an empty string, the user is
                                    // told, and the card stays unselected.
                                    if(!selected.isValidCvc()) {
                                        selected.setCvc("");
                                        Toast.makeText(context,R.string.ui_invalid_cvv,Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // A valid CVV is cleared before the encryption path runs, so
                                    // the plain value is not left on the card unless applyCvc sets
                                    // it again.
                                    selected.setCvc(null);
                                    if(webView!=null){
                                        final CustomerCardModel finalSelected = selected;
                                        final int finalIndex = index;
                                        final String stringCvv = cvvToValidate;

                                        // When evaluateEncryption returns true, the card is
                                        // selected later, in the callback, with the encrypted CVC.
                                        // When it returns false, the plain CVV is applied through
                                        // applyCvc instead.
                                        if(!encryptionWrapper.evaluateEncryption(webView, stringCvv, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String encryptedCvv) {
                                                // This runs only once the WebView gives back the
                                                // encrypted value, so the selection happens
                                                // asynchronously.
                                                finalSelected.setEncryptedCvc(encryptedCvv);
                                                setSelectedPaymentCardByIndex(finalIndex);
                                            }
                                        })) {
                                            applyCvc(stringCvv);
                                        }

                                    }else{
                                        // With no WebView configured, the typed CVV is stored on
                                        // the card as typed.
                                        applyCvc(cvvToValidate);
                                    }
                                }

                                // Stores the CVV, checks it again, and selects the card at the
                                // captured index only when it is valid.
                                private void applyCvc(String cvc) {
                                    selected.setCvc(cvc);

                                    if (!selected.isValidCvc()) {
                                        selected.setCvc("");
                                        Toast.makeText(context, R.string.ui_invalid_cvv, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    setSelectedPaymentCardByIndex(index);
                                }
                            })
                            .setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling shows the invalid-CVV message and selects
                                    // nothing.
                                    Toast.makeText(context,R.string.ui_invalid_cvv, Toast.LENGTH_LONG).show();
                                }
                            }).show();
                        // Returning here keeps the code below from selecting the card before a CVV
                        // has been entered.
                        return;
                    }
                    setSelectedPaymentCardByIndex(index);

                }
            });

            paymentOptionList.addView(paymentView);
        }

        View addPaymentCardView = inflater.inflate(R.layout.view_payment_card_selector_add_card_option, paymentOptionList, false);
        addPaymentCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing to add a card clears both the selection and the shown card before the
                // listener is told.
                selectedCard = Optional.absent();
                dialog.dismiss();
                removeAllViews();

                if(listener != null) {
                    listener.onAddCardSelected();
                }
            }
        });

        // The add-card row is always last, even when there are no saved cards.
        paymentOptionList.addView(addPaymentCardView);

        return contentView;
    }

    /**
     * Sets the trash icon on the row and opens a confirmation dialog when it is tapped.
     */
    private void setupDeleteButton(ImageView view, final View progressBar, final CustomerCardModel card) {
        view.setImageResource(R.drawable.ic_trash);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog deleteDialog = createDeleteDialog(getContext(), progressBar, card);
                if (deleteDialog != null) {
                    deleteDialog.show();
                }
            }
        });
    }

    /**
     * Shows an empty PaymentCardView with no card bound and clears the selection; the listener is
     * not notified.
     */
    public void resetSelection(){
        PaymentCardView view = new PaymentCardView(getContext());
        removeAllViews();
        selectedCard = Optional.absent();
        addView(view);
    }

    /**
     * Builds the confirmation dialog. Its positive button shows the progress bar and asks the host
     * to delete the card; the negative button only closes it.
     */
    private AlertDialog createDeleteDialog(Context context, final View progressView, final CustomerCardModel card) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.ui_account_manage_cards_delete_confirm_dlg)
                .setNegativeButton(R.string.ui_account_manage_cards_delete_confirm_dlg_neg, null)
                .setPositiveButton(R.string.ui_account_manage_addresses_delete_confirm_dlg_pos, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        progressView.setVisibility(VISIBLE);
                        // A null card skips the request and shows the address-deletion error
                        // string.
                        if (card != null) {
                            cardDeleter.deleteCard(card, new Response.Listener<DeleteCardResponse>() {
                                @Override
                                public void onResponse(DeleteCardResponse cardResponse) {
                                    handleResponse(cardResponse);
                                }

                                public void handleResponse(DeleteCardResponse response) {
                                    if(response != null) {
                                        // A non-null response replaces the whole local list; a
                                        // null card list from the server leaves it empty.
                                        paymentCards.clear();
                                        if(response.getCardList() != null) {
                                            paymentCards.addAll(response.getCardList());
                                        }
                                        // The selection is cleared only when the deleted card
                                        // equals the selected one; another card stays selected.
                                        if (selectedCard.isPresent() && selectedCard.get().equals(card)) {
                                            resetSelection();
                                        }
                                    }

                                    // The open selector still shows the old rows, so it is
                                    // dismissed after the update; if it was already closed, the
                                    // progress bar stays as it is.
                                    if (dialog.isShowing()) {
                                        progressView.setVisibility(GONE);
                                        dialog.dismiss();
                                    }
                                }
                            }, new ApiCallback() {
                                @Override
                                public void onServiceError(ApiResponse response) {
                                    super.onServiceError(response);
                                    showError();
                                }

                                @Override
                                public void onNetworkError(ApiResponse response) {
                                    super.onNetworkError(response);
                                    showError();
                                }

                                // The error is shown only while the selector is open, and the
                                // progress bar is hidden at the same time.
                                private void showError() {
                                    if (dialog.isShowing()) {
                                        progressView.setVisibility(GONE);
                                        Toast.makeText(getContext(), R.string.view_payment_selector_error_deleting, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), R.string.view_address_selector_error_deleting, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create();
    }

    /**
     * Must be called with a non-null wrapper; creating the WebView here turns on the encryption
     * path for CVVs entered afterward.
     */
    public void setBraintreeEncryptionWrapper(BraintreeWebViewFactory wrapper){
        this.encryptionWrapper = wrapper;
        this.webView = encryptionWrapper.createWebView();
    }
}
