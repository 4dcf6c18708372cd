/*
 * Wraps one Calendar in the default time zone, built from the current time, a Date, milliseconds
 * or text. Text is parsed by trying each entry of PATTERNS in turn. The getters read the calendar,
 * and the string getters pad to two digits through Handler_Text.
 */
package com.rensatro.wd.library.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Calendar wrapper for the app's date strings; month is 1-based, yyyymmdd is "yyyy-MM-dd".
 */
public class Handler_Time {

    /**
     * The order of these patterns matters only for speed. A pattern that matches just part of the
     * text is rejected by the index check below.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy.MM.dd", "yyyy/MM/dd", "HH:mm:ss", "HH:mm"};

    private final Calendar calendar = Calendar.getInstance();

    private Handler_Time(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public static Handler_Time getInstance() {
        return new Handler_Time(System.currentTimeMillis());
    }

    public static Handler_Time getInstance(Date date) {
        return new Handler_Time(date.getTime());
    }

    /** A timestamp in milliseconds. */
    public static Handler_Time getInstance(long millis) {
        return new Handler_Time(millis);
    }

    /** @return null when the text matches none of the date forms in full */
    public static Handler_Time getInstance(String text) {
        if (text == null) return null;
        String s = text.trim();
        for (String pattern : PATTERNS) {
            // A new format is created for each try, because SimpleDateFormat holds state between
            // calls.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
            // rolling them into the next year.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            // The whole trimmed text must be used up. For example, "10:30:15" stops at index 5
            // under "HH:mm" and is rejected there, but it matches "HH:mm:ss".
            if (date != null && position.getIndex() == s.length()) return new Handler_Time(date.getTime());
        }
        return null;
    }

    public Calendar getCalendar() {
        // This is the live calendar, so changes made through it show up in every getter.
        return calendar;
    }

    public void set(int field, int value) {
        calendar.set(field, value);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar.MONTH counts from 0, so January is returned as 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public String getHourStr() {
        return Handler_Text.addPrefixZero(getHour());
    }

    public String getMinuteStr() {
        return Handler_Text.addPrefixZero(getMinute());
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public long getTimeInSeconds() {
        // Integer division drops the rest. For example, 1999 ms gives 1 s.
        return calendar.getTimeInMillis() / 1000;
    }

    public String getYyyymmdd() {
        // For example, month 3 and day 7 give "<year>-03-07".
        return getYear() + "-" + Handler_Text.addPrefixZero(getMonth()) + "-" + Handler_Text.addPrefixZero(getDay());
    }
}
