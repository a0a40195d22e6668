/*
 * Lazily builds one process-wide Retrofit instance for the ad_manager_url string resource, with an
 * RxJava2 call adapter. ApiService proxies from create all share one OkHttpClient. Each request
 * first passes RequestInterceptor and then a second interceptor that adds JSON Content-Type and
 * Accept headers.
 */
package com.obvelix.three.net;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.obvelix.three.R;
import com.obvelix.three.utils.LogUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class AdManagerClient {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdManagerClient instance = null;
    private File httpCacheDirectory = null;
    private Context mContext = null;
    private Cache cache = null;
    private OkHttpClient okHttpClient = null;
    private Retrofit retrofit = null;
    private static final Long DEFAULT_TIMEOUT = 30L;

    private AdManagerClient(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * The cache directory and Cache are created only if they are still null. A failure to create
     * the cache is logged and ignored; its size limit is 10 * 1024 * 1024 = 10 MiB.
     */
    private void init() {
        if (httpCacheDirectory == null) {
            httpCacheDirectory = new File(mContext.getCacheDir(), "app_cache");
        }
        try {
            if (cache == null) {
                cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            }
        } catch (Exception e) {
            LogUtil.logger("OKHttp", "Could not create http cache" + e.toString());
        }
        // Application interceptors run in the order they are added, so RequestInterceptor sees the
        // request before the JSON headers are added. Connect and write timeouts are 30 s; the read
        // timeout keeps the OkHttp default.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())

                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json").addHeader("Accept", "application/json").build()))
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        String baseUrl = mContext.getString(R.string.ad_manager_url);
        retrofit = new Retrofit.Builder().client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build();
    }


    /**
     * Only the context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static AdManagerClient getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManagerClient.class) {
                if (instance == null) {
                    instance = new AdManagerClient(context);
                }
            }
        }
        return instance;
    }

    public ApiService create(Class<ApiService> apiServiceClass) {
        // A null class fails fast with a RuntimeException instead of reaching Retrofit.
        if (apiServiceClass == null) throw new RuntimeException("Api service is null!");
        return retrofit.create(apiServiceClass);
    }

}
