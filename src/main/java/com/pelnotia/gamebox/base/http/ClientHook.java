/*
 * An OkHttp interceptor that times the rest of the chain and logs method, URL, status code and
 * elapsed milliseconds, then returns the response untouched.
 */
package com.pelnotia.gamebox.base.http;

import com.pelnotia.gamebox.base.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its answer code and time.
 */
public class ClientHook implements Interceptor {
    private static final String TAG = "ClientHook";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // If proceed throws, the exception passes on and nothing is logged.
        Response response = chain.proceed(request);
        Logger.info(TAG, request.method() + " " + request.url() + " -> " + response.code() + " in "
                + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
