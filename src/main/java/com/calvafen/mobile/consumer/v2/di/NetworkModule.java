package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileApi;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger module for the Retrofit client of the style profile API.
 */
@Module
public class NetworkModule {

    /**
     * Built on first use, against the backend URL of that moment; every request carries the same
     * headers as the app's Volley requests, so the backend knows the consumer.
     */
    @Singleton
    @Provides
    public Retrofit provideRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Headers are rebuilt for every request, so values that change after startup
                    // are picked up; header() replaces any same-named header already set.
                    Map<String, String> headers = new HashMap<>();
                    ApiClient.addCommonHeaders(headers);
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Singleton
    @Provides
    public static StyleProfileRepository provideStyleProfileRepository(Retrofit retrofit) {
        // Static, so it needs no module instance; the repository wraps the proxy Retrofit creates
        // for StyleProfileApi.
        return new StyleProfileRepository(retrofit.create(StyleProfileApi.class));
    }
}
