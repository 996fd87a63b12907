/*
 * Text checks: emptiness through TextUtils, and a mobile number pattern.
 */
package com.brivivo.delivery.place.utils;

import android.text.TextUtils;

public class ProveUtil {

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobile2(String mobile) {
        // The second digit must be 3 to 9, so "12..." fails; null gives false.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
