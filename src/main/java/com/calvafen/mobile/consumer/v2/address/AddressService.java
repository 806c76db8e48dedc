/*
 * Sends customer address requests through ApiClient, each only when SessionCache reports a valid
 * session, and authorizes them with the session token. Each request method returns whether a
 * request was queued, so callers can treat false as "no session". The request ids that ApiClient
 * returns are kept in sets so that cancelAll can cancel every request this service started.
 */
package com.calvafen.mobile.consumer.v2.address;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SetPreferredAddressModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddressService
{

   /**
    * Holds the ids of both load and delete requests.
    */
   private final Set<String> loadRequests = new HashSet<String>();

   private final Set<String> addRequests = new HashSet<String>();

   private final Set<String> preferredRequests = new HashSet<>();

   /**
    * POSTs the wrapped model as an AddAddressRequest body. Example: accountId "42" gives
    * "v1/customer/42/address".
    */
   public boolean addAddressRequest(String accountId,
         AddressWrapper address,
         Listener<AddAddressResponse> listener,
         ApiCallback apiCallback)
   {
      boolean requestSent = false;

      if (SessionCache.hasValidSession())
      {
         AddAddressRequest params = new AddAddressRequest(address.getModel());

         String apiEndPoint = String.format("v1/customer/%s/address", accountId);
         String requestId = ApiClient.postObject(apiEndPoint, params, apiEndPoint, listener, apiCallback, AddAddressResponse.class,
               true, SessionCache.getToken(), false);
         addRequests.add(requestId);
         requestSent = true;
      }
      return requestSent;
   }

   /**
    * DELETE with no body, addressed by id. Example: account "42" and address "7" give
    * "v1/customer/42/address/7".
    */
   public boolean deleteAddressRequest(String accountId,
         String addressId,
         Listener<DeleteAddressResponse> listener,
         ApiCallback apiCallback)
   {
      boolean requestSent = false;

      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = String.format("v1/customer/%s/address/%s", accountId, addressId);
         String requestId = ApiClient.sendRequest(Request.Method.DELETE, apiEndPoint, Optional.<Object>absent(),
               apiEndPoint, listener, apiCallback,
               DeleteAddressResponse.class, true, SessionCache.getToken(), false);

         loadRequests.add(requestId);
         requestSent = true;
      }
      return requestSent;
   }

   /**
    * GET on the same path used for adding. The response is parsed as AddAddressResponse, so the
    * manager refreshes its list the same way for loads and adds.
    */
   public boolean loadAddressRequest(String accountID,
         Listener<AddAddressResponse> listener,
         ApiCallback apiCallback)
   {
      boolean loadSuccessful = false;

      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = String.format("v1/customer/%s/address", accountID);
         String requestId = ApiClient.sendRequest(Request.Method.GET, apiEndPoint, Optional.<Object>absent(),
               apiEndPoint, listener, apiCallback,
               AddAddressResponse.class, true, SessionCache.getToken(), false);
         loadRequests.add(requestId);
         loadSuccessful = true;
      }
      return loadSuccessful;
   }

   /**
    * Sends the model under the single key "address". The path ends in the model's own address id,
    * so that id must be set.
    */
   public boolean setPreferredAddressRequest(String accountId, CustomerAddressModel preferredAddress, Listener<SetPreferredAddressModel> listener, ApiCallback apiCallback)
   {
      boolean success = false;

      if (SessionCache.hasValidSession())
      {
         success = true;
         Map params = new HashMap();
         params.put("address", preferredAddress);
         String apiEndPoint = String.format("v1/customer/%s/address/%s", accountId, preferredAddress.getAddressId());
         final String requestId = ApiClient.sendObject(apiEndPoint, params, apiEndPoint, listener, apiCallback, SetPreferredAddressModel.class,
               true, SessionCache.getToken(), true);

         preferredRequests.add(requestId);
      }

      return success;
   }

   /**
    * Cancels every recorded id in all three sets. The ids stay in the sets afterwards.
    */
   public void cancelAll()
   {
      for (String id : addRequests)
      {
         ApiClient.cancelAll(id);
      }
      for (String id : loadRequests)
      {
         ApiClient.cancelAll(id);
      }
      for (String id : preferredRequests)
      {
         ApiClient.cancelAll(id);
      }
   }

}
