/*
 * Keeps an in-memory list of customer addresses in step with the server's address endpoints. When
 * offline, adds and deletes of locally saved addresses only change the list. Online operations go
 * through AddressService, and each wrapped success listener first rebuilds the list from the
 * addresses the server returns, then forwards the response to the caller's listener.
 * replaceAddresses keeps locally saved entries ahead of server entries, so local data survives a
 * server refresh. The injected list is changed in place, so any other holder of the same list
 * reference sees every update.
 */
package com.calvafen.mobile.consumer.v2.address;

import com.android.volley.Response.Listener;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SetPreferredAddressModel;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class AddressManager
{

   /**
    * Final and only ever changed in place through clear, add, addAll and iterator removal, never
    * reassigned.
    */
   private final List<AddressWrapper>  addresses;

   private final AddressService        service;

   @Inject
   public AddressManager(List<AddressWrapper> addresses, AddressService service)
   {
      this.addresses = addresses;
      this.service = service;
   }

   /**
    * Returns true only when an online request was queued. An offline add returns false even though
    * the address was added. An address already in the list, judged by AddressWrapper.equals
    * through contains, leaves the list unchanged and sends nothing.
    */
   public boolean addAddress(boolean isOnlineMode, String customerId, AddressWrapper address,
         Listener<AddAddressResponse> listener,
         ApiCallback apiCallback)
   {
      boolean requestSent = false;

      if (!addresses.contains(address))
      {
         if (!isOnlineMode)
         {
            addresses.add(address);
         }
         else
         {
            // The list is refreshed before the caller's listener runs, so the caller already sees
            // the new list while handling the response. A null response skips the refresh but is
            // still forwarded.
            Listener<AddAddressResponse> listener1 = response ->
            {
               if (response != null)
               {
                  replaceAddresses(response.getAddressList());
               }
               listener.onResponse(response);
            };

            // False here means the service found no valid session and sent nothing.
            requestSent = service.addAddressRequest(customerId, address, listener1, apiCallback);
         }
      }
      return requestSent;
   }

   /**
    * A null model returns at once, without calling either the listener or apiCallback.
    */
   public void deleteAddress(MobileConfig.SaveMode saveMode,
         String customerId,
         CustomerAddressModel customerAddressModel,
         Listener<DeleteAddressResponse> listener,
         ApiCallback apiCallback)
   {
      if (customerAddressModel != null)
      {
         // A locally saved address exists only in the list, so it is deleted there. Only the first
         // wrapper whose model equals the given one is removed.
         if (customerAddressModel.isLocallySaved())
         {
            boolean success = false;
            for (Iterator<AddressWrapper> iterator = addresses.iterator(); iterator.hasNext(); )
            {
               AddressWrapper wrapper = iterator.next();
               if (customerAddressModel.equals(wrapper.getModel()))
               {
                  success = true;
                  // Removing through the iterator keeps the loop from hitting a
                  // ConcurrentModificationException.
                  iterator.remove();
                  break;
               }
            }

            if (success)
            {
               // A response is built locally from the remaining models, so the caller handles
               // offline and online deletes in the same way.
               final DeleteAddressResponse response1 = new DeleteAddressResponse();
               response1.setAddressList(toAddressModels());
               listener.onResponse(response1);
            }
            else
            {
               // No matching wrapper is reported through the same error path as a failed request.
               apiCallback.onNetworkError(new ApiResponse("Please try again", "Please try again"));
            }
         }
         else
         {
            Listener<DeleteAddressResponse> listener1 = response1 ->
            {
               if (response1 != null)
               {
                  replaceAddresses(response1.getAddressList());
               }
               listener.onResponse(response1);
            };

            // Without a valid session no request is sent, and that is surfaced as a network error.
            boolean success = service.deleteAddressRequest(customerId, customerAddressModel.getAddressId(), listener1, apiCallback);
            if (!success)
            {
               apiCallback.onNetworkError(new ApiResponse("Please try again", "Please try again"));
            }
         }
      }
   }

   /**
    * Unlike the other operations, the caller's listener may be null here. False means no request
    * was sent and no error callback fires, so the caller must handle it.
    */
   public boolean loadAddresses(String customerId, Listener<AddAddressResponse> listener, ApiCallback apiCallback)
   {
      Listener<AddAddressResponse> listener1 = response ->
      {
         if (response != null)
         {
            replaceAddresses(response.getAddressList());
         }
         if (listener != null)
         {
            listener.onResponse(response);
         }
      };

      return service.loadAddressRequest(customerId, listener1, apiCallback);
   }

   public void setPreferredAddress(String customerId, CustomerAddressModel customerAddressModel, Listener<SetPreferredAddressModel> listener, ApiCallback apiCallback)
   {
      Listener<SetPreferredAddressModel> listener1 = response ->
      {
         if (response != null)
         {
            replaceAddresses(response.getAddressList());
         }
         listener.onResponse(response);
      };

      // The preferred flag is set on a new model built from the given one, and that model is what
      // gets sent.
      CustomerAddressModel preferredAddress = new CustomerAddressModel(customerAddressModel);
      preferredAddress.setPreferred(true);

      // The list is not changed until the server answers. The address list in that answer, if any,
      // then replaces the server entries.
      boolean success = service.setPreferredAddressRequest(customerId, preferredAddress, listener1, apiCallback);
      if (!success)
      {
         apiCallback.onNetworkError(new ApiResponse("Please try again", "Please try again"));
      }
   }

   /**
    * Returns the model of the first wrapper marked preferred, or null for an empty list or when
    * none is marked. Every wrapper must have a non-null model.
    */
   public CustomerAddressModel getPreferredAddress()
   {
      CustomerAddressModel preferredAddress = null;
      for (AddressWrapper wrapper : addresses)
      {
         if (wrapper.getModel().isPreferred())
         {
            preferredAddress = wrapper.getModel();
            break;
         }
      }
      return preferredAddress;
   }

   public void cancelRequests()
   {
      service.cancelAll();
   }

   // Keeps the locally saved addresses and replaces all others with the given list.
   private void replaceAddresses(List<CustomerAddressModel> addressModels)
   {
      // A null list, such as from a response without addresses, leaves the current list untouched.
      if (addressModels != null)
      {
         List<AddressWrapper> locallySaved = new ArrayList<>();

         for (AddressWrapper wrapper : addresses)
         {
            if (wrapper.isLocallySaved())
            {
               locallySaved.add(wrapper);
            }
         }

         // Locally saved entries come first, then the server models in server order. Example: [L1,
         // S1, S2] with server list [S3] becomes [L1, S3].
         this.addresses.clear();
         this.addresses.addAll(locallySaved);
         for (CustomerAddressModel addressModel : addressModels)
         {
            this.addresses.add(new AddressWrapper(addressModel));
         }
      }
   }

   /**
    * A fresh list of the models in current list order, used as the address list of a locally built
    * delete response.
    */
   private List<CustomerAddressModel> toAddressModels()
   {
      final List<CustomerAddressModel> addressList = new ArrayList<>();
      for (AddressWrapper wrapper : addresses)
      {
         addressList.add(wrapper.getModel());
      }
      return addressList;
   }

}
