/*
 * Holds one process-wide Retrofit client and its RetrofitService proxy, built eagerly when the
 * class loads. The client's cookie jar wraps CustomCookieManager, so cookies set by any response
 * are kept for later calls and also copied into the WebView cookie store under the server URL.
 */
package com.valvalio.sfa.utils;

import android.os.Handler;
import android.os.Looper;

import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.web.CustomCookieManager;

import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSingleton {

    private static RetrofitSingleton rs = new RetrofitSingleton();
    Retrofit retrofit;
    RetrofitService service;


    private RetrofitSingleton() {
        retrofit = new Retrofit.Builder()
                .baseUrl(Const.SERVER_URL)
                .client(defaultHttpClient())
                // Callbacks run on the main thread, where they show toasts and start screens.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(RetrofitService.class);
    }

    public static RetrofitSingleton getInstance() {
        return rs;
    }

    /**
     * Write, read and connect each time out after 30 seconds; ACCEPT_ALL stores cookies from any
     * host, not only the origin server.
     */
    private OkHttpClient defaultHttpClient() {

        CustomCookieManager cookieManager = new CustomCookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);


        return new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .build();
    }

    /**
     * Returns the same proxy on every call; callers enqueue or execute the Call objects it
     * returns.
     */
    public RetrofitService getService() {
        return this.service;
    }
}
