/*
 * OkHttp interceptor that adds a Cookie header to each request, built from the device id, a fresh
 * nonce and an HMAC-SHA1 token keyed by the channel secret. Both setters must be called before the
 * first request, because intercept uses the fields as they are.
 */
package com.xiaomi.mico.mqtt.service.api.interceptor;

import android.util.Base64;

import com.google.common.base.Charsets;
import com.xiaomi.mico.mqtt.service.utils.SecurityUtils;
import com.xiaomi.mico.mqtt.service.utils.XQUuidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    private String deviceId;

    private String channelSecret;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelSecret(String channelSecret) {
        this.channelSecret = channelSecret;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        // Each request gets a new nonce, so the token changes on every call.
        String nonce = XQUuidUtils.genUUID();

        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("deviceId", deviceId);
        cookies.put("nonce", nonce);

        String sData = deviceId + "/" + nonce;


        // The token is the Base64 of HMAC-SHA1 over "deviceId/nonce", for example "d1/n1".
        // Base64.DEFAULT inserts line breaks, so CR and LF are stripped to keep the header on one
        // line.
        String deviceToken = Base64.encodeToString(SecurityUtils.hmacSha1(sData.getBytes(Charsets.UTF_8), channelSecret.getBytes(Charsets.UTF_8)), Base64.DEFAULT).replaceAll("\r|\n", "");


        cookies.put("deviceToken", deviceToken);


        StringBuffer cookie = new StringBuffer();

        // HashMap has no fixed iteration order, so the three pairs can appear in any order.
        for (Map.Entry<String, String> entry : cookies.entrySet()){
            cookie.append(entry.getKey() + "=" +entry.getValue());
            cookie.append("; ");
        }
        // Removes the trailing "; " left after the last pair.
        builder.addHeader("Cookie", cookie.substring(0,cookie.length()-2));
        return chain.proceed(builder.build());
    }
}
