/*
 * Sets the cart's shipping method with a PUT whose body combines the chosen method, gift card
 * totals and values read from ShoppingCart's static state. The call is sent only when SessionCache
 * reports a valid session. Its request id is recorded, and the result reports whether it was
 * queued.
 */
package com.calvafen.mobile.consumer.v2.shipping;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartShippingMethodResponse;
import com.calvafen.mobile.consumer.session.SessionCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class ShippingMethodService
{

   private final Set<String> requests = new HashSet<>();

   @Inject
   public ShippingMethodService()
   {
   }

   /**
    * Returns true only when a request was queued. The Double totals go into the body as given,
    * including null.
    */
   public boolean requestShippingMethod(String accountID,
         String shippingCode,
         Double remainingTotal,
         Double appliedTotal,
         Listener<CartShippingMethodResponse> listener,
         ApiCallback apiCallback)
   {
      boolean requestSent = false;
      if (SessionCache.hasValidSession())
      {
         requestSent = true;
         Map params = new HashMap();

         params.put("shippingMethodId", shippingCode);
         params.put("giftCardAppliedTotal", appliedTotal);
         params.put("giftCardRemainingTotal", remainingTotal);

         // The reward list is sent only when ShoppingCart has one.
         if (ShoppingCart.getDollarRewards() != null)
         {
            params.put("rewardList", ShoppingCart.getDollarRewards());
         }

         // The store id is sent only in store-pickup mode with a non-empty id.
         if (ShoppingCart.storePickupMode &&
               !"".equals(ShoppingCart.store.getId()))
         {
            // In pickup mode, ShoppingCart.store must be non-null, since its id is read in the
            // condition above.
            params.put("storeId", ShoppingCart.store.getId());
         }

         // The account id fills both the customer and the cart segment. Example: "42" gives
         // "/v1/customer/42/cart/42/shippingmethod".
         String apiEndPoint = String.format("/v1/customer/%s/cart/%s/shippingmethod", accountID, accountID);

         final String fullUrl = apiEndPoint;


         // Unlike the GET and DELETE calls elsewhere, which pass an absent body, this one sends
         // the parameter map as its body.
         String requestId = ApiClient.sendRequest(Request.Method.PUT, apiEndPoint, Optional.of(params), fullUrl,
               listener, apiCallback,
               CartShippingMethodResponse.class, true, SessionCache.getToken(), false);

         requests.add(requestId);
      }
      return requestSent;
   }


}
