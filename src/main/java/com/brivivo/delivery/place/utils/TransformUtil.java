/*
 * Static helpers that turn UTF-8 text into lowercase hex and density-independent pixels into whole
 * pixels at the system display density.
 */
package com.brivivo.delivery.place.utils;

import android.content.res.Resources;

import java.nio.charset.StandardCharsets;

public class TransformUtil {

    public static String encodeStringToHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte becomes exactly two digits, negative bytes included, so "A" gives
            // "41" and the result is always twice the byte count.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
