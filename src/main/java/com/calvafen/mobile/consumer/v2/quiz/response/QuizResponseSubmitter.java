/*
 * Sits on top of QuizResponseApi and passes results to the caller's listener through a forwarding
 * lambda. Fetching happens once per instance; submitting can be repeated.
 */
package com.calvafen.mobile.consumer.v2.quiz.response;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;

import java.util.List;

import javax.inject.Inject;

public class QuizResponseSubmitter {

    private final QuizResponseApi quizApi;
    /**
     * Cleared by the first fetch call and never set back in this class. Only one fetch per
     * instance reaches the API, even if that call found no session and returned false.
     */
    private boolean fetchAllowed = true;

    @Inject
    public QuizResponseSubmitter(QuizResponseApi quizApi) {
        this.quizApi = quizApi;
    }

    public boolean fetchQuizResponse(
            final String customerId,
            final String quizId,
            final Response.Listener<QuizResponseRequest> listener,
            final ApiCallback apiCallback) {
        boolean result = false;
        Response.Listener<QuizResponseRequest> wrappedListener = response -> {
            listener.onResponse(response);
        };
        // Later calls return false without contacting the API.
        if (fetchAllowed) {
            fetchAllowed = false;
            result = quizApi.fetchQuizResponse(customerId, quizId, wrappedListener, apiCallback);
        }
        return result;
    }

    public boolean submitQuizResponse(
            final String customerId,
            final String quizId,
            final List<QuizQuestionResponse> responses,
            final Response.Listener<QuizResponseRequest> listener,
            final ApiCallback apiCallback) {
        Response.Listener<QuizResponseRequest> wrappedListener = response -> {
            listener.onResponse(response);
        };
        return quizApi.submitQuizResponse(customerId, quizId, responses, wrappedListener, apiCallback);
    }
}
