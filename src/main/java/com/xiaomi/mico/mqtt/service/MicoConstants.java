/*
 * Base host and the two HTTPS API roots built by prefixing a subdomain to it.
 */
package com.xiaomi.mico.mqtt.service;

public interface MicoConstants {
    String API_SERVER_BASE_URL = "mina.example";

    String MICO_API_URL = "https://api." + API_SERVER_BASE_URL;
    String MICO_API_PREVIEW_URL = "https://preview-api." + API_SERVER_BASE_URL;
}
