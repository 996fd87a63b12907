/*
 * Thin wrappers over fastjson that parse JSON into a given class and write an object back to JSON.
 */
package com.brivivo.delivery.place.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T parseJson(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    public static String Object2Json(Object object) {
        return JSON.toJSONString(object);
    }
}
