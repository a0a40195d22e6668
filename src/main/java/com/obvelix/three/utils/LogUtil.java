/*
 * Writes debug logs; String.valueOf turns a null message into "null".
 */
package com.obvelix.three.utils;

import android.util.Log;

public class LogUtil {
    public static void logger(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
