package com.mobile.voip.sdk.model;

/**
 * The IMS account: set by CMImsManager (app key, device id, firmware) and by the IMS info reply.
 */
public class ImsAccout {
    public static String authAppKey;
    public static String deviceId;
    public static String vendorVersion;
    public static String hostNum;
    public static String authName;
    public static String devicePublicIp;
}
