/*
 * Fetches the broker list asynchronously over HTTP and hands it to the caller's callback as a list
 * of strings. The response body is expected as a key=value text whose value is a comma-separated
 * list. A blank, malformed or failed response yields an empty list instead, so the callback is
 * still reached on every path.
 */
package com.xiaomi.mico.mqtt.service;

import android.arch.core.util.Function;

import com.xiaomi.mico.mqtt.service.api.BrokerListAPI;
import com.xiaomi.mico.mqtt.service.api.MicoAPIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrokerService {

    private static final Logger logger = LoggerFactory.getLogger(BrokerService.class);

    public static void getBrokerList(Function<List, Void> callback) {
        BrokerListAPI brokerListAPI = MicoAPIUtils.getBrokerListAPI();
        Call<String> call = brokerListAPI.getBrokerList();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Starts empty so that every early exit and the catch block deliver an empty list
                // unless parsing has already succeeded.
                List result = new ArrayList();
                try {
                    logger.info("getBrokerList: {}", response);
                    final String body = response.body();
                    if (StringUtils.isBlank(body)) {
                        logger.error("Failed to getBrokerList, body is null.");
                        callback.apply(result);
                        return;
                    }
                    // For "brokers=h1:1883,h2:1883" this gives ["h1:1883","h2:1883"]. With more
                    // than one '=' only the text between the first and second is used.
                    String[] splits = body.split("=");
                    if (splits.length < 2) {
                        logger.error("Failed to getBrokerList : {}", body);
                        callback.apply(result);
                        return;
                    } else {
                        // Arrays.asList returns a fixed-size list, so callers cannot add or remove
                        // entries.
                        result = Arrays.asList(splits[1].split(","));
                        callback.apply(result);
                    }
                } catch (Exception e) {
                    logger.error("Hit an error!", e);
                    callback.apply(result);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.error("Hit an error!", t);
                callback.apply(new ArrayList());
            }
        });
    }
}
