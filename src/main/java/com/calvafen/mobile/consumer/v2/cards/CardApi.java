/*
 * Sends the customer card calls (delete, add and set-preferred) through ApiClient, each only when
 * SessionCache reports a valid session. Each send records the tag that ApiClient returns in one of
 * three sets, chosen by the kind of call. cancelAll walks all three sets and passes every recorded
 * tag to ApiClient.cancelAll, so it reaches any request this instance started. Each send method
 * returns false without sending when there is no session, and true once the request is handed to
 * ApiClient. Results reach the caller only through the given listener and callback.
 */
package com.calvafen.mobile.consumer.v2.cards;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SetPreferredCardModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class CardApi
{
    /**
     * Tags stay in these sets after cancelAll; nothing here removes them.
     */
    private final Set<String> deleteRequestTags = new HashSet<>();
    private final Set<String> addRequestTags = new HashSet<>();
    private final Set<String> preferRequestTags = new HashSet<>();

    @Inject
    public CardApi()
    {
    }

    public boolean deleteCard(String customerId, CustomerCardModel card,
                           Response.Listener<DeleteCardResponse> listener, ApiCallback callback)
    {
        // The session check comes first, so when there is no session no request is built and no
        // token is read. CardRepository turns a false return into a network error.
        if (!SessionCache.hasValidSession()) {
            return false;
        }

        // For example, customer id "c1" and a card with payment id "p9" give
        // "v1/customer/c1/card/p9". The same string is also passed to ApiClient after the absent
        // body.
        String endpoint = String.format("v1/customer/%s/card/%s", customerId, card.getPaymentId());
        String tag = ApiClient.sendRequest(Request.Method.DELETE, endpoint, Optional.absent(), endpoint,
                                             listener, callback, DeleteCardResponse.class, true,
                                             SessionCache.getToken(), false);
        deleteRequestTags.add(tag);

        return true;
    }

    public boolean addCard(String customerId, CustomerCardModel card, AddressWrapper addressWrapper,
                            Response.Listener<AddCardResponse> listener, ApiCallback callback)
    {
        if (!SessionCache.hasValidSession()) {
            return false;
        }

        // addressWrapper must be non-null here, because its model is read unconditionally.
        AddCardRequest addCardRequest = new AddCardRequest(card, addressWrapper.getModel());

        String endpoint = String.format("v1/customer/%s/card", customerId);
        String tag = ApiClient.postObject(endpoint, addCardRequest, endpoint,
                listener, callback, AddCardResponse.class, true, SessionCache.getToken(), true);

        addRequestTags.add(tag);

        return true;
    }

    public boolean setPreferredCard(String customerId, CustomerCardModel newPreferredCard,
                                    Response.Listener<SetPreferredCardModel> listener, ApiCallback callback)
    {
        if (!SessionCache.hasValidSession()) {
            return false;
        }

        // The card goes into the body under the key "card". The path is the same payment-id path
        // that deleteCard uses.
        Map<String, Object> params = new HashMap<>();
        params.put("card", newPreferredCard);
        String endpoint = String.format("v1/customer/%s/card/%s", customerId, newPreferredCard.getPaymentId());

        String tag = ApiClient.sendObject(endpoint, params, endpoint,
                listener, callback, SetPreferredCardModel.class, true, SessionCache.getToken(), true);

        preferRequestTags.add(tag);

        return true;
    }

    /**
     * Cancels by every tag recorded since this instance was created, add tags first, then delete,
     * then preferred.
     */
    public void cancelAll()
    {
        for (String tag : addRequestTags) {
            ApiClient.cancelAll(tag);
        }

        for (String tag : deleteRequestTags) {
            ApiClient.cancelAll(tag);
        }

        for (String tag : preferRequestTags) {
            ApiClient.cancelAll(tag);
        }
    }
}
