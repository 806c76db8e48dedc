/*
 * Builds style-conversation requests from the customer and loyalty profiles held by the
 * application and passes them to ConversationService. sendStyleRequest turns quiz answers and free
 * text into a request body and also records an analytics event. The other methods attach the
 * customer id and loyalty tier name to each call. Loading messages also sends a mark-as-read call
 * once the load answers.
 */
package com.calvafen.mobile.consumer.v2.conversation;

import android.content.res.Resources;

import com.android.volley.Response.Listener;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.AddMessageRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.ConversationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.CreateConversationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizOption;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;
import com.calvafen.mobile.consumer.v2.messageCenter.messages.models.MessageListWrapper;
import com.calvafen.mobile.consumer.v2.messageCenter.overview.models.ConversationOverviewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager
{

   private final ConversationService service;

   public ConversationManager(ConversationService service)
   {
      this.service = service;
   }

   /**
    * Sends nothing and calls neither listener nor callback unless both profiles are present, the
    * options map is non-null and allData has a "request" entry.
    */
   public void sendStyleRequest(Map<String, Object> allData, QuizSnapshot quizSnapshot, Resources resources, Listener<ConversationResponse> listener,
         ApiCallback apiCallback)
   {
      if (hasProfileAndLoyalty())
      {
         Map<String, HashMap<String, QuizOption>> options = quizSnapshot.getOptions().getOptionsByQuestion();
         if (options != null)
         {
            // lookingFor joins the option texts with " & ", and outfits collects the same texts.
            // Example: options "Work" and "Weekend" plus free text "Party" give "Work & Weekend &
            // Party".
            StringBuilder lookingFor = new StringBuilder();
            List<String> outfits = new ArrayList<>();

            if (options.get("itemsLookingFor") != null)
            {
               int count = 0;
               for (QuizOption quizOption : options.get("itemsLookingFor").values())
               {
                  outfits.add(quizOption.getText());
                  lookingFor.append(quizOption.getText());
                  // The separator is left out after the last option by comparing the running count
                  // with size minus one.
                  if (count != options.get("itemsLookingFor").size() - 1)
                  {
                     lookingFor.append(" & ");
                  }

                  count++;
               }

               // Free text is only added when the quiz has an itemsLookingFor entry. It always
               // gets a leading " & ", so an empty option map with free text "Party" gives " &
               // Party".
               if (allData.get("itemsLookingFor") != null)
               {
                  outfits.add(allData.get("itemsLookingFor").toString());
                  lookingFor.append(" & ").append(allData.get("itemsLookingFor").toString());
               }
            }

            String sender = "Myself";
            boolean isGift = false;
            // Sender and gift are taken only when there are fewer than two answers. With one
            // answer, its text becomes the sender, and isGift is true when that text is "someone
            // else" in any case. Otherwise they stay "Myself" and false.
            if (options.get("isStyleMine") != null && options.get("isStyleMine").values().size() < 2)
            {
               for (QuizOption quizOption : options.get("isStyleMine").values())
               {
                  isGift = "someone else".equalsIgnoreCase(quizOption.getText());
                  sender = quizOption.getText();
               }
            }

            CreateConversationRequest.Builder builder = new CreateConversationRequest.Builder();

            if (allData.get("request") != null)
            {
               // The format arguments are, in order, the sender, the joined items and the free
               // request text.
               String enterText = resources.getString(R.string.convo_init_str, sender, lookingFor, allData.get("request").toString());

               builder.setText(enterText);
               quizSnapshot.getOptions().getOptionsByQuestion().get("request");

               builder.setGift(isGift);
               builder.setOutfits(outfits.toArray(new String[outfits.size()]));


               builder.setCustomerEmailId(getCustomerEmail());
               builder.setLoyalty(getLoyaltyTierName());

               StringBuilder grouping = new StringBuilder();

               grouping.append("I need help styling: ").append(sender).append(" | ");

               for (String str : outfits)
               {
                  grouping.append("I'm looking for items for ").append(str).append("|");
               }
               String request = grouping.toString();

               Map<Object, Object> data = new HashMap<>();
               data.put(AnalyticsVariable.STYLE_REQUEST, request.substring(0, request.length() - 1) );
               data.put(AnalyticsParam.PAGE_CATEGORY_VALUE, "STYLE_REQUEST > GET_STYLED");

               // The event is tracked before the request, so it is recorded even when
               // createConversation sends nothing for lack of a session.
               CalvaFenApplication.getInstance().getAdobeAnalytics()
                     .trackEventWithParams(new TrackingEvent("STYLE_REQUEST > GET_STYLED",
                           EventType.NAVIGATION, AnalyticsEvent.GET_STYLED_MINI_QUIZ, null, 0), data);

               service.createConversation(builder.build(), listener, apiCallback);
            }
         }
      }
   }

   /**
    * Missing profiles give empty strings for both the id and the tier. Returns false when no
    * session let the message be sent.
    */
   public boolean addMessage(String conversationId,
         String text,
         Listener<MessageResponse> listener, ApiCallback apiCallback)
   {
      AddMessageRequest request = new AddMessageRequest.Builder()
            .setCustomerEmailId(getCustomerEmail())
            .setConversationId(conversationId)
            .setLoyalty(getLoyaltyTierName())
            .setText(text).build();
      return service.addMessage(request, listener, apiCallback);
   }

   /**
    * Attachment messages are inserted before the listener sees the response, and the listener is
    * skipped for a null response. A mark-as-read call is sent on every answer, with no listener or
    * callback of its own.
    */
   public boolean loadMessages(String conversationId, Long version, Listener<MessageListWrapper> listener, ApiCallback apiCallback)
   {
      return service.getMessages(conversationId, version, getCustomerEmail(), getLoyaltyTierName(), response ->
      {
         if (response != null)
         {
            response.insertAttachmentMessages();
            listener.onResponse(response);
         }
         service.markAsRead(conversationId, getCustomerEmail(), getLoyaltyTierName(), null, null);
      }, apiCallback);
   }

   public boolean loadConversations(Listener<ConversationOverviewWrapper> listener, ApiCallback apiCallback)
   {
      return service.getConversations(getCustomerEmail(), getLoyaltyTierName(), listener, apiCallback);
   }

   /**
    * Each profile holder must be non-null and present.
    */
   private boolean hasProfileAndLoyalty()
   {
      return CalvaFenApplication.getInstance().getLoyaltyProfile() != null && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()
            && CalvaFenApplication.getInstance().getCustomerProfile() != null && CalvaFenApplication.getInstance().getCustomerProfile().isPresent();

   }

   /**
    * Sends the profile's customer id as the email id, or "" when there is no profile.
    */
   private String getCustomerEmail()
   {
      return CalvaFenApplication.getInstance().getCustomerProfile() != null &&
            CalvaFenApplication.getInstance().getCustomerProfile().isPresent() ? CalvaFenApplication.getInstance().getCustomerProfile().get().getCustomerId() : "";
   }


   /**
    * Returns the trimmed current tier name, or "" without a loyalty profile. A present profile
    * must have a current tier.
    */
   private String getLoyaltyTierName()
   {
      String s = "";
      if (CalvaFenApplication.getInstance().getLoyaltyProfile() != null && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent())
      {
         s = CalvaFenApplication.getInstance().getLoyaltyProfile().get().getCurrentTier().getName();
         s = s.trim();
      }
      return s;

   }

   public void cancelRequests()
   {
      service.cancelAll();
   }
}
