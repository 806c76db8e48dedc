/*
 * Static lookups over a quiz JSONObject payload and over a QuizSnapshot; the snapshot lookups
 * return empty values for a null snapshot or an unknown question id.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QuizHelper {

    /**
     * optString yields an empty string, not null, when the key is missing.
     */
    public static String getQId(JSONObject qObj) {
        return qObj.optString("qId");
    }

    public static String getOptionId(JSONObject qObj) {
        return qObj.optString("optionId");
    }

    public static String getOptionText(JSONObject qObj) {
        return qObj.optString("optionText");
    }

    public static String getSelectedMediaUrl(JSONObject qObj) {
        return qObj.optString("selectedMediaUrl");
    }

    /**
     * Only non-empty custom text counts here, so an answer that has selections but no custom_data
     * returns false.
     */
    public static boolean isAnswered(String qId, QuizSnapshot snapshot) {
        return snapshot != null
                && snapshot.getAnswers().getAnswers().containsKey(qId)
                && !snapshot.getAnswers().getAnswers().get(qId).getCustomText().isEmpty();
    }

    public static String getAnswerText(String qId, QuizSnapshot snapshot) {
        return isAnswered(qId, snapshot) ? snapshot.getAnswers().getAnswers().get(qId).getCustomText() : "";
    }

    /**
     * Returns the snapshot's own map when the question is present, so edits reach the snapshot;
     * the fallback map is fresh and belongs to nothing.
     */
    public static HashMap<String, QuizOption> getOptionsFor(String qId, QuizSnapshot snapshot) {
        return snapshot != null && snapshot.getOptions().getOptionsByQuestion().containsKey(qId)
                ? snapshot.getOptions().getOptionsByQuestion().get(qId)
                : new HashMap<>();
    }

    /**
     * Builds a new list in HashMap value order; changing the list leaves the snapshot untouched.
     */
    public static List<QuizOption> listOptionsFor(String qId, QuizSnapshot snapshot) {
        List<QuizOption> options = new ArrayList<>();
        options.addAll(QuizHelper.getOptionsFor(qId, snapshot).values());
        return options;
    }
}
