/*
 * Sends personalization conversation requests through ApiClient, each only when SessionCache
 * reports a valid session, authorized with the session token. Each call's request id goes into a
 * per-type set, and cancelAll walks all five sets. The methods returning boolean report whether a
 * request was queued. createConversation and markAsRead give no such signal, so a missing session
 * goes unnoticed by their callers.
 */
package com.calvafen.mobile.consumer.v2.conversation;

import com.android.volley.Response.Listener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.AddMessageRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.ConversationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.CreateConversationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.MessageListWrapper;
import com.calvafen.mobile.consumer.v2.messageCenter.overview.models.ConversationOverviewWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class ConversationService
{
   /**
    * Request ids kept only so cancelAll can cancel them. Nothing removes them once a request
    * finishes.
    */
   private final Set<String> createRequests = new HashSet<>();

   private final Set<String> messageRequests = new HashSet<>();

   private final Set<String> messageListRequests = new HashSet<>();

   private final Set<String> overviewRequests = new HashSet<>();

   private final Set<String> readRequests = new HashSet<>();

   @Inject
   public ConversationService()
   {
   }

   /**
    * Without a session nothing is sent, and neither the listener nor apiCallback is called.
    */
   public void createConversation(CreateConversationRequest request, Listener<ConversationResponse> listener, ApiCallback apiCallback)
   {
      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = "/v1/personalization/conversations/styleRequest";

         String requestId = ApiClient.postObject(apiEndPoint, request, apiEndPoint, listener, apiCallback, ConversationResponse.class, true, SessionCache.getToken(), false);
         createRequests.add(requestId);
      }
   }

   public boolean addMessage(AddMessageRequest request, Listener<MessageResponse> listener, ApiCallback apiCallback)
   {
      boolean success = false;
      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = "/v1/personalization/conversations/addMessage";
         String requestId = ApiClient.postObject(apiEndPoint, request, apiEndPoint, listener, apiCallback, MessageResponse.class, true, SessionCache.getToken(), false);
         messageRequests.add(requestId);
         success = true;
      }
      return success;
   }

   /**
    * A GET with customerEmailId and loyalty as parameters. Example: conversation "abc" gives
    * "/v1/personalization/conversations/abc/getMessages".
    */
   public boolean getMessages(String conversationId, Long version, String customerEmailId, String loyalty, Listener<MessageListWrapper> listener,
         ApiCallback apiCallback)
   {
      boolean success = false;
      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = String.format("/v1/personalization/conversations/%s/getMessages", conversationId);

         Map<String, String> map = new HashMap<>();
         map.put("customerEmailId", customerEmailId);
         map.put("loyalty", loyalty);

         String requestId = ApiClient.getWithParams(apiEndPoint, map, apiEndPoint, listener, apiCallback, MessageListWrapper.class, true, SessionCache.getToken(), false);
         messageListRequests.add(requestId);

         success = true;
      }
      return success;

   }

   /**
    * Lists conversations for the given customer and tier, using the same two parameters as
    * getMessages.
    */
   public boolean getConversations(String customerEmailId, String loyalty, Listener<ConversationOverviewWrapper> listener, ApiCallback apiCallback)
   {
      boolean success = false;
      if (SessionCache.hasValidSession())
      {
         String apiEndPoint = "/v1/personalization/conversations";

         Map<String, String> map = new HashMap<>();
         map.put("customerEmailId", customerEmailId);
         map.put("loyalty", loyalty);

         String requestId = ApiClient.getWithParams(apiEndPoint, map, apiEndPoint, listener, apiCallback, ConversationOverviewWrapper.class, true, SessionCache.getToken(), false);
         overviewRequests.add(requestId);

         success = true;
      }
      return success;

   }

   /**
    * The listener and callback may be null, as ConversationManager passes them. The body carries
    * the customer, tier and conversation id, and the response type is Void.
    */
   public void markAsRead(String conversationId, String customerEmailId, String loyalty, Listener<Void> listener, ApiCallback apiCallback)
   {
      if (SessionCache.hasValidSession())
      {

         String apiEndPoint = "/v1/personalization/conversations/read";


         Map<String, String> map = new HashMap<>();
         map.put("customerEmailId", customerEmailId);
         map.put("loyalty", loyalty);
         map.put("conversationId", conversationId);

         String requestId = ApiClient.sendObject(apiEndPoint, map, apiEndPoint, listener, apiCallback, Void.class, true, SessionCache.getToken(), false);
         readRequests.add(requestId);
      }


   }




   /**
    * Cancels every id recorded in all five sets. The sets are not emptied.
    */
   public void cancelAll()
   {
      for (String requestId : createRequests)
      {
         ApiClient.cancelAll(requestId);
      }

      for (String requestId : messageRequests)
      {
         ApiClient.cancelAll(requestId);
      }

      for (String requestId : messageListRequests)
      {
         ApiClient.cancelAll(requestId);
      }

      for (String requestId : overviewRequests)
      {
         ApiClient.cancelAll(requestId);
      }

      for (String requestId : readRequests)
      {
         ApiClient.cancelAll(requestId);
      }
   }
}
