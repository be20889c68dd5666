package com.xiaomi.mico.androidmqtt.codec;

/**
 * Error handed to XQRequest.Callback#onError.
 */
public class XQError {
}
