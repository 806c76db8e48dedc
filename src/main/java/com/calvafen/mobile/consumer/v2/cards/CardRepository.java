/*
 * Keeps the in-memory list of the customer's payment cards. Each change goes either to that list
 * alone, for cards saved only on the device, or to CardApi, for cards held by the server. Server
 * replies pass through mergeCards, which rebuilds the list as the locally saved cards followed by
 * the server's list, so local cards survive each refresh. When CardApi declines to send for lack
 * of a session, the caller's callback gets onNetworkError with a generic message. The list is
 * shared: getCards returns it directly, and the local paths hand that same list to listeners.
 */
package com.calvafen.mobile.consumer.v2.cards;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SetPreferredCardModel;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class CardRepository
{
    /**
     * After a merge, locally saved cards come first. A local add appends to the end, so until the
     * next merge a local card can follow remote ones.
     */
    private final List<CustomerCardModel> cards = new ArrayList<>();
    private final AddressManager addressManager;
    private final CardApi cardApi;

    @Inject
    public CardRepository(AddressManager addressManager, CardApi cardApi)
    {
        this.addressManager = addressManager;
        this.cardApi = cardApi;
    }

    public void addCard(boolean remoteCard, String customerId, CustomerCardModel card,
                        AddressWrapper addressWrapper, final Response.Listener<List<CustomerCardModel>> listener, ApiCallback callback)
    {
        // A type that is null, empty or "Unknown" is filled in on the caller's own card object
        // before either path runs. The server request therefore carries the filled type.
        if (card.getType() == null || card.getType().isEmpty() || card.getType().equals("Unknown")) {
            card.fillType();
        }

        if (!remoteCard) {
            card.setLocallySaved(true);
            cards.add(card);

            // The address is optional for a local card. When present it is saved only through
            // AddressManager, and the card itself never reaches the server.
            if (addressWrapper != null) {
                addLocally(addressWrapper);
            }

            // The listener receives the repository's own list, so later merges or clears change
            // what it holds.
            listener.onResponse(cards);
        }
        else {
            // On a null response the listener is never called. A false return from
            // cardApi.addCard, meaning no session, is surfaced as a network error.
            Response.Listener<AddCardResponse> successListener = response -> {
                if (response != null) {
                    mergeCards(response.getCardList());
                    // The listener gets the server's list alone, without the locally saved cards
                    // that mergeCards keeps in the repository.
                    listener.onResponse(response.getCardList());
                }
            };

            boolean requestSent = cardApi.addCard(customerId, card, addressWrapper, successListener, callback);
            if (!requestSent) {
                ApiResponse apiError = new ApiResponse("Please try again", "Please try again");
                callback.onNetworkError(apiError);
            }
        }
    }

    public void deleteCard(String customerId, final CustomerCardModel card,
                           final Response.Listener<DeleteCardResponse> listener, ApiCallback callback)
    {
        if (card == null) {
            return;
        }

        // A locally saved card is removed only from the list, with no server call. Matching uses
        // CustomerCardModel.equals, and only the first match is removed.
        if (card.isLocallySaved()) {
            boolean cardDeleted = false;
            Iterator<CustomerCardModel> iter = cards.iterator();
            while (iter.hasNext()) {
                CustomerCardModel c = iter.next();
                if (card.equals(c)) {
                    iter.remove();
                    cardDeleted = true;
                    break;
                }
            }

            // A local card that is not in the list is reported as a network error with the generic
            // message, and the listener is not called.
            if (!cardDeleted) {
                ApiResponse apiError = new ApiResponse("Please try again", "Please try again");
                callback.onNetworkError(apiError);
                return;
            }

            // Building a DeleteCardResponse lets local and remote deletes reach the listener as
            // the same type. Its card list is the repository's own list.
            DeleteCardResponse deleteCardResponse = new DeleteCardResponse();
            deleteCardResponse.setCardList(cards);
            listener.onResponse(deleteCardResponse);
        }
        else {
            Response.Listener<DeleteCardResponse> responseListener = response -> {
                if (response != null) {
                    mergeCards(response.getCardList());
                }

                // Unlike addCard, this listener is called even with a null response, so it must
                // accept null.
                listener.onResponse(response);
            };

            // The boolean returned for a missing session is surfaced as a network error.
            boolean requestSent = cardApi.deleteCard(customerId, card, responseListener, callback);
            if (!requestSent) {
                ApiResponse apiError = new ApiResponse("Please try again", "Please try again");
                callback.onNetworkError(apiError);
            }
        }
    }

    public void setPreferredCard(String customerId, CustomerCardModel card,
                                 final Response.Listener<SetPreferredCardModel> listener, ApiCallback callback)
    {
        Response.Listener<SetPreferredCardModel> responseListener = response -> {
            if (response != null) {
                mergeCards(response.getCardList());
            }

            listener.onResponse(response);
        };

        // The request carries a new CustomerCardModel built from card with the preferred flag set.
        // The list changes only when the server's reply is merged.
        CustomerCardModel newPreferredCard = new CustomerCardModel(card);
        newPreferredCard.setPreferredCard(true);

        boolean requestSent = cardApi.setPreferredCard(customerId, newPreferredCard, responseListener, callback);
        if (!requestSent) {
            ApiResponse apiError = new ApiResponse("Please try again", "Please try again");
            callback.onNetworkError(apiError);
        }
    }

    public void cancelPendingRequests()
    {
        cardApi.cancelAll();
    }

    public List<CustomerCardModel> getCards()
    {
        // Returns the live list, so callers see later merges and clears and can change the list
        // themselves.
        return cards;
    }

    public void clearCards()
    {
        cards.clear();
    }

    /**
     * A null list leaves the cards untouched. For example, [L1 local, R1, R2] merged with the
     * remote list [R2, R3] gives [L1, R2, R3]. R1 is dropped because only locally saved cards are
     * kept from the old list.
     */
    public void mergeCards(List<CustomerCardModel> remoteCards)
    {
        if (remoteCards != null) {
            List<CustomerCardModel> locallySaved = new ArrayList<>();
            for (CustomerCardModel card : cards) {
                if (card.isLocallySaved()) {
                    locallySaved.add(card);
                }
            }

            // Refresh cards
            cards.clear();
            cards.addAll(locallySaved);
            cards.addAll(remoteCards);
        }
    }

    private void addLocally(AddressWrapper addressWrapper)
    {
        // No listener or callback is passed, so nothing here learns whether the address save
        // worked.
        addressManager.addAddress(false, null, addressWrapper, null, null);
    }
}
