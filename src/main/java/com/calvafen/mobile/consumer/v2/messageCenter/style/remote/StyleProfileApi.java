/*
 * Retrofit endpoints for the signed-in consumer's style profile: GET reads it and PUT sends a JSON
 * body to the same path, and both emit a QuizSnapshot.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.style.remote;

import com.google.gson.JsonObject;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface StyleProfileApi {
    @GET("consumers/me/styleprofile")
    Observable<QuizSnapshot> getStyleProfile();

    @PUT("consumers/me/styleprofile")
    Observable<QuizSnapshot> putStyleProfile(@Body JsonObject body);
}
