/*
 * Converts a Calendar into the player's AbsTime fields, or into ISO-8601 text with a colon in the
 * offset.
 */
package com.dorrobex.other;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import hik.common.isms.hpsclient.AbsTime;

public class CalendarUtil {

    /**
     * Calendar转播放器的AbsTime
     */
    public static AbsTime calendarToABS(Calendar calendar) {
        AbsTime time = new AbsTime();
        time.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so September (8) becomes 9 in AbsTime.
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.minute = calendar.get(Calendar.MINUTE);
        time.second = calendar.get(Calendar.SECOND);
        return time;
    }

    /**
     * Calendar转 2018-09-19T15:20:00.000+08:00 形式的文本
     */
    public static String calendarToyyyy_MM_dd_T_HH_mm_SSSZ(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // The formatter uses the calendar's own time zone, so the text shows that calendar's
        // fields and offset rather than the device's.
        format.setTimeZone(calendar.getTimeZone());
        // The Z pattern gives an offset such as +0800. The return below cuts its last two
        // characters off and puts a colon before them.
        String text = format.format(calendar.getTime());
        //+0800 -> +08:00
        return text.substring(0, text.length() - 2) + ":" + text.substring(text.length() - 2);
    }
}
