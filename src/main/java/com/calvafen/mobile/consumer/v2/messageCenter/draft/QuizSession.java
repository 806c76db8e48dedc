/*
 * Holds the saved quiz answers and the progress status parsed from a style_profile object, keyed
 * by question id. The constructor reads the QSTA status code and turns every other key that has a
 * selection or custom_data into a QuizAnswer whose options carry empty texts. putAnswer and
 * ensureAnswer update the map later. toJson writes the status and answers back in the same shape
 * for upload.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizSession {

    /**
     * "style_profile": {
     * "QSTA": "1",
     * "q5005": {
     * "selection": [
     * "a2981401",
     * "a2981402"
     * ],
     * "custom_data": {
     * "text": "none"
     * }
     * },
     * "q5009": {
     * "selection": [
     * "a2981407"
     * ]
     * },
     * "q8377": {
     * "selection": [
     * "a4041124"
     * ],
     * "custom_data": {
     * "text": "other"
     * }
     * }
     */
    private JsonObject source;
    /**
     * Keyed by question id, while toJson keys its output by each answer's own question id instead.
     */
    private Map<String, QuizAnswer> answers = new HashMap<>();
    /**
     * Null until it is parsed or set, and toJson then omits QSTA.
     */
    private QuizStatus status;

    public enum QuizStatus {
        NOT_STARTED("1"),
        STARTED("2"),
        COMPLETED("3");

        private String code;

        QuizStatus(String state) {
            this.code = state;
        }

        /**
         * Unknown codes fall back to NOT_STARTED, so "7" gives NOT_STARTED.
         */
        public static QuizStatus fromCode(String code) {
            switch (code) {
                case "1":
                    return NOT_STARTED;
                case "2":
                    return STARTED;
                case "3":
                    return COMPLETED;
                default:
                    return NOT_STARTED;
            }
        }

        /**
         * Returns the wire code, which toJson writes under QSTA.
         */
        @Override
        public String toString() {
            return this.code;
        }
    }

    public QuizSession() { }

    public QuizSession(JsonObject answers) {
        source = answers;
        // With no source the session keeps an empty map and a null status.
        if (source == null) {
            return;
        }
        try {
            JSONObject psQuizAnswers = new JSONObject(source.toString());
            // getString throws when QSTA is absent, and the catch then leaves the status null and
            // no answers.
            if (psQuizAnswers.getString("QSTA") == null) {
                this.status = QuizStatus.NOT_STARTED;
            } else {
                this.status = QuizStatus.fromCode(psQuizAnswers.getString("QSTA"));
            }
            Iterator<String> iterator = psQuizAnswers.keys();
            while (iterator.hasNext()) {
                String qId = iterator.next();
                // The status key is skipped whatever its case; every other key must hold an
                // object, otherwise the catch ends parsing with the answers gathered so far.
                if (!qId.equalsIgnoreCase("qsta")) {
                    JSONObject answer = psQuizAnswers.getJSONObject(qId);
                    if (answer.has("selection") || answer.has("custom_data")) {
                        QuizAnswer responseForQ = new QuizAnswer();
                        if (answer.has("selection")) {
                            JSONArray selections = answer.getJSONArray("selection");
                            for (int index = 0; index < selections.length(); index++) {
                                // Texts are left empty because the profile carries only ids; the
                                // option texts live in QuizOptions.
                                responseForQ.putOption(selections.getString(index), "");
                            }
                        }
                        if (answer.has("custom_data")) {
                            JSONObject customText = answer.getJSONObject("custom_data");
                            responseForQ.setCustomText(customText.getString("text"));
                        }
                        responseForQ.setQuestionId(qId);
                        this.answers.put(qId, responseForQ);
                    }
                }
            }
        } catch (JSONException je) {
            //return empty answers
        }
    }

    public JsonObject getSource() {
        return source;
    }

    public QuizStatus getStatus() {
        return status;
    }

    public void setStatus(QuizStatus status) {
        this.status = status;
    }

    public Map<String, QuizAnswer> getAnswers() {
        return answers;
    }

    public QuizAnswer getAnswer(String qId) {
        return this.answers.containsKey(qId) ? this.answers.get(qId) : null;
    }

    /**
     * An existing answer absorbs the new one and stays the stored instance: selections and texts
     * are merged, and custom text is replaced only when the new one is non-empty. For example, an
     * existing {a1} plus a new {a2} gives {a1, a2}.
     */
    public void putAnswer(String qId, QuizAnswer answer) {
        if (this.answers.containsKey(qId)) {
            QuizAnswer pendingAnswer = answers.get(qId);
            if (answer.getSelectedOptionIds() != null && !answer.getSelectedOptionIds().isEmpty()) {
                pendingAnswer.merge(answer.getSelectedOptionIds(), answer.getOptionTexts());
            }
            if (!answer.getCustomText().isEmpty()) {
                pendingAnswer.setCustomText(answer.getCustomText());
            }
            this.answers.put(qId, pendingAnswer);
        } else {
            this.answers.put(qId, answer);
        }
    }

    /**
     * Leaves an existing answer untouched; otherwise it creates one through the three-argument
     * constructor so the question gets an entry.
     */
    public void ensureAnswer(String pendingOptionId, String qId) {
        QuizAnswer pendingAnswer;
        if (answers.containsKey(qId)) {
            pendingAnswer = answers.get(qId);
        } else {
            pendingAnswer = new QuizAnswer(qId, "", pendingOptionId);
        }
        this.answers.put(qId, pendingAnswer);
    }

    public JsonObject toJson() {
        JsonObject quizAnswers = new JsonObject();
        if (status != null) {
            quizAnswers.addProperty("QSTA", status.toString());
        }
        if (answers != null) {
            for (QuizAnswer answer : answers.values()) {
                quizAnswers.add(answer.getQuestionId(), answer.toJson());
            }
        }
        return quizAnswers;
    }
}
