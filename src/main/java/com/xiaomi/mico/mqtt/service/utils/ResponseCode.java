/*
 * Fixed error answers, each pairing a number with a message. Codes in the 1000s concern the
 * payload, the ping level and the admin, and codes in the 2000s concern the ubus relay.
 */
package com.xiaomi.mico.mqtt.service.utils;

/**
 * Error answers the device gives to the server's requests, as {"code":code,"msg":message}.
 */
public enum ResponseCode {
    INVALID_PAYLOAD(1001, "invalid payload"),
    PING_LEVEL_ERROR(1002, "invalid ping level"),
    INVALID_ADMIN(1003, "device has no admin"),
    UBUS_EMPTY_METHOD(2001, "ubus method is empty"),
    UBUS_EMPTY_MESSAGE(2002, "ubus message is empty"),
    UBUS_EMPTY_PATH(2003, "ubus path is empty"),
    UBUS_DISCONNECT_DEVICESERVICE(2004, "device service is not connected"),
    UBUS_ERROR(2005, "ubus relay failed");

    /**
     * Set once by the constructor and read through getCode; the enum has no lookup from a number
     * back to its constant.
     */
    private final int code;
    private final String message;

    ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
