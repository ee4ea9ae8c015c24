/*
 * Stand-in for the HR base platform's date helpers. The comparisons look at the calendar day
 * only, and a null date makes them false.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {
    private static final ZoneId ZONE = ZoneId.systemDefault();

    public static boolean dayBefore(Date left, Date right) {
        return left != null && right != null && day(left).isBefore(day(right));
    }

    public static boolean dayAfter(Date left, Date right) {
        return left != null && right != null && day(left).isAfter(day(right));
    }

    public static boolean dayEquals(Date left, Date right) {
        return left != null && right != null && day(left).isEqual(day(right));
    }

    /** The open end of a version: 2999-12-31. */
    public static Date getSysMaxDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    public static Date addDay(Date date, long days) {
        return toDate(day(date).plusDays(days));
    }

    public static int getYear(Date date) {
        return day(date).getYear();
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZONE).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZONE).toInstant());
    }
}
