/*
 * Static helpers on java.time give current dates and times as strings and compute day or year
 * differences between date strings. Every input date goes through one shared parser.
 */
package com.engine.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * 日期工具：日期字符串为 yyyy-MM-dd（解析时也接受 yyyy-M-d）
 */
public class DateUtil {

    /**
     * DateTimeFormatter is immutable, so one static instance serves every call. A string that does
     * not parse throws DateTimeParseException.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-M-d");

    private static LocalDate parse(String date) {
        return LocalDate.parse(date, DATE_FORMATTER);
    }

    public static String getCurrentDate() {
        // LocalDate.toString gives zero-padded ISO dates, which the parser reads back.
        return LocalDate.now().toString();
    }

    public static String getCurrentDateMinusDay(int day) {
        // A negative day moves forward; the same holds in reverse for getCurrentDatePlusDay.
        return LocalDate.now().minusDays(day).toString();
    }

    public static String getCurrentDatePlusDay(int day) {
        return LocalDate.now().plusDays(day).toString();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return getCurrentTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentTime(String pattern) {
        // A formatter is built on every call; an invalid pattern throws IllegalArgumentException.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 从 beginDate 到 endDate 的天数（endDate - beginDate）
     */
    public static int getBetWeenDays(String beginDate, String endDate) {
        // The result is negative when endDate is earlier. For example, 2024-01-30 to 2024-02-02
        // gives 3, and the reverse gives -3.
        return (int) ChronoUnit.DAYS.between(parse(beginDate), parse(endDate));
    }

    /**
     * 从 beginDate 到今天的天数
     */
    public static int getBetWeenDays(String beginDate) {
        // Today is taken from the system clock in the default time zone.
        return getBetWeenDays(beginDate, getCurrentDate());
    }

    /**
     * endDate 的年份 - beginDate 的年份
     */
    public static int getBetWeenYears(String beginDate, String endDate) {
        // Only calendar years are compared: 2023-12-31 to 2024-01-01 gives 1 although the dates
        // are one day apart.
        return parse(endDate).getYear() - parse(beginDate).getYear();
    }

    /**
     * yyyy-M-d 当天零点
     */
    public static LocalDateTime getTime(String date) {
        return parse(date).atStartOfDay();
    }
}
