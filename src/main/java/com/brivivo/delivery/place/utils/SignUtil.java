/*
 * Builds a request signature as a hex MD5 of the sorted parameters followed by the key.
 */
package com.brivivo.delivery.place.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：全部参数按key排序，拼成 k1=v1&k2=v2&key=签名密钥，取MD5
 */
public class SignUtil {

    public static String getSignature(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so {b=2, a=1} with key k hashes "a=1&b=2&key=k", whatever the
        // order of the map passed in.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, so the result is always 32
            // lowercase hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
