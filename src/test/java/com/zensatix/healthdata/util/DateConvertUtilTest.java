/*
 * Checks that DateConvertUtil.getTimeSectionOfWeek turns a millisecond instant into yyyyMMdd week
 * bounds, taking the day from the default time zone and the first weekday from the default locale;
 * tearDown restores both defaults after the test.
 */
package com.zensatix.healthdata.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

/** 毫秒数所在的一周：按手机时区的日期，从该地区一周的第一天起 */
public class DateConvertUtilTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void theWeekIsTakenFromTheLocalDayAndStartsOnTheLocalesFirstDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // 一周从周日开始：北京时间 2015-02-14（周六）20:00
        Locale.setDefault(Locale.US);
        // 1423915200000 ms is 12:00 UTC, which is 20:00 Saturday in Shanghai, the last day of a
        // Sunday-first week.
        assertEquals("20150208-20150214", week(1423915200000L));
        // 一周从周一开始：北京时间 2015-02-15（周日）12:00
        Locale.setDefault(Locale.GERMANY);
        // 1423972800000 ms is 04:00 UTC, noon Sunday in Shanghai; a Monday-first locale makes that
        // Sunday the week's last day.
        assertEquals("20150209-20150215", week(1423972800000L));
    }

    private static String week(long tick) {
        // Joining both bounds into one string lets a single assert show start and end together on
        // failure.
        DateConvertUtil section = DateConvertUtil.getTimeSectionOfWeek(tick);
        return section.mStartTime + "-" + section.mEndTime;
    }
}
