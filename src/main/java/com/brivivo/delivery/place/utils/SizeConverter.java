/*
 * Turns a byte count into short text with a unit.
 */
package com.brivivo.delivery.place.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件大小换算
 */
public enum SizeConverter {
    /**
     * 以字节为单位，换算到B/KB/MB/GB，最多两位小数并去掉末尾的0
     */
    BTrim;

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public String convert(float size) {
        int i = 0;
        while (size >= 1024 && i < UNITS.length - 1) {
            size /= 1024;
            i++;
        }
        // 1536 gives 1.5KB. 1000 gives 1000B, because toPlainString avoids the 1E+3 form that
        // stripTrailingZeros leaves.
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + UNITS[i];
    }
}
