package cn.evledex.mt.util;

import android.content.Context;

/**
 * Values kept in a private SharedPreferences file of the app. Note the argument order: the getters
 * take (file, key, default), the setters (key, value, file).
 */
public class SharedPreferencesUtils {

    public static String getValueInPrivateMode(Context context, String prefsName, String key, String def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static long getValueInPrivateMode(Context context, String prefsName, String key, long def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, def);
    }

    public static void setValueInPrivateMode(Context context, String key, String value, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void setValueInPrivateMode(Context context, String key, long value, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
