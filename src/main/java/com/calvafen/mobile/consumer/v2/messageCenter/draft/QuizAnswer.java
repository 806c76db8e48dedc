/*
 * Holds one question's answer in a quiz draft: the chosen option ids with their display texts, an
 * optional free-text answer, and a separate set of pending option ids. QuizSession fills it
 * through putOption and setCustomText and folds later answers in with merge. toJson writes the
 * selection and custom text for upload, and toModel turns the option texts into a
 * QuizQuestionResponse. The pending set is filled only by the constructor and addPendingOption,
 * and neither output includes it.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvafen.mobile.consumer.v2.quiz.response.QuizQuestionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuizAnswer {

    private String questionId;
    private final Set<String> selectedOptionIds = new HashSet<>();
    /**
     * Option id to display text; toModel builds its list from this map, not from
     * selectedOptionIds.
     */
    private final HashMap<String, String> optionTexts = new HashMap<>();

    private String customText;
    private final Set<String> pendingOptionIds = new HashSet<>();

    public QuizAnswer() {}

    /**
     * Records initialOptionId as pending, not as selected.
     */
    public QuizAnswer(String qId, String initialOptionId, String selectedMediaUrl) {
        this.questionId = qId;
        this.pendingOptionIds.add(initialOptionId);
    }

    /**
     * Unlike putOption, putAll overwrites any text already held for the same ids.
     */
    public void merge(Set<String> optionIds, HashMap<String, String> texts) {
        this.optionTexts.putAll(texts);
        this.selectedOptionIds.addAll(optionIds);
    }

    public void addPendingOption(String optionId) {
        this.pendingOptionIds.add(optionId);
    }

    /**
     * An empty id is ignored and an id already held keeps its first text, so putOption("a1", "x")
     * then putOption("a1", "y") leaves "x".
     */
    public void putOption(String aId, String aText) {
        if (!aId.isEmpty()) {
            if (!optionTexts.containsKey(aId)) {
                optionTexts.put(aId, aText);
            }
            if (!selectedOptionIds.contains(aId)) {
                selectedOptionIds.add(aId);
            }
        }
    }

    /**
     * Returns the live set, so changes made by callers change this answer.
     */
    public Set<String> getSelectedOptionIds() {
        return selectedOptionIds;
    }

    public HashMap<String, String> getOptionTexts() {
        return optionTexts;
    }

    /**
     * Returns true only if oId was selected; while the selection is non-empty, the text entry for
     * oId is dropped even when oId itself was not selected.
     */
    public boolean removeOption(String oId) {
        boolean removed = false;
        if (selectedOptionIds != null && !selectedOptionIds.isEmpty()) {
            optionTexts.remove(oId);
            removed = selectedOptionIds.remove(oId);
        }
        return removed;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public String getCustomText() {
        return customText == null ? "" : customText;
    }

    public boolean isSelected(String optionId) {
        return selectedOptionIds != null && !selectedOptionIds.isEmpty() && selectedOptionIds.contains(optionId);
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public Set<String> getPendingOptionIds() {
        return pendingOptionIds;
    }

    /**
     * The selection array is always written, even when empty; custom_data appears only for
     * non-empty custom text.
     */
    public JsonObject toJson() {
        JsonObject qAnswerObject = new JsonObject();
        JsonArray answersArray = new JsonArray();
        if (selectedOptionIds != null && !selectedOptionIds.isEmpty()) {
            for (String selectedOptionId : selectedOptionIds) {
                answersArray.add(selectedOptionId);
            }
        }
        qAnswerObject.add("selection", answersArray);
        if (!getCustomText().isEmpty()) {
            JsonObject custom = new JsonObject();
            custom.addProperty("text", customText);
            qAnswerObject.add("custom_data", custom);
        }
        return qAnswerObject;
    }

    /**
     * Entries follow HashMap order, an empty text map gives null answers rather than an empty
     * list, and the custom text passed on is never null.
     */
    public QuizQuestionResponse toModel() {
        List<com.calvafen.mobile.consumer.v2.quiz.response.QuizAnswer> quizAnswers = new ArrayList<>();
        for (Map.Entry<String, String> entry : getOptionTexts().entrySet()) {
            quizAnswers.add(new com.calvafen.mobile.consumer.v2.quiz.response.QuizAnswer(entry.getKey(), entry.getValue()));
        }
        return new QuizQuestionResponse(getQuestionId(),
                quizAnswers.isEmpty() ? null : quizAnswers,
                getCustomText());
    }
}
