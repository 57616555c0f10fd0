/*
 * Wraps one shared Gson to turn JSON into a single object or a typed List; null or empty input
 * returns null or an empty list without parsing.
 */
package com.c3.jbz.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 解析工具
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /** json 转对象，空字符串返回 null */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /** json 数组转 List，空字符串返回空列表 */
    public static <T> List<T> GsonToList(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<T>();
        }
        // getParameterized builds List of cls at runtime, so elements become cls objects rather
        // than Gson's default maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
