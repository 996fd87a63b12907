// Stand-in for RxEasyHttp's request headers.
package com.zhouyou.http.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /**
     * Null keys and values are stored here; RxEasyHttp skips them.
     */
    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
