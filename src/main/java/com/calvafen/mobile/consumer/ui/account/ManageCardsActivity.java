/*
 * Lists the signed-in customer's saved payment cards in a RecyclerView. Cards are added through
 * PaymentCardActivity and deleted after confirmation, and when the config allows, a tapped card
 * becomes preferred. The cards field backs the adapter: it is filled from paymentFacade in
 * onCreate, replaced by reloadCards and trimmed in place after a delete, each time followed by an
 * adapter notification. A save runs saveCard; a backend save then goes through
 * setPreferredAddress, and every save ends in finishOrReload. In add mode the editor opens
 * immediately, and the screen finishes with RESULT_OK after a save or without a result on cancel.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ManageCardsActivity extends AbstractStyledActivity {
  private final static String EXTRA_MODE = "mode";
  /**
   * The only named mode; any other value, including the -1 default, behaves as manage mode.
   */
  private final static int MODE_ADD = 1;
  private final static int REQUEST_ID_ADD_CARD = 0x1;

  private int mode;
  private String customerId;
  /**
   * Backing list for CardAdapter; every change to it is followed by a notify call so the rows
   * match its contents.
   */
  private final List<CustomerCardModel> cards = new ArrayList<>();

  @BindView(R.id.card_list)
  RecyclerView recyclerView;
  @Inject
  CardRepository paymentFacade;
  @Inject
  AddressManager addressFacade;
  @BindView(R.id.preferred_explanation)
  TextView preferredTextview;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);

    if (SessionCache.hasValidSession()
        && CalvaFenApplication.getInstance().getCustomerId().isPresent()) {

      setContentView(R.layout.activity_account_manage_cards);
      ButterKnife.bind(this);
      // newIntent sets no extra, so manage mode reads -1 here.
      mode = getIntent().getIntExtra(EXTRA_MODE, -1);
      // Filled before the adapter is attached, so the first layout already shows the stored cards.
      cards.addAll(paymentFacade.getCards());
      findViewById(R.id.add_card_button).setOnClickListener(view -> {
        Intent intent = PaymentCardActivity.createIntent(this, false, false);
        startActivityForResult(intent, REQUEST_ID_ADD_CARD);
      });

      LinearLayoutManager layout = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layout);
      recyclerView.setHasFixedSize(true);
      DividerItemDecoration divider = new DividerItemDecoration(this, layout.getOrientation());
      divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.recyclerview_payment_decorator));
      recyclerView.addItemDecoration(divider);
      recyclerView.setAdapter(new CardAdapter());

      customerId = CalvaFenApplication.getInstance().getCustomerId().get();

      if (mode == MODE_ADD) {
        // True only when the config has ship-to-store and the cart is in store-pickup mode.
        boolean shipStore = getMobileConfig().hasShipStore() && ShoppingCart.storePickupMode;
        // The first flag asks the card screen to offer the pickup address, but only when
        // ship-to-store is off or the cart is not in store-pickup mode, and a pickup option exists.
        Intent intent = PaymentCardActivity.createIntent(this, !shipStore && ShoppingCart.getShippingAddress() != null, false);
        startActivityForResult(intent, REQUEST_ID_ADD_CARD);
      }

      // Shown only when preferred payment selection is enabled, the same check that enables
      // tap-to-prefer on rows.
      if (preferredTextview != null) {
        if (getMobileConfig().hasPreferredPaymentSelection()) {
          preferredTextview.setVisibility(View.VISIBLE);
        } else {
          preferredTextview.setVisibility(View.GONE);
        }
      }

    } else {
      Toaster.showToastResource(R.string.ui_login_must_login_err);
      Intent intent = MerchantSignInActivity.createIntent(this, false, true);
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or incomplete result closes this screen in add mode; in manage mode it stays open.
    if (resultCode != RESULT_OK || data == null ||
        PaymentCardActivity.getPaymentCardExtra(data) == null) {
      if (mode == MODE_ADD) {
        finish();
      }
      return;
    }
    switch (requestCode) {
      case REQUEST_ID_ADD_CARD: {
        // Unlike the address screen, the add is tracked in both modes.
        CalvaFenApplication.getInstance().getAdobeAnalytics()
            .trackEvent(new TrackingEvent(getScreenName(), EventType.ACCOUNT,
                AnalyticsEvent.ADD_PAYMENT_CARD, "", 0));
        AddressWrapper addressWrapper = PaymentCardActivity.getAddressExtra(data);
        // The cart's shipping address replaces the editor's address only when the editor reported
        // same-as-shipping and ship-to-store pickup is not active. For example, with ship-to-store
        // configured and storePickupMode true, the editor's address is used even if
        // same-as-shipping was chosen.
        AddressWrapper address = (!getMobileConfig().hasShipStore() || !ShoppingCart.storePickupMode)
            && PaymentCardActivity.isSameAsShippingExtra(data) ?
            ShoppingCart.getShippingAddress() : addressWrapper;
        saveCard(
            PaymentCardActivity.getShouldCallBackendExtra(data),
            PaymentCardActivity.getPaymentCardExtra(data),
            address);
        break;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pending card requests are cancelled, so their callbacks may not hide progress; it is hidden
    // here instead.
    paymentFacade.cancelPendingRequests();
    hideProgress();
  }

  /**
   * Progress stays up until finishOrReload or reloadCards hides it. A backend save reloads
   * addresses through setPreferredAddress first; a local save goes straight to finishOrReload.
   * Both error paths show a message and rebuild the list from the repository.
   */
  private void saveCard(boolean shouldCallBackend, CustomerCardModel card,
      AddressWrapper address) {
    showProgressFromResource(R.string.ui_account_manage_cards_adding_msg);
    paymentFacade.addCard(
        shouldCallBackend,
        customerId,
        card,
        address,
        new Response.Listener<List<CustomerCardModel>>() {
          @Override
          public void onResponse(List<CustomerCardModel> response) {
            if (shouldCallBackend) {
              setPreferredAddress();
            } else {
              finishOrReload();
            }
          }
        },
        new ApiCallback() {
          @Override
          public void onServiceError(ApiResponse e) {
            Toaster.showToastMessage(e.getErrorMessage());
            reloadCards();
          }

          @Override
          public void onNetworkError(ApiResponse cachedResponse) {
            // The network error message is taken from the cached response passed to the callback.
            Toaster.showToastMessage(cachedResponse.getErrorMessage());
            reloadCards();
          }
        });
    // Set as soon as the save is issued, whatever its outcome.
    CalvaFenApplication.getInstance().accountDataChanged = true;
  }

  private void removeCard(CustomerCardModel cardToRemove) {
    showProgressFromResource(R.string.ui_account_manage_cards_removing_msg);
    // On success the card is dropped from the list in place rather than reloading all cards;
    // errors reload from paymentFacade instead.
    paymentFacade.deleteCard(
        customerId,
        cardToRemove,
        response -> {
          // Finds the row by equals. For example, with cards [A, B, C] and B removed, the index is
          // 1, the list becomes [A, C] and row 1 is removed. If no card matches, the index stays
          // -1 and only the progress is hidden.
          int cardIndex = -1;
          for (int i = 0; i < cards.size(); i++) {
            if (cardToRemove.equals(cards.get(i))) {
              cardIndex = i;
              break;
            }
          }
          hideProgress();
          if (cardIndex != -1) {
            cards.remove(cardIndex);
            //Remove the card field.
            recyclerView.getAdapter().notifyItemRemoved(cardIndex);
          }
        },
        new ApiCallback() {
          @Override
          public void onServiceError(ApiResponse e) {
            Toaster.showToastMessage(e.getErrorMessage());
            reloadCards();
          }

          @Override
          public void onNetworkError(ApiResponse cachedResponse) {
            Toaster.showDefaultError();
            reloadCards();
          }
        });
    CalvaFenApplication.getInstance().accountDataChanged = true;
  }

  @Override
  protected String getScreenName() {
    return "MANAGE_PAYMENT_CARDS";
  }

  /**
   * Replaces the list with the repository's current cards, redraws every row and hides progress;
   * used after errors and after a manage-mode save.
   */
  private void reloadCards() {
    cards.clear();
    cards.addAll(paymentFacade.getCards());
    recyclerView.getAdapter().notifyDataSetChanged();
    hideProgress();
  }

  /**
   * Loads the customer's addresses after a backend card save. Success and both error kinds all
   * continue to finishOrReload, so a failed load does not stop the screen from finishing or
   * reloading.
   */
  private void setPreferredAddress() {
    addressFacade.loadAddresses(
        customerId,
        response -> finishOrReload(),
        new ApiCallback() {
          @Override
          public void onServiceError(ApiResponse e) {
            finishOrReload();
          }

          @Override
          public void onNetworkError(ApiResponse cachedResponse) {
            finishOrReload();
          }
        });
  }

  /**
   * In add mode the screen returns RESULT_OK and closes; otherwise it stays open and reloads the
   * list.
   */
  private void finishOrReload() {
    hideProgress();
    if (mode == MODE_ADD) {
      setResult(RESULT_OK);
      finish();
    } else {
      reloadCards();
    }
  }

  private void setPreferredCard(CustomerCardModel card) {
    // Success reloads the list, which hides progress; errors hide progress directly and leave the
    // list unchanged.
    showDefaultProgress();
    paymentFacade.setPreferredCard(
        customerId,
        card,
        response -> reloadCards(),
        new ApiCallback() {
          @Override
          public void onServiceError(ApiResponse e) {
            hideProgress();
            Toaster.showToastMessage(e.getErrorMessage());
          }

          @Override
          public void onNetworkError(ApiResponse cachedResponse) {
            hideProgress();
            Toaster.showDefaultError();
          }
        });
  }

  /**
   * Sets MODE_ADD, so onCreate opens the card editor immediately.
   */
  public static Intent newAddIntent(Context context) {
    return new Intent(context, ManageCardsActivity.class).putExtra(EXTRA_MODE, MODE_ADD);
  }

  /**
   * Adds no mode extra, so the screen runs in manage mode.
   */
  public static Intent newIntent(Context context) {
    return new Intent(context, ManageCardsActivity.class);
  }

  /**
   * Adapter over the outer cards list with a single row type; each row is a PaymentCardViewHolder.
   */
  private class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View paymentCardCellView =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment_card, parent, false);
      return new PaymentCardViewHolder(paymentCardCellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CustomerCardModel card = cards.get(position);
      PaymentCardViewHolder paymentCardHolder = (PaymentCardViewHolder) holder;
      paymentCardHolder.bind(card);
    }

    @Override
    public int getItemCount() {
      return cards.size();
    }
  }

  /**
   * Row holder whose views are bound in the constructor and refilled in bind, which also stores
   * the card used by the tap handler.
   */
  class PaymentCardViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.number)
    TextView numberView;
    @BindView(R.id.expire_date)
    TextView expireView;
    @BindView(R.id.owner_name)
    TextView ownerNameView;
    @BindView(R.id.cardImg)
    ImageView cardImgView;
    @BindView(R.id.delete)
    View deleteView;
    @BindView(R.id.isPreferred)
    View isCheckedView;

    /**
     * Card shown by this row; replaced on each bind because holders are recycled.
     */
    private CustomerCardModel card;

    PaymentCardViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    void bind(CustomerCardModel card) {
      this.card = card;
      String numberLastFour = card.getCardNumberLastFour();
      String cardTypeActual = card.getType();
      String ownerNameActual = card.getOwner();
      Integer expirationYearActual = card.getExpirationYear();
      Integer expirationMonthActual = card.getExpirationMonth();

      // A missing value hides the matching view instead of showing an empty field.
      if (Strings.isNullOrEmpty(numberLastFour)) {
        numberView.setVisibility(View.GONE);
      } else {
        numberView.setText("#-" + numberLastFour);
      }

      if (Strings.isNullOrEmpty(ownerNameActual)) {
        ownerNameView.setVisibility(View.GONE);
      } else {
        ownerNameView.setText(ownerNameActual);
      }

      if (expirationMonthActual == null || expirationYearActual == null) {
        expireView.setVisibility(View.GONE);
      } else {
        // Keeps the year modulo 1000 for the month string: month 5 of 2027 gives 2027 % 1000 = 27,
        // so the format receives 5 and 27.
        int expirationYear = expirationYearActual % 1000;
        expireView.setText(getString(R.string.simple_month, expirationMonthActual, expirationYear));
      }

      // Types are compared ignoring case against several spellings; a type that matches none
      // leaves the image view's drawable unchanged.
      if ("Visa".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.visa_curved));
      } else if ("MasterCard".equalsIgnoreCase(cardTypeActual)
          || "Master Card".equalsIgnoreCase(cardTypeActual)
          || "master".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.mastercard_curved));
      } else if ("Discover".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.discover_curved));
      } else if ("Amex".equalsIgnoreCase(cardTypeActual)
          || "AmericanExpress".equalsIgnoreCase(cardTypeActual)
          || "American Express".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.amex_curved));
      } else if ("JCB".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.jcb_curved));
      } else if ("DINERS".equalsIgnoreCase(cardTypeActual)) {
        cardImgView.setImageDrawable(ContextCompat.getDrawable(ManageCardsActivity.this, R.drawable.diners_curved));
      }

      // The check mark appears only when preferred selection is enabled and this card is the
      // preferred one.
      MobileConfig config = MobileConfigManager.getInstance().getConfig();
      if (config.hasPreferredPaymentSelection() && card.isPreferredCard()) {
        isCheckedView.setVisibility(View.VISIBLE);
      } else {
        isCheckedView.setVisibility(View.GONE);
      }

      // Deletion is offered only when the config shows it and the screen is not in add mode; the
      // dialog's handler removes the card passed to this bind.
      if (config.isPaymentDeletionShown() && mode != MODE_ADD) {
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageCardsActivity.this);
            builder.setMessage(R.string.ui_account_manage_cards_delete_confirm_dlg);
            builder.setPositiveButton(R.string.ui_account_manage_cards_delete_confirm_dlg_pos,
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                        new TrackingEvent(getScreenName(), EventType.ACCOUNT,
                            AnalyticsEvent.DELETE_PAYMENT_CARD, "", 0));
                    removeCard(card);
                  }
                });
            // With a null listener the negative button only dismisses the dialog.
            builder.setNegativeButton(R.string.ui_account_manage_cards_delete_confirm_dlg_neg, null);
            builder.show();
          }
        });
      } else {
        deleteView.setVisibility(View.GONE);
      }
    }

    @OnClick(R.id.payment_card_root)
    public void onClickPaymentCardRoot() {
      if (MobileConfigManager.getInstance().getConfig().hasPreferredPaymentSelection()
          && isCheckedView.getVisibility() != View.VISIBLE) {
        setPreferredCard(card);
      }
    }
  }
}
