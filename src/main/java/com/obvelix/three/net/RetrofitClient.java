/*
 * Every ApiService is created from this single Retrofit. The first Context passed to getInstance
 * fixes the base URL, and later contexts are ignored. Calls get RxJava2 adapters, 30-second
 * connect and write timeouts, and RequestInterceptor on every request.
 */
package com.obvelix.three.net;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.obvelix.three.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created singleton that builds Retrofit on base_url, with the request logging of
 * PointClient and a Gson converter, since ApiService answers NetResultBean here.
 */
public class RetrofitClient {

    private static RetrofitClient instance = null;
    private Retrofit retrofit = null;
    /**
     * In seconds; the read timeout is not set here, so it stays at OkHttp's default.
     */
    private static final Long DEFAULT_TIMEOUT = 30L;

    private RetrofitClient(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder().client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(context.getString(R.string.base_url)).build();
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a client.
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    public ApiService create(Class<ApiService> apiServiceClass) {
        return retrofit.create(apiServiceClass);
    }
}
