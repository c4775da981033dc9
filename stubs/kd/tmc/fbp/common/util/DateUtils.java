/* Stand-in of the platform: date helpers of the report filters. */
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /** First day of the date's month, at 00:00:00. */
    public static Date getMinMonthDate(Date date) {
        return toDate(day(date).withDayOfMonth(1).atStartOfDay());
    }

    /** Last day of the date's month, at 23:59:59. */
    public static Date getMaxMonthDate(Date date) {
        LocalDate day = day(date);
        return toDate(day.withDayOfMonth(day.lengthOfMonth()).atTime(23, 59, 59));
    }

    /** First day of the date's quarter, at 00:00:00. */
    public static Date getFirstSeasonDate(Date date) {
        LocalDate day = day(date);
        return toDate(day.withMonth((day.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1).atStartOfDay());
    }

    /** Last day of the date's quarter, at 23:59:59. */
    public static Date getLastSeasonDate(Date date) {
        LocalDate first = day(getFirstSeasonDate(date)).plusMonths(3).minusDays(1);
        return toDate(first.atTime(23, 59, 59));
    }

    public static Date getLastMonth(Timestamp time, int months) {
        return toDate(time.toLocalDateTime().minusMonths(months));
    }

    public static Date getLastYear(Timestamp time, int years) {
        return toDate(time.toLocalDateTime().minusYears(years));
    }

    /** The date's day, at its start (true) or its end (false). */
    public static Date getDataFormat(Date date, boolean start) {
        return toDate(day(date).atTime(start ? LocalTime.MIN : LocalTime.of(23, 59, 59)));
    }

    private static LocalDate day(Date date) {
        return new Timestamp(date.getTime()).toLocalDateTime().toLocalDate();
    }

    private static Date toDate(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
