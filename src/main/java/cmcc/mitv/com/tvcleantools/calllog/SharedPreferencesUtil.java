/*
 * Stores a list of any element class as a Gson JSON string under a key, and reads it back as an
 * ArrayList of that class. getInstance must be called first: it points the shared static
 * preferences at the named file. The file of the latest call is the one every later put or get
 * uses.
 */
package cmcc.mitv.com.tvcleantools.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in the preferences file named by getInstance. An empty value (what unbinding
 * stores) reads as an empty list.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private static SharedPreferences preferences;

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        // Reassigned on every call even though the instance is reused, so the target file switches
        // with each getInstance.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public static <T> void putListData(String key, List<T> list) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        preferences.edit().putString(key, new Gson().toJson(list)).commit();
    }

    public static <T> List<T> getListData(String key, Class<T> cls) {
        String json = preferences.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<T>();
        }
        // The element class is passed in because of type erasure. Without it, Gson would build
        // generic maps instead of T objects.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }
}
