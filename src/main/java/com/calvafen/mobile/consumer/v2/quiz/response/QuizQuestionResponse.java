/*
 * Gson model of one question's reply within a quiz response: the question id, the chosen options
 * as QuizAnswer entries under answerMetadata, and any free text under otherText.
 * QuizResponseRequest carries a list of these and turns each into a draft answer.
 */
package com.calvafen.mobile.consumer.v2.quiz.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizQuestionResponse {

    @SerializedName("questionId") private String questionId;

    /**
     * Null for a question answered only with free text.
     */
    @SerializedName("answerMetadata") private List<QuizAnswer> answerMetadata;

    @SerializedName("otherText") private String otherText;

    public QuizQuestionResponse(String questionId, List<QuizAnswer> answerMetadata, String otherText) {
        this.questionId = questionId;
        this.answerMetadata = answerMetadata;
        this.otherText = otherText;
    }

    public String getQuestionId() {
        return questionId;
    }

    public List<QuizAnswer> getAnswerMetadata() {
        return answerMetadata;
    }

    public String getOtherText() {
        return otherText;
    }
}
