/*
 * Builds a second lazily created singleton Retrofit, set up exactly like AdManagerClient but aimed
 * at the point_url string resource. It has its own OkHttpClient, which also runs
 * RequestInterceptor and then adds JSON headers. It points its cache at the same "app_cache"
 * folder.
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

public class PointClient {
    /**
     * Declared volatile so a thread reading it outside the lock in getInstance never sees a
     * partially constructed client.
     */
    private static volatile PointClient instance = null;
    private File httpCacheDirectory = null;
    private Context mContext = null;
    private Cache cache = null;
    private OkHttpClient okHttpClient = null;
    private Retrofit retrofit = null;
    private static final Long DEFAULT_TIMEOUT = 30L;

    private PointClient(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * The cache is attempted only once and capped at 10 MiB; if creating it throws, the error is
     * logged and setup continues.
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
        // The logging interceptor runs before the header interceptor. Connect and write timeouts
        // are 30 seconds each.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())

                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json").addHeader("Accept", "application/json").build()))
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        String baseUrl = mContext.getString(R.string.point_url);
        retrofit = new Retrofit.Builder().client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build();
    }


    /**
     * Whichever context arrives first is stored for the life of the process.
     */
    public static PointClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PointClient.class) {
                if (instance == null) {
                    instance = new PointClient(context);
                }
            }
        }
        return instance;
    }

    public ApiService create(Class<ApiService> apiServiceClass) {
        // Throws a RuntimeException on a null class; otherwise Retrofit builds the proxy.
        if (apiServiceClass == null) throw new RuntimeException("Api service is null!");
        return retrofit.create(apiServiceClass);
    }

}
