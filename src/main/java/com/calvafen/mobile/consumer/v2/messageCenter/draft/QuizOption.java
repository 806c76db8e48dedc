/*
 * A read-only option for one quiz question, holding its id, text, image URL and the id of the
 * question it belongs to.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonObject;

public class QuizOption {

    private String id;
    private String text;
    private String imageUrl;
    /**
     * toJson leaves this out because QuizOptions uses the question id as the key of the array that
     * holds the option.
     */
    private String questionId;

    public QuizOption(String id, String text, String imageUrl, String questionId) {
        this.id = id;
        this.text = text;
        this.imageUrl = imageUrl;
        this.questionId = questionId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Writes the same aId, aText and aImage keys that the QuizOptions constructor reads.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("aId", id);
        obj.addProperty("aText", text);
        obj.addProperty("aImage", imageUrl);
        return obj;
    }

    @Override
    public String toString() {
        return "QuizOptionMetadata{" +
                "aId='" + id + '\'' +
                ", text='" + text + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", qId='" + questionId + '\'' +
                '}';
    }
}
