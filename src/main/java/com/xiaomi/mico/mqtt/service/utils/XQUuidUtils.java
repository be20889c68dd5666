package com.xiaomi.mico.mqtt.service.utils;

import java.util.UUID;

public class XQUuidUtils {

    /**
     * A fresh random UUID text, used as a nonce.
     */
    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * A stable hash of a UUID text, never negative, so it can pick an index by modulo.
     */
    public static long uuidHash(String uuid) {
        return uuid.hashCode() & 0xFFFFFFFFL;
    }
}
