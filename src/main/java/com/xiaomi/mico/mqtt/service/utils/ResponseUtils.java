/*
 * Builds JSON reply bodies shaped as {"code":..,"msg":..} or {"code":0,"data":..}, returned either
 * as a JSONObject or as its serialized string. Overloads taking a ResponseCode unpack its code and
 * message and delegate, so every code/msg variant ends in jsonResponse(int, String); errorResponse
 * and successResponse(int, String) therefore produce identical output. On a JSONException the
 * methods differ: jsonResponse(int, String) throws a RuntimeException, successResponseData and
 * jsonResponse(JSONObject) log and return null, and successResponse(JSONObject) logs and returns a
 * fixed code -1 string.
 */
package com.xiaomi.mico.mqtt.service.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseUtils {
    private static Logger logger = LoggerFactory.getLogger(ResponseUtils.class);

    public static String errorResponse(ResponseCode error) {
        return errorResponse(error.getCode(), error.getMessage());
    }

    public static String errorResponse(int code, String msg) {
        return jsonResponse(code, msg).toString();
    }

    public static JSONObject jsonResponse(ResponseCode error) {
        return jsonResponse(error.getCode(), error.getMessage());
    }

    public static JSONObject jsonResponse(int code, String msg) {
        JSONObject joResponse = new JSONObject();
        try {
            joResponse.put("code", code);
            joResponse.put("msg", msg);
            return joResponse;
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers of the code/msg builders
            // need no try block.
            throw new RuntimeException("Hit an impossible error!", e);
        }
    }

    public static String successResponse() {
        // Fixed literal with only the code key, no msg or data.
        return "{\"code\":0}";
    }

    public static String successResponse(ResponseCode success) {
        return successResponse(success.getCode(), success.getMessage());
    }

    public static String successResponse(int code, String msg) {
        return jsonResponse(code, msg).toString();
    }

    public static String successResponseData(JSONObject data) {
        try {
            JSONObject joResponse = new JSONObject();
            joResponse.put("code", 0);
            joResponse.put("data", data);
            return joResponse.toString();
        } catch (JSONException e) {
            logger.error("Hit an impossible error!", e);
            return null;
        }
    }

    public static JSONObject jsonResponse(JSONObject data) {
        try {
            JSONObject joResponse = new JSONObject();
            joResponse.put("code", 0);
            joResponse.put("data", data);
            return joResponse;
        } catch (JSONException e) {
            logger.error("Hit an impossible error!", e);
            return null;
        }
    }

    public static String successResponse(JSONObject data) {
        try {
            JSONObject joResponse = new JSONObject();
            joResponse.put("code", 0);
            joResponse.put("data", data);
            return joResponse.toString();
        } catch (JSONException e) {
            logger.error("Hit an impossible error!", e);
            // Fallback literal, so this variant returns a string instead of null.
            return "{\"code\":-1,\"msg\":\"Hit an impossible json error!!\"}";
        }
    }
}
