package com.xiaomi.mitv.api.miui.net;

import android.text.TextUtils;

/**
 * Stand-in for the vendor SDK's ExtendedAuthToken (only the members the app calls): the token the
 * account holds is taken as the service token itself; none is parsed from nothing.
 */
public class ExtendedAuthToken {
    public final String authToken;

    private ExtendedAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public static ExtendedAuthToken parse(String token) {
        return TextUtils.isEmpty(token) ? null : new ExtendedAuthToken(token);
    }
}
