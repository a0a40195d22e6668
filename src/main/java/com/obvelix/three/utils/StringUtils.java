/*
 * Helpers for indenting JSON in logs and for reporting the client's local time and time-zone
 * offset.
 */
package com.obvelix.three.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {
    /**
     * JSON text indented for the log; other text comes back as it is.
     */
    public static String formatJson(String json) {
        // json must not be null, since trim runs before the try can catch anything; text that is
        // not valid JSON falls through to the catch.
        try {
            if (json.trim().startsWith("[")) {
                return new JSONArray(json).toString(2);
            }
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    //客户端本地时间, e.g. "2024-05-01 13:45:10"
    public static String getLocalTime() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    //所在时区, e.g. "GMT+08:00"
    public static String getGmtTimeZone() {
        // The offset counts daylight saving at this moment; e.g. -18000000 ms divided by 60000
        // gives -300 minutes, printed GMT-05:00.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign is printed apart and abs is used for both parts, so -330 gives GMT-05:30 rather
        // than GMT-05:-30.
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
