/*
 * Eagerly created singleton around one Gson used for every bean conversion; jsonToBean returns
 * null for null input and throws JsonSyntaxException on malformed text.
 */
package com.obvelix.three.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the beans.
 */
public class GsonUtil {
    private static final GsonUtil instance = new GsonUtil();
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return instance;
    }

    public <T> T jsonToBean(String json, Class<T> beanClass) {
        return gson.fromJson(json, beanClass);
    }

    public String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
