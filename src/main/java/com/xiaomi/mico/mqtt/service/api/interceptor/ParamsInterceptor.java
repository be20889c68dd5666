package com.xiaomi.mico.mqtt.service.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sits on every API client after the cookie interceptor; the requests carry all their parameters
 * already, so it hands each request on as it is.
 */
public class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
