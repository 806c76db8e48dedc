/*
 * Turns a style profile response into a QuizSnapshot. It reads the results object into a private
 * envelope, then hands the raw metadata to QuizOptions and the raw style_profile to QuizSession,
 * which parse them.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class QuizDeserializer implements JsonDeserializer<QuizSnapshot> {

    @Override
    public QuizSnapshot deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseQuiz(json, typeOfT, context);
    }

    public QuizSnapshot parseQuiz(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Asking the context for QuizEnvelope rather than QuizSnapshot lets Gson bind the envelope
        // by reflection instead of calling back into this deserializer.
        QuizEnvelope envelope = context.deserialize(json, QuizEnvelope.class);

        // A missing metadata gives empty options, and a missing style_profile a session with no
        // status and no answers.
        return new QuizSnapshot(new QuizOptions(envelope.results.metadata),
                                new QuizSession(envelope.results.styleProfile));
    }

    private static class QuizEnvelope {
        @SerializedName("results")
        private QuizPayload results;
    }

    /**
     * Both parts stay as raw JsonObjects so the snapshot classes can walk their question-id keys
     * themselves.
     */
    private static class QuizPayload {
        @SerializedName("style_profile")
        private JsonObject styleProfile;
        @SerializedName("metadata")
        private JsonObject metadata;
    }
}
