/*
 * Each call opens the same private obvelix_sdk file from the given context, and Android caches it
 * per process, so repeated lookups stay cheap. Writes use apply, so a read right after a put
 * already sees the value, while the disk write finishes in the background.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (token, account, device id ...); a missing string reads "" and a missing
 * int 0.
 */
public class PreferenceUtil {
    private static final String NAME = "obvelix_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
