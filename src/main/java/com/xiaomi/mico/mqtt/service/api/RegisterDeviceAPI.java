/*
 * Retrofit endpoints for device registration, user binding, MIoT token upload, unbinding, AI
 * service token retrieval and super-admin lookup; MicoAPIUtils creates the implementations. Every
 * response comes back as a raw String through the scalars converter. Every argument travels as a
 * URL query parameter, even on POST requests.
 */
package com.xiaomi.mico.mqtt.service.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RegisterDeviceAPI {

    /**
     * Retrofit leaves out any query parameter passed as null, so optional fields may be null. The
     * leading slash resolves each path against the root of the base URL's host.
     */
    @POST("/device_registration/")
    Call<String> register(@Query("payload") String payload,
                          @Query("deviceId") String deviceId,
                          @Query("sn") String sn,
                          @Query("hardware") String hardware,
                          @Query("mac") String mac,
                          @Query("bssid") String bssid,
                          @Query("rom_version") String romVersion,
                          @Query("rom_channel") String romChannel,
                          @Query("country_code") String countryCode,
                          @Query("locale") String locale,
                          @Query("miot_did") String miotDid,
                          @Query("cmei") String cmei,
                          @Query("cuei") String cuei,
                          @Query("ctei") String ctei,
                          @Query("sessionId") String sessionId,
                          @Query("nonce") String nonce,
                          @Query("signature") String signature
    );


    @POST("/bind/")
    Call<String> bind(@Query("userId") Long userId,
                      @Query("payload") String payload,
                      @Query("alias") String alias
    );

    @POST("/device/miot/token/upload/")
    Call<String> uploadMiotToken(@Query("userId") Long userId,
                                 @Query("token") String token,
                                 @Query("sessionId") String sessionId
    );

    @POST("/bind/unbind")
    Call<String> unbind();

    @GET("/device/aiservice/token/")
    Call<String> getAIServiceToken();

    /**
     * A null isMaster leaves the master parameter out of the request.
     */
    @GET("/device/super_admin")
    Call<String> getSuperAdmin(@Query("master") Boolean isMaster);


}
