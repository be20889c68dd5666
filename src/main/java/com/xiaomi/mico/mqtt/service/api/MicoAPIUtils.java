/*
 * Builds and caches Retrofit clients for the registration and broker list services, all against
 * one static base URL. Each getter creates its instance on first use through getBuilder, which
 * falls back to the production host when no URL is set. resetMicoApiUrl chooses the host and
 * clears every cached instance, so the next getter call rebuilds against the new URL. The
 * cookie-carrying variant is also rebuilt whenever the requested device id changes.
 */
package com.xiaomi.mico.mqtt.service.api;

import com.xiaomi.mico.mqtt.service.api.interceptor.AddCookiesInterceptor;
import com.xiaomi.mico.mqtt.service.api.interceptor.ParamsInterceptor;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MicoAPIUtils {


    /**
     * Default client that getBuilder installs; it carries only the params interceptor.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ParamsInterceptor()).build();


    private static RegisterDeviceAPI registerDeviceAPI;

    private static BrokerListAPI brokerListAPI;

    private static RegisterDeviceAPI deviceAPIwithCookie;


    /**
     * Device id that the cached cookie client was built for, compared on each deviceAPIwithCookie
     * call.
     */
    private static String cookieDeviceId;

    private static String micoApiUrl;

    private static final Logger logger = LoggerFactory.getLogger(MicoAPIUtils.class);


    public static RegisterDeviceAPI registerDeviceAPI() {

        if (registerDeviceAPI == null) {
            registerDeviceAPI = getBuilder().build().create(RegisterDeviceAPI.class);
        }
        return registerDeviceAPI;
    }

    public static BrokerListAPI getBrokerListAPI() {
        if (brokerListAPI == null) {
            brokerListAPI = getBuilder().build().create(BrokerListAPI.class);
        }
        return brokerListAPI;
    }


    public static RegisterDeviceAPI deviceAPIwithCookie(String deviceId, String channelSecret) {

        // Rebuilds when nothing is cached or the id differs; StringUtils.equals treats two nulls
        // as equal. A new channelSecret with an unchanged deviceId keeps the old instance.
        if (deviceAPIwithCookie == null || !StringUtils.equals(cookieDeviceId, deviceId)) {
            logger.debug("update cookiesInterceptor,deviceIdCookie:{},deviceId:{}", cookieDeviceId, deviceId);
            cookieDeviceId = deviceId;

            AddCookiesInterceptor cookiesInterceptor = new AddCookiesInterceptor();
            cookiesInterceptor.setDeviceId(deviceId);
            // Only the first 16 characters are kept, so a null secret or one shorter than 16
            // throws here.
            cookiesInterceptor.setChannelSecret(channelSecret.substring(0, 16));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(cookiesInterceptor).addInterceptor(new ParamsInterceptor()).build();

            // client(...) replaces the default client that getBuilder set, so requests pass
            // through the cookie interceptor first and then the params interceptor.
            deviceAPIwithCookie = getBuilder().client(client).build().create(RegisterDeviceAPI.class);
        }

        return deviceAPIwithCookie;
    }


    public static void resetMicoApiUrl(String mi_brain_level) {
        //Only support preview or production env

        if (StringUtils.equalsIgnoreCase("preview", mi_brain_level)) {
            micoApiUrl = "https://preview-api.service.example";
        } else if (StringUtils.equalsIgnoreCase("product", mi_brain_level)) {
            micoApiUrl = "https://api.service.example";
        } else {
            logger.warn("mi brain level not supported,use product:{}", mi_brain_level);
            micoApiUrl = "https://api.service.example";
        }

        // Cleared so that each getter rebuilds against the new base URL on its next call.
        registerDeviceAPI = null;
        brokerListAPI = null;
        deviceAPIwithCookie = null;
    }

    private static Retrofit.Builder getBuilder() {
        if (StringUtils.isEmpty(micoApiUrl)) {
            logger.warn("MicoApiUrl is empty, use product!");
            micoApiUrl = "https://api.service.example";
        }
        return new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).baseUrl(micoApiUrl).client(client);
    }


}
