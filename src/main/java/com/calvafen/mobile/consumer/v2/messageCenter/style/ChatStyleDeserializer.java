/*
 * Builds MessageStyles for the chat screens from a flat JSON object. Color entries are bound to
 * ColorModel and converted with toAndroidColor, font entries are bound to TextStylesModel, and
 * flags and strings are read directly. Every value then passes through MessageStyles.Builder. Only
 * previousChatDefaultImage is read conditionally, when displayPreviousChatImage is true; no other
 * key gets a default.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.style;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageStyles;

import java.lang.reflect.Type;

public class ChatStyleDeserializer implements JsonDeserializer<MessageStyles> {

    /**
     * Key names in the incoming JSON, each used once below; they are static but not final, so
     * assigning one would change parsing for every instance.
     */
    private static String chatWindowBackgroundColorKey = "chatWindowBackgroundColor";
    private static String loggedInUsersOnlyKey = "loggedInUsersOnly";
    private static String chatFontKey = "chatFont";
    private static String incomingMessageFontColorKey = "incomingMessageFontColor";
    private static String incomingMessageBubbleColorKey = "incomingMessageBubbleColor";
    private static String outgoingMessageFontColorKey = "outgoingMessageFontColor";
    private static String outgoingMessageBubbleColorKey = "outgoingMessageBubbleColor";
    private static String chatHistoryHeaderConvoFontKey = "chatHistoryHeaderConvoFont";
    private static String chatHistoryHeaderFontKey = "chatHistoryHeaderFont";
    private static String chatHistoryTextFontKey = "chatHistoryTextFont";
    private static String chatHistorySmallTextFontKey = "chatHistorySmallTextFont";
    /**
     * Consulted only when displayPreviousChatImage is true.
     */
    private static String previousChatDefaultImageKey = "previousChatDefaultImage";
    private static String displayPreviousChatImageKey = "displayPreviousChatImage";
    private static String noPreviousChatsMessageKey = "noPreviousChatsMessage";
    private static String displayPreviousChatDateKey = "displayPreviousChatDate";
    private static String chatTitleKey = "chatTitle";
    private static String chatDescriptionKey = "chatDescription";

    /**
     * Delegates so that parseChatStyle can also be called outside Gson.
     */
    @Override
    public MessageStyles deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseChatStyle(json, typeOfT, context);
    }

    public MessageStyles parseChatStyle(JsonElement json, Type typeOfT, JsonDeserializationContext context){
        // getAsJsonObject throws IllegalStateException if json is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        // deserialize windowBackgroundColor
        JsonElement backgroundColorObject = jsonObject.get(chatWindowBackgroundColorKey);
        // The context binds the element with whatever Gson uses for ColorModel; the int comes from
        // toAndroidColor, and a null model there would throw.
        ColorModel backgroundColorModel = context.deserialize(backgroundColorObject, ColorModel.class);

        // get background color
        int backgroundColor = backgroundColorModel.toAndroidColor();

        // deserialize loggedInusersOnly
        JsonElement loggedInUsersOnlyElement = jsonObject.get(loggedInUsersOnlyKey);

        // get loggedInUsersOnly boolean
        boolean loggedInUsersOnly = loggedInUsersOnlyElement.getAsBoolean();

        // deserialize chatFont
        JsonElement chatFontObject = jsonObject.get(chatFontKey);
        // Fonts keep their TextStylesModel form, with no conversion here.
        TextStylesModel chatFontModel = context.deserialize(chatFontObject, TextStylesModel.class);

        // deserialize chatIncomingMessageFontColor
        JsonElement chatIncomingMessageFontColorObject = jsonObject.get(incomingMessageFontColorKey);
        // The four message colors follow the background color's pattern, each read from its own
        // key in turn.
        ColorModel chatIncomingMessageFontColor = context.deserialize(chatIncomingMessageFontColorObject, ColorModel.class);

        // get chatIncomingMessageFontColor
        int incomingMessageFontColor = chatIncomingMessageFontColor.toAndroidColor();

        // deserialize incomingMessageBubbleColor
        JsonElement incomingMessageBubbleColorObject = jsonObject.get(incomingMessageBubbleColorKey);
        ColorModel incomingMessageBubbleColorModel = context.deserialize(incomingMessageBubbleColorObject, ColorModel.class);

        // get incomingMessageBubbleColor
        int incomingMessageBubbleColor = incomingMessageBubbleColorModel.toAndroidColor();

        // deserialize outgoingMessageFontColor
        JsonElement outgoingMessageFontColorObject = jsonObject.get(outgoingMessageFontColorKey);
        ColorModel outgoingMessageFontColorModel = context.deserialize(outgoingMessageFontColorObject, ColorModel.class);

        // get outgoingMessageFontColor
        int outgoingMessageFontColor = outgoingMessageFontColorModel.toAndroidColor();

        // deserialize outgoingMessageBubbleColor
        JsonElement outgoingMessageBubbleColorObject = jsonObject.get(outgoingMessageBubbleColorKey);
        ColorModel outgoingMessageBubbleColorModel = context.deserialize(outgoingMessageBubbleColorObject, ColorModel.class);

        // get outgoingMessageBubbleColor
        int outgoingMessageBubbleColor = outgoingMessageBubbleColorModel.toAndroidColor();

        // deserialize chatHistoryHeaderFont
        JsonElement chatHistoryHeaderFontObject = jsonObject.get(chatHistoryHeaderFontKey);
        // This header font goes to setTitleStyle at the end of the builder chain.
        TextStylesModel chatHistoryHeaderFontModel = context.deserialize(chatHistoryHeaderFontObject, TextStylesModel.class);

        // DESERIALIZE chatHistoryText
        JsonElement chatHistoryTextFontObject = jsonObject.get(chatHistoryTextFontKey);
        TextStylesModel chatHistoryTextFontModel = context.deserialize(chatHistoryTextFontObject, TextStylesModel.class);

        // DESERIALIZE chatHistorySmallTextFontKey
        JsonElement chatHistorySmallTextFontObject = jsonObject.get(chatHistorySmallTextFontKey);
        TextStylesModel chatHistorySmallTextFontModel = context.deserialize(chatHistorySmallTextFontObject, TextStylesModel.class);

        // DESERIALIZE chatHistoryHeaderConvoFont
        JsonElement chatHistoryHeaderFontConvoObject = jsonObject.get(chatHistoryHeaderConvoFontKey);
        // The conversation header font feeds setSubtitleStyle, separate from the plain header font
        // above.
        TextStylesModel chatHistoryHeaderConvoFontModel = context.deserialize(chatHistoryHeaderFontConvoObject, TextStylesModel.class);

        // get default previous chat image, only when it is displayed
        JsonElement previousChatImageElement = jsonObject.get(displayPreviousChatImageKey);
        // Stays null when the image is not displayed, and that null is passed to setSubtitle as it
        // is.
        String defaultPreviousChatPng = null;
        // The flag is needed even when no image is wanted: a missing key leaves the element null
        // and getAsBoolean throws NullPointerException.
        if (previousChatImageElement.getAsBoolean()){
            JsonElement defaultPreviousChatPngObject = jsonObject.get(previousChatDefaultImageKey);
            // Reached only when the flag is true, and the value must then be a JSON primitive for
            // getAsString.
            defaultPreviousChatPng = defaultPreviousChatPngObject.getAsString();
        }

        // get message String for no PreviousChats
        JsonElement noPreviousChatsMessageElement = jsonObject.get(noPreviousChatsMessageKey);
        // A missing key makes getAsString throw on the null element.
        String noPreviousChatsMessage = noPreviousChatsMessageElement.getAsString();

        // get displayPreviousChatDate
        JsonElement displayPreviousChatDateElement = jsonObject.get(displayPreviousChatDateKey);
        // Passed to setShowTimestamp.
        boolean displayPreviousChatDate = displayPreviousChatDateElement.getAsBoolean();

        // get title
        JsonElement titleElement = jsonObject.get(chatTitleKey);
        // chatTitle feeds setFooter, while setTitle takes noPreviousChatsMessage.
        String title = titleElement.getAsString();

        // get Chat Description
        JsonElement chatDescriptionElement = jsonObject.get(chatDescriptionKey);
        // chatDescription goes to setHeader.
        String chatDescription = chatDescriptionElement.getAsString();

        // creating model
        MessageStyles messageStyles = new MessageStyles.Builder()
                .setAlignment(backgroundColor)
                .setShowAvatar(loggedInUsersOnly)
                .setLinkStyle(chatFontModel)
                .setPaddingLeft(incomingMessageFontColor)
                .setPaddingTop(incomingMessageBubbleColor)
                .setPaddingRight(outgoingMessageFontColor)
                .setPaddingBottom(outgoingMessageBubbleColor)
                .setSubtitleStyle(chatHistoryHeaderConvoFontModel)
                .setBodyStyle(chatHistoryTextFontModel)
                .setTimestampStyle(chatHistorySmallTextFontModel)
                .setSubtitle(defaultPreviousChatPng)
                .setTitle(noPreviousChatsMessage)
                .setShowTimestamp(displayPreviousChatDate)
                .setFooter(title)
                .setHeader(chatDescription)
                .setTitleStyle(chatHistoryHeaderFontModel)
                .build();
        // The builder receives values in the pairing shown, for example backgroundColor to
        // setAlignment and loggedInUsersOnly to setShowAvatar; check this chain when adding a key.
        return messageStyles;
    }

}
