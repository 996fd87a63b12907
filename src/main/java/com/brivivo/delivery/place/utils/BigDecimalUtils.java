/*
 * Static helpers for BigDecimal arithmetic returned as double or String, and a check for plain
 * numbers with at most two decimals.
 */
package com.brivivo.delivery.place.utils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigDecimalUtils {

    /**
     * Only value1 is rounded, half up to 2 places: 1.005 + 0.1 becomes 1.01 + 0.1 = 1.11.
     */
    public static double add(BigDecimal value1, BigDecimal value2) {
        value1 = value1.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b3 = value1.add(value2);
        return b3.doubleValue();
    }

    /**
     * Rounds half down instead: 1.005 becomes 1.00, so 1.005 - 0.5 gives 0.5.
     */
    public static double subtract(BigDecimal value1, BigDecimal value2) {
        value1 = value1.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        BigDecimal b3 = value1.subtract(value2);
        return b3.doubleValue();
    }

    public static String subtractString(BigDecimal value1, BigDecimal value2) {
        value1.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b3 = value1.subtract(value2);
        return b3.toString();
    }

    public static boolean isOnlyPointNumber(String number) {
        boolean result = false;
        // "12", "12." and "3.14" match; "3.145", ".5" and "-1" do not.
        Pattern p = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher m = p.matcher(number);
        if (m.matches()) {
            result = true;
        }
        return result;
    }

    /**
     * 比较：value1 大于 value2 时返回 true
     */
    public static boolean compareTo(BigDecimal value1, BigDecimal value2) {
        if (value1.compareTo(value2) == 1) {
            return true;
        } else {
            return false;
        }
    }
}
