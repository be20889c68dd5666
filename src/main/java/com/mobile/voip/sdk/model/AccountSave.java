package com.mobile.voip.sdk.model;

/**
 * The OTT account of the last doLogin, read by the conference and live requests.
 */
public class AccountSave {
    public static String account;
    public static String appkey;
    public static String accountToken;
}
