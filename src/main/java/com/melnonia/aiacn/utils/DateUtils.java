/*
 * Formats dates with shared SimpleDateFormat patterns and reads the current date and hour from the
 * device clock.
 */
package com.melnonia.aiacn.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换工具
 */
public class DateUtils {
    /**
     * Only dateTimeFormat pins a locale; the other formats take the default locale when the class
     * loads. SimpleDateFormat is not thread-safe, so each shared instance should be used from one
     * thread at a time.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String formatDateTime(Date date) {
        return format(date, dateTimeFormat);
    }

    public static String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static int getCurrentHour() {
        Date date = getCurrentDate();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // HOUR_OF_DAY runs from 0 to 23, so 3 PM returns 15.
        return c.get(Calendar.HOUR_OF_DAY);
    }
}
