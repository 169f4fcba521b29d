/*
 * Every call opens the named file in private mode through the context. The getters supply their
 * own defaults, and each putter writes one key.
 */
package com.utils.module;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written reads as true, so first-run checks see a first run.
     */
    public static boolean getBoolean(Context context, String file, String key) {
        return preferences(context, file).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after sees the new value, but a failed write is not reported.
        preferences(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * A key that was never written reads as "".
     */
    public static String getString(Context context, String file, String key) {
        return preferences(context, file).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        preferences(context, file).edit().putString(key, value).apply();
    }
}
