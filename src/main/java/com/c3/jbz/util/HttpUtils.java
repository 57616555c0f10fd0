/*
 * Starts an asynchronous GET on the shared ApiManager client, so downloads get the same timeouts
 * and jbz.server redirection as API calls.
 */
package com.c3.jbz.util;

import com.c3.jbz.http.ApiManager;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * 描述：文件下载
 * <p/>
 */
public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * 异步 GET 下载，callback 在 OkHttp 的工作线程回调，进度由调用方读取响应流自行计算
     */
    public static void downProgressFile(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        ApiManager.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
    }
}
