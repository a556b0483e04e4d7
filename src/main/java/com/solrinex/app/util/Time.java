/*
 * Keeps an application clock built from a configured base date plus the time elapsed on
 * SystemClock.elapsedRealtime since init. Changes to the device wall clock therefore do not move
 * it. All parsing and formatting use the configurable TIMEZONE and a US locale. setBaseDate and
 * setTimeZone take effect on the clock only if they are called before init, since init converts
 * BASE_DATE once.
 */
package com.solrinex.app.util;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Time {

    public static String BASE_DATE = "2000-01-01 00:00:00";
    public static String TIMEZONE = "America/Santo_Domingo";
    public static long BASE_TIME = 0;
    public static long START_TIME = 0;

    public static void init() {
        START_TIME = SystemClock.elapsedRealtime();
        // BASE_TIME is computed once here with the current TIMEZONE; changing BASE_DATE or
        // TIMEZONE later does not shift realTime until init runs again.
        BASE_TIME = dateToTime(BASE_DATE);
    }

    public static void setTimeZone(String timezone) {
        TIMEZONE = timezone;
    }

    public static void setBaseDate(String date) {
        BASE_DATE = date;
    }

    // Base date plus the time elapsed since init()
    public static long realTime() {
        long startTime = START_TIME;
        long endTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so this difference
        // is never negative within one process.
        long elapsedMilliSeconds = endTime - startTime;
        return BASE_TIME + elapsedMilliSeconds;
    }

    public static long dateToTime(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        try {
            Date date = formatter.parse(dateStr);
            return date.getTime();
        }
        catch (ParseException e) {
            // An unparseable date yields 0, the epoch, so dateToFecha formats such input as the
            // epoch in TIMEZONE rather than failing.
            return 0;
        }
    }

    public static String dateToFecha(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A null format reuses the input pattern "yyyy-MM-dd HH:mm:ss", so the call just
        // normalizes the date through epoch milliseconds.
        if (format != null) {
            formatter = new SimpleDateFormat(format, Locale.US);
        }
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        return formatter.format(new Date(dateToTime(date)));
    }

    public static long getCurrentTime() {
        return new Date(realTime()).getTime();
    }

    public static String getHHMM() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        return formatter.format(new Date(realTime()));
    }

    public static int getDiaNum() {
        SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        // DateFormat.format accepts the boxed long directly as milliseconds since the epoch.
        String dia = formatter.format(realTime());
        return Integer.parseInt(dia);
    }

    public static int getMesNum() {
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        String mes = formatter.format(realTime());
        return Integer.parseInt(mes);
    }

    public static int getYearNum() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        String year = formatter.format(realTime());
        return Integer.parseInt(year);
    }

    public static String bigintId() {
        // The decimal digits of realTime are concatenated with Utils.getRandStringIntegers(18) and
        // cut to 18 characters. If the time has 13 digits, for example, the last 5 characters come
        // from the random part.
        String time = Time.realTime() + Utils.getRandStringIntegers(18);
        return time.substring(0, 18);
    }
}
