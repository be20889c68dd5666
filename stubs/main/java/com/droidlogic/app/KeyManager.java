package com.droidlogic.app;

import android.content.Context;

/**
 * Stand-in for the SoC vendor's key store (only the members the app calls). A key of this machine is
 * given as the Java system property standin.key.NAME; a key that is not stored reads as "".
 */
public class KeyManager {
    public KeyManager(Context context) {
    }

    public String aml_key_read(String name, int type) {
        return java.lang.System.getProperty("standin.key." + name, "");
    }
}
