/*
 * Formats and parses time strings, compares dates, and runs a per-second countdown. A parsing
 * failure turns into 0 rather than an exception, so startToNowStamp and endToNowStamp subtract 0
 * for any string that fails. DateCountDown splits the remaining milliseconds into days, hours,
 * minutes and seconds for its listener.
 */
package com.brivivo.delivery.place.utils;

import android.os.CountDownTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 86,400,000 milliseconds in a day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public interface OnDateCountDownListener {
        void timeOn(long day, String hour, String minute, String second);

        void timeEnd();
    }

    public static String getTime(long millis) {
        return getTime(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String getTime(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * d1晚于d2返回1，早于返回-1，相同或无法解析返回0
     */
    public static int compare_date(String d1, String d2, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // signum narrows compareTo to -1, 0 or 1.
            return Integer.signum(format.parse(d1).compareTo(format.parse(d2)));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 无法解析返回0
     */
    public static long getStringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isSameDay(long millis1, long millis2, TimeZone timeZone) {
        // Adding the zone offset moves each instant to local wall time before dividing into days;
        // floorDiv keeps times before 1970 in the right day.
        return Math.floorDiv(millis1 + timeZone.getOffset(millis1), DAY)
                == Math.floorDiv(millis2 + timeZone.getOffset(millis2), DAY);
    }

    /**
     * 开始时间减当前时间（毫秒），正数表示未开始
     */
    public static long startToNowStamp(String start, String now) {
        return getStringToDate(start, "yyyy-MM-dd HH:mm:ss") - getStringToDate(now, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 结束时间减当前时间（毫秒），正数表示未结束
     */
    public static long endToNowStamp(String end, String now) {
        return getStringToDate(end, "yyyy-MM-dd HH:mm:ss") - getStringToDate(now, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按秒倒计时，已启动
     */
    public static CountDownTimer DateCountDown(long millis, OnDateCountDownListener listener) {
        // The timer is returned already started; the caller holds it in order to cancel it.
        return new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                // For left 90,061,000: day 1, hour 25%24=1, minute 1501%60=1, second 90061%60=1,
                // each shown as "01".
                listener.timeOn(left / DAY, pad(left / 3600000 % 24), pad(left / 60000 % 60), pad(left / 1000 % 60));
            }

            @Override
            public void onFinish() {
                listener.timeEnd();
            }
        }.start();
    }

    private static String pad(long n) {
        // Pads values below 10 to two digits, so 5 becomes "05".
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
