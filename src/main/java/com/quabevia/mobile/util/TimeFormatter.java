/*
 * Formats message timestamps relative to the current day, and call lengths given in seconds, into
 * display text, using the device's default calendar and time zone.
 */
package com.quabevia.mobile.util;

import android.text.TextUtils;

import java.util.Calendar;

public class TimeFormatter {

    /**
     * Today gives hour and zero-padded minute, like 9:05; yesterday gives 昨天; anything else gives
     * unpadded month-day without a year, like 3-7, even for a past year.
     */
    public static String formatRelativeDate(long timestamp) {
        String dateText = null;
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTimeInMillis(timestamp);
        int msgYear = msgCal.get(Calendar.YEAR);
        int msgMonth = msgCal.get(Calendar.MONTH) + 1;
        int msgDay = msgCal.get(Calendar.DAY_OF_MONTH);

        Calendar nowCal = Calendar.getInstance();
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH) + 1;
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

        // Taking yesterday from a rolled-back calendar handles month and year edges, so on January
        // 1 yesterday is December 31 of the prior year.
        nowCal.add(Calendar.DAY_OF_MONTH, -1);
        int yesterYear = nowCal.get(Calendar.YEAR);
        int yesterMonth = nowCal.get(Calendar.MONTH) + 1;
        int yesterDay = nowCal.get(Calendar.DAY_OF_MONTH);

        if (msgDay == nowDay && msgMonth == nowMonth && msgYear == nowYear) {
            int msgMinute = msgCal.get(Calendar.MINUTE);
            String strMinute;
            if (msgMinute < 10) {
                strMinute = "0" + msgMinute;
            } else {
                strMinute = String.valueOf(msgMinute);
            }
            dateText = String.format("%s:%s", msgCal.get(Calendar.HOUR_OF_DAY), strMinute);
        } else if (msgDay == yesterDay && msgMonth == yesterMonth && msgYear == yesterYear) {
            dateText = "昨天";
        } else {
            dateText = String.format("%s-%s", msgMonth, msgDay);
        }
        return dateText;
    }

    /**
     * Example: 3725 gives hour 1, minute 62 minus 60 is 2, and second 3725 minus 120 minus 3600 is
     * 5, so 01:02:05; hours above 99 print all their digits.
     */
    public static String formatDuration(long second) {
        int hour = (int) (second / 3600);
        int minute = (int) ((second / 60) - (hour * 60));
        int sec = (int) (second - (minute * 60) - (hour * 60 * 60));

        String dateText = "";

        if (hour >= 10) {
            dateText = dateText + hour + ":";
        } else {
            dateText = dateText + "0" + hour + ":";
        }

        if (minute >= 10) {
            dateText = dateText + minute + ":";
        } else {
            dateText = dateText + "0" + minute + ":";
        }

        if (sec >= 10) {
            dateText = dateText + sec;
        } else {
            dateText = dateText + "0" + sec;
        }

        return dateText;
    }

    /**
     * Zero parts are left out, so 3725 gives 1小时2分5秒 and 60 gives 1分; a length of 0 returns the
     * 未接通 text.
     */
    public static String formatCallDuration(long second) {
        int hour = (int) (second / 3600);
        int minute = (int) ((second / 60) - (hour * 60));
        int sec = (int) (second - (minute * 60) - (hour * 60 * 60));

        String dateText = "";

        if (hour > 0) {
            dateText = dateText + hour + "小时";
        }
        if (minute > 0) {
            dateText = dateText + minute + "分";
        }
        if (sec > 0) {
            dateText = dateText + sec + "秒";
        }

        if (TextUtils.isEmpty(dateText)) {
            return "未接通";
        }

        return dateText;
    }
}
