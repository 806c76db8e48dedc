/*
 * Carries a customer's answers to one quiz; QuizResponseApi posts it as the request body and
 * parses replies into it. toMessageDrafts converts this server form into a QuizSession keyed by
 * question id, copying each question's free text and chosen options into a draft QuizAnswer.
 */
package com.calvafen.mobile.consumer.v2.quiz.response;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSession;

import java.util.List;

public class QuizResponseRequest {

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("quizId")
    private String quizId;

    /**
     * Serialised under the singular key response.
     */
    @SerializedName("response")
    private List<QuizQuestionResponse> responses;

    public List<QuizQuestionResponse> getResponses() {
        return responses;
    }

    public QuizResponseRequest(String customerId, String quizId, List<QuizQuestionResponse> responses) {
        this.customerId = customerId;
        this.quizId = quizId;
        this.responses = responses;
    }

    /**
     * Null or empty responses give an empty QuizSession; a question answered only with free text
     * has no answerMetadata and gets no options.
     */
    public QuizSession toMessageDrafts() {
        QuizSession quizSession = new QuizSession();
        List<QuizQuestionResponse> questionResponses = getResponses();

        if(questionResponses != null && !questionResponses.isEmpty()) {
            for (QuizQuestionResponse questionResponse : questionResponses) {
                // Fully qualified because this package also has a QuizAnswer, the server-side
                // option model read below.
                com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizAnswer answer =
                        new com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizAnswer();
                answer.setCustomText(questionResponse.getOtherText());
                answer.setQuestionId(questionResponse.getQuestionId());

                List<QuizAnswer> answers = questionResponse.getAnswerMetadata();
                if (answers != null) {
                    // Options are added in list order as answer id to answer text pairs.
                    for(QuizAnswer option : answers) {
                        answer.putOption(option.getAnswerId(), option.getAnswer());
                    }
                }
                quizSession.putAnswer(questionResponse.getQuestionId(), answer);
            }
        }
        return quizSession;
    }
}
