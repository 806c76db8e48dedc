/*
 * Gson model of one chosen option for a quiz question, serialised under the keys answer and
 * answerId; the constructor takes the id first.
 */
package com.calvafen.mobile.consumer.v2.quiz.response;

import com.google.gson.annotations.SerializedName;

public class QuizAnswer {

    @SerializedName("answer") private String answer;

    @SerializedName("answerId") private String answerId;


    public QuizAnswer(String answerId, String answer) {
        this.answer = answer;
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerId() {
        return answerId;
    }

}
