/*
 * Formats a date in one of three patterns, chosen by comparing it with the current time, then
 * wraps the result in the caller's format string.
 */
package com.brivivo.delivery.place.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 刷新时间：当天只显示时分，当年显示月日，往年显示年月日
 */
public class DynamicTimeFormat extends SimpleDateFormat {

    private final String format;

    public DynamicTimeFormat(String format) {
        // HH:mm is only a starting pattern; format replaces it on every call.
        super("HH:mm");
        this.format = format;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            applyPattern("yyyy-MM-dd HH:mm");
        } else if (time.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            applyPattern("M-d HH:mm");
        } else {
            applyPattern("HH:mm");
        }
        // For example, the format "Updated %s" and a time earlier today of 09:05 give "Updated
        // 09:05".
        return toAppendTo.append(String.format(format, super.format(date, new StringBuffer(), pos)));
    }
}
