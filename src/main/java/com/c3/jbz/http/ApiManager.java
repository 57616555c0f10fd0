/*
 * Builds one shared OkHttpClient and Retrofit pair the first time getInstance is called, then
 * hands out Retrofit service proxies and the raw client for callers such as downloads. Every
 * request, from Retrofit or made directly on the client, passes through one interceptor that reads
 * the jbz.server system property and, when it has a value, swaps only scheme, host and port.
 * Retrofit decodes bodies with Gson and returns calls as RxJava 2 types.
 */
package com.c3.jbz.http;

import com.c3.jbz.common.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述：Retrofit 管理类
 * <p/>
 * 设置系统属性 jbz.server（如 http://127.0.0.1:8080）后，所有请求的 scheme、host、port
 * 都改为该服务器，path 和 query 不变。
 */
public class ApiManager {

    private static final String SERVER_PROPERTY = "jbz.server";

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile ApiManager instance;

    private final OkHttpClient okHttpClient;

    private final Retrofit retrofit;

    private ApiManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // 每次请求时读取，改了属性立即生效
                        String server = System.getProperty(SERVER_PROPERTY);
                        // An unset or empty property sends the request unchanged, so redirection
                        // can be switched off at runtime by clearing it.
                        if (server == null || server.isEmpty()) {
                            return chain.proceed(request);
                        }
                        // For example, a server value with scheme http, host H and port 8080 turns
                        // an https request to another host on port 443 at /api/x?id=1 into http on
                        // H port 8080 at /api/x?id=1; a value with no port gets the scheme's
                        // default port.
                        HttpUrl target = HttpUrl.get(server);
                        HttpUrl url = request.url().newBuilder()
                                .scheme(target.scheme())
                                .host(target.host())
                                .port(target.port())
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build();
        // Services are still built against Constants.HTTP_BASE_URL, and the interceptor rewrites
        // each call afterwards, so changing the property needs no new Retrofit.
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.HTTP_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new proxy from the shared Retrofit, so callers may keep the result and
     * reuse it.
     */
    public <T> T getApiService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 与 Retrofit 共用的 OkHttpClient（同样会被 jbz.server 重定向），供文件下载使用
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
