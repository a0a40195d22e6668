package com.obvelix.three.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.obvelix.three.constant.Constant;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.UUID;

public class HttpUtil {
    /**
     * The headers of each game server request: the stored token, and a device id that is made once
     * and kept.
     */
    public static HashMap<String, String> getHeader(Context context) {
        String device = PreferenceUtil.getString(context, Constant.DEVICE);
        if (TextUtils.isEmpty(device)) {
            device = UUID.randomUUID().toString();
            PreferenceUtil.putString(context, Constant.DEVICE, device);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put(Constant.TOKEN, PreferenceUtil.getString(context, Constant.TOKEN));
        header.put(Constant.DEVICE, device);
        return header;
    }

    /**
     * A short reason for a failed request, e.g. "(HTTP 500)" or "(timeout)".
     */
    public static String getErrorMsg(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return "(HTTP " + ((HttpException) throwable).code() + ")";
        }
        if (throwable instanceof SocketTimeoutException) {
            return "(timeout)";
        }
        if (throwable instanceof IOException) {
            return "(network error)";
        }
        return "(" + throwable.getClass().getSimpleName() + ")";
    }
}
