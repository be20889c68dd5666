/*
 * Retrofit endpoint that fetches the broker list configuration as raw text.
 */
package com.xiaomi.mico.mqtt.service.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BrokerListAPI {



    @GET("/brokerlist/config")
    Call<String> getBrokerList();


}
