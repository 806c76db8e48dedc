/*
 * Issues the quiz response GET and POST calls through ApiClient, each only while SessionCache
 * reports a valid session. Each method returns whether a request was issued, not whether it
 * succeeded. Results arrive through the listener or the ApiCallback and are parsed as
 * QuizResponseRequest. The request key that ApiClient returns is added to one of two sets.
 */
package com.calvafen.mobile.consumer.v2.quiz.response;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.session.SessionCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class QuizResponseApi {

    private final Set<String> submittedRequests;
    private final Set<String> fetchRequests;

    @Inject
    public QuizResponseApi() {
        submittedRequests = new HashSet<>();
        fetchRequests = new HashSet<>();
    }

    public boolean fetchQuizResponse(
        String customerId,
        String quizId,
        Response.Listener<QuizResponseRequest> listener,
        ApiCallback callback) {
        boolean result = false;
        // Without a valid session nothing is sent and false is returned.
        if(SessionCache.hasValidSession()) {
            String urlPattern = "v1/personalization/quizResponse?customerId=%s&quizId=%s";
            // For customerId "c7" and quizId "q2" this gives
            // v1/personalization/quizResponse?customerId=c7&quizId=q2; a null id is formatted as
            // the text null.
            String quizResponseUrl = String.format(urlPattern, customerId, quizId);
            // The query values are already in the URL, so the params map stays empty.
            Map<String, String> params = new HashMap<>();
            String lastRequestUrl = quizResponseUrl;
            String requestKey = ApiClient.getWithParams(
                quizResponseUrl,
                params,
                lastRequestUrl,
                listener,
                callback,
                QuizResponseRequest.class,
                true,
                Optional.absent(),
                false);
            fetchRequests.add(requestKey);
            result = true;
        }
        return result;
    }


    public boolean submitQuizResponse(
            String customerId,
            String quizId,
            List<QuizQuestionResponse> responses,
            Response.Listener<QuizResponseRequest> listener,
            ApiCallback callback) {
        boolean result = false;
        if(SessionCache.hasValidSession()) {
            String lastRequestUrl = "v1/personalization/quizResponse";
            // The body wraps the ids and the per-question responses. The reply is parsed into the
            // same type, and the call sends the session token.
            QuizResponseRequest quizResponseRequest = new QuizResponseRequest(customerId, quizId, responses);
            String requestKey = ApiClient.postObject(
                    lastRequestUrl,
                    quizResponseRequest,
                    lastRequestUrl,
                    listener,
                    callback,
                    QuizResponseRequest.class,
                    true,
                    SessionCache.getToken(),
                    false);
            submittedRequests.add(requestKey);

            result = true;
        }
        return result;
    }
}
