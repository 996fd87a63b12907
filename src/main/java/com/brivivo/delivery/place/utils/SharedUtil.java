/*
 * Reads and writes strings and ints in named private preference files of the app context. Each
 * write is committed at once.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivo.delivery.place.app.AppContext;

/**
 * SharedPreferences读写
 */
public class SharedUtil {

    private static SharedPreferences get(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String readStringMethod(String file, String key, String def) {
        return get(file).getString(key, def);
    }

    /**
     * commit writes synchronously before returning, so a later read sees the value.
     */
    public static void writeStringMethod(String file, String key, String value) {
        get(file).edit().putString(key, value).commit();
    }

    public static int readIntMethod(String file, String key, int def) {
        return get(file).getInt(key, def);
    }

    public static void writeIntMethod(String file, String key, int value) {
        get(file).edit().putInt(key, value).commit();
    }

    /**
     * Has the same effect as clearSharedMethod: every key in the file is removed.
     */
    public static void removeSharedMethod(String file) {
        get(file).edit().clear().commit();
    }

    public static void clearSharedMethod(String file) {
        get(file).edit().clear().commit();
    }
}
