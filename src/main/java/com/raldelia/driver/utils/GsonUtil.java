/*
 * Shares one Gson instance to turn JSON text into an object of the given class.
 */
package com.raldelia.driver.utils;

import com.google.gson.Gson;

/**
 * Gson 解析
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
