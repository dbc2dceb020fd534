/*
 * One instance is shared by all callers, so a pattern set by one widget is used by every later
 * getter call until it is set again. Until the first refresh, the reading is the moment the
 * instance was created.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date and time, formatted with the patterns the widgets set. The clock is read by
 * update() and refresh(); the getters format that reading, so one redraw shows one moment.
 */
public class ClockInfo {
    private static ClockInfo instance;

    private String hourFormat = "HH";
    private String minuteFormat = "mm";
    private String monthFormat = "MMM";
    private String dayFormat = "dd";
    private String yearFormat = "yyyy";
    private String weekdayFormat = "EEE";
    /**
     * Captured once when the instance is created; the other getters use the default locale current
     * at each call.
     */
    private Locale weekdayLocale = Locale.getDefault();
    private Date now = new Date();

    public static synchronized ClockInfo getInstance() {
        if (instance == null) {
            instance = new ClockInfo();
        }
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourFormat = hour;
        minuteFormat = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        monthFormat = month;
        dayFormat = day;
        yearFormat = year;
    }

    public void setWeekdayFormat(String pattern, Locale locale) {
        weekdayFormat = pattern;
        weekdayLocale = locale;
    }

    /**
     * The context is not read; this does exactly what refresh does.
     */
    public void update(Context context) {
        refresh();
    }

    public void refresh() {
        now = new Date();
    }

    public String getHour() {
        return format(hourFormat, Locale.getDefault());
    }

    public String getMinute() {
        return format(minuteFormat, Locale.getDefault());
    }

    /**
     * Always uses the "a" pattern, whatever hour format is set, so in English locales it gives AM
     * or PM.
     */
    public String getAmPm() {
        return format("a", Locale.getDefault());
    }

    public String getMonth() {
        return format(monthFormat, Locale.getDefault());
    }

    public String getDay() {
        return format(dayFormat, Locale.getDefault());
    }

    public String getYear() {
        return format(yearFormat, Locale.getDefault());
    }

    public String getWeekday() {
        return format(weekdayFormat, weekdayLocale);
    }

    /**
     * The month and day patterns joined by one space; with the defaults "MMM" and "dd" that is a
     * short month name followed by a two-digit day.
     */
    public String getMonthDay() {
        return getMonth() + " " + getDay();
    }

    private String format(String pattern, Locale locale) {
        // A new formatter is made on each call, so no SimpleDateFormat, which keeps state while
        // formatting, is shared between threads.
        return new SimpleDateFormat(pattern, locale).format(now);
    }
}
