/*
 * Converts between millisecond timestamps, formatted date strings and yyyyMMdd integers, and
 * splits a week or a month into yyyyMMdd date ranges. Each string helper builds its own
 * SimpleDateFormat per call, and the helpers differ in zone: some pin UTC, others use the device's
 * default zone. The string parsers print a ParseException instead of throwing it and fall back to
 * 0 ms. Instances only serve as result holders: getTimeSectionOfWeek and getTimeSectionOfMonth
 * fill mStartTime and mEndTime with yyyyMMdd integers.
 */
package com.zensatix.healthdata.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转换工具类
 *
 */
public class DateConvertUtil {
    /**
     * 一周毫秒数
     */
    public static final long WEEK_OF_MILL = 24 * 60 * 60 * 7 * 1000L;
    /**
     * 一天毫秒数
     */
    public static final long DAY_OF_MILL = 24 * 60 * 60 * 1000L;
    /**
     * 开始时间，yyyyMMdd
     */
    public int mStartTime;
    /**
     * 结束时间，yyyyMMdd
     */
    public int mEndTime;

    /**
     * 取当前时间的毫秒数，精确到秒
     */
    public static long getCurrentTimeMillis() {
        // Integer division drops the millisecond part, e.g. 1,700,000,123,456 becomes
        // 1,700,000,123,000.
        return (System.currentTimeMillis() / 1000L) * 1000;
    }

    /**
     * 将国际均一时间转换成服务器指定的时间字符串
     *
     * @param dateTimeTick 毫秒数
     */
    public static String convertTimeToServiceType(long dateTimeTick) {
        return convertTimeToString(dateTimeTick, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将国际均一时间按指定格式转换成时间字符串
     *
     * @param dateTimeTick 毫秒数
     */
    public static String convertTimeToString(long dateTimeTick, String format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        // Pinning UTC makes the output independent of the device zone: tick 0 formats as
        // 1970-01-01 00:00:00.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sDateFormat.format(new Date(dateTimeTick));
    }

    /**
     * 将服务器时间字符串转换成国际均一时间
     *
     * @param dateString 时间字符串
     */
    public static long convertServiceTypeToMill(String dateString) {
        return convertStringToMill(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将指定格式的时间字符串转换成国际均一时间
     *
     * @param dateString 时间字符串
     */
    public static long convertStringToMill(String dateString, String format) {
        long ret = 0L;
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        // The string is read as UTC wall time; on a ParseException the trace is printed and 0 is
        // returned, the same value as the epoch itself.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date time = sDateFormat.parse(dateString);
            ret = time.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 将本地时间转换成国标均一时间字符串
     *
     * @param dateString 本地时间字符串
     */
    public static String convertUserToUTC(String dateString, String format) {
        // getRawOffset is the zone's standard offset and leaves out any daylight-saving shift, so
        // only the standard offset is applied.
        long offset = TimeZone.getDefault().getRawOffset();
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        long ret = 0L;
        try {
            Date time = sDateFormat.parse(dateString);
            // Reading the local string as if it were UTC and then subtracting the offset gives the
            // UTC instant; e.g. at UTC+8 (28,800,000 ms), 2015-02-11 08:00:00 becomes 2015-02-11
            // 00:00:00.
            ret = time.getTime() - offset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves ret at 0, so the epoch formatted in UTC is returned instead of an
        // error.
        return sDateFormat.format(ret);
    }

    /**
     * 将国际均一时间转换成本地时间字符串
     *
     * @param dateTimeTick 毫秒数
     * @param format 时间格式
     */
    public static String convertUTCToUser(long dateTimeTick, String format) {

        // No zone is set, so the formatter renders the instant in the device's default zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeTick);
        return sDateFormat.format(calendar.getTime());
    }


    /**
     * 将本地时间字符串转换成毫秒数
     *
     * @param dateString 本地时间字符串
     * @param format 时间格式
     */
    public static long convertUserToUTCMill(String dateString, String format) {
        // Parsed in the default zone; returns 0 on a ParseException.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);

        long ret = 0L;
        try {
            Date time = sDateFormat.parse(dateString);
            ret = time.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据传递的毫秒数获取其所在周的开始日期以及结束日期
     *
     * @param currentTimeTick 毫秒数
     */
    public static DateConvertUtil getTimeSectionOfWeek(long currentTimeTick) {
        DateConvertUtil section = new DateConvertUtil();
        // Shifts the tick by the zone's offset at that time and reads the calendar fields in UTC,
        // so the week is found from local wall time.
        long offset = TimeZone.getDefault().getOffset(currentTimeTick);
        long tempTime = currentTimeTick + offset;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(tempTime);
        // Days since the locale's first day of the week, 0 to 6.
        int dayofweek = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        // Example with a Sunday-first locale: Wednesday 2015-02-11 gives dayofweek 3, so the start
        // is Sunday 2015-02-08, stored as 20150208.
        cal.setTimeInMillis(tempTime - dayofweek * DAY_OF_MILL);
        section.mStartTime = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
        // The end lies 6 - dayofweek days ahead, the last day of the same week, here Saturday
        // 20150214.
        long endTemptime = tempTime + (7 - dayofweek - 1) * DAY_OF_MILL;
        cal.setTimeInMillis(endTemptime);
        section.mEndTime = cal.get(Calendar.YEAR) * 10000
                + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);

        return section;
    }

    /**
     * 获取下一周时间
     *
     * @param currentTimeTick 毫秒数
     */
    public static long getNextWeek(long currentTimeTick) {
        // A fixed step of 604,800,000 ms; no calendar or zone is consulted.
        return currentTimeTick + WEEK_OF_MILL;
    }

    /**
     * 获取前一周时间
     *
     * @param currentTimeTick 毫秒数
     */
    public static long getPreWeek(long currentTimeTick) {
        return currentTimeTick - WEEK_OF_MILL;
    }

    /**
     * 根据20150211这样的输入返回该月的周数和周的开始结束时间
     */
    public static ArrayList<DateConvertUtil> getTimeSectionOfMonth(int date) {
        ArrayList<DateConvertUtil> weekMonthArrayList = new ArrayList<DateConvertUtil>();
        int weekOfMonth = 0;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date time = sDateFormat.parse(date + "");
            cal.setTimeInMillis(time.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Number of days in the parsed date's month, e.g. 28 for 20150211.
        int dayofmonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Dividing by 100 and multiplying back drops the day: 20150211 gives 20150201 and, with 28
        // days, 20150228 as the month's last day.
        int firstDay = date / 100 * 100 + 1;
        int endDay = date / 100 * 100 + dayofmonth;
        int curMonthMaxendDay = endDay;
        // set moves to the 1st of the month, converting to Calendar's zero-based month, and keeps
        // the parsed time of day.
        cal.set(date / 10000, (date / 100 % 100) - 1, 1);
        // Days between the preceding Sunday and the 1st, since Calendar counts Sunday as 1
        // regardless of locale; e.g. April 2015 starts on a Wednesday, giving 3.
        int firstaddDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        // A month not starting on Sunday first gets a leading week that begins in the previous
        // month, e.g. 20150329 to 20150404 for April 2015.
        if (firstaddDay > 0) {
            weekOfMonth++;
            cal.add(Calendar.DAY_OF_MONTH, -firstaddDay);
            try {
                firstDay = Integer.parseInt((dayFormat.format(cal.getTime())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cal.add(Calendar.DAY_OF_MONTH, 6);
            try {
                endDay = Integer.parseInt((dayFormat.format(cal.getTime())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateConvertUtil section = new DateConvertUtil();
            section.mStartTime = firstDay;
            section.mEndTime = endDay;
            weekMonthArrayList.add(section);
        }
        // Up to four full weeks follow, the first on the 1st when there is no leading week, each
        // later one the day after the previous end; integer +6 only works inside one month, so a
        // sum past the last day such as 20150426 + 6 = 20150432 ends the loop.
        for (int i = 0; i < 4; i++) {
            DateConvertUtil section = new DateConvertUtil();
            if (weekOfMonth == 0) {
                section.mStartTime = firstDay;
            } else {
                section.mStartTime = weekMonthArrayList.get(weekOfMonth - 1).mEndTime + 1;
            }
            section.mEndTime = section.mStartTime + 6;
            if (section.mEndTime > curMonthMaxendDay) {
                break;
            }
            weekMonthArrayList.add(section);
            weekOfMonth++;
        }
        cal.set(date / 10000, (date / 100 % 100) - 1, dayofmonth);
        // Days from the month's last day to the following Saturday; April 30, 2015 is a Thursday,
        // so 7 - 5 = 2 and the trailing week ends 20150502.
        int endaddDay = 7 - cal.get(Calendar.DAY_OF_WEEK);
        // Zero when the month ends on a Saturday; February 2015, with Sunday the 1st and Saturday
        // the 28th, thus yields exactly four weeks and no edge weeks.
        if (endaddDay > 0) {
            weekOfMonth++;
            cal.add(Calendar.DAY_OF_MONTH, endaddDay);
            try {
                endDay = Integer.parseInt((dayFormat.format(cal.getTime())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateConvertUtil section = new DateConvertUtil();
            // The trailing week starts the day after the last stored week, e.g. 20150426, giving
            // five weeks in all for April 2015.
            section.mStartTime = weekMonthArrayList.get(weekMonthArrayList.size() - 1).mEndTime + 1;
            section.mEndTime = endDay;
            weekMonthArrayList.add(section);
        }
        return weekMonthArrayList;
    }

    /**
     * 根据给定日期与间距月份，返回前num个月的第一天，返回值例如20140101。
     *
     * @param date 日期，yyyyMMdd
     * @param num  间距月份参数
     * @return 相差月份后的开始日期
     */
    public static int getPreMonth(int date, int num) {
        int year = date / 10000;
        int month = date / 100 % 100;
        // Years to step back when num exceeds month: month 2 and num 14 give (14 - 2) / 12 + 1 =
        // 2.
        int yearsub = (num - month) / 12 + 1;
        // Landing exactly on month 0 means December of the previous year: 20150211 with num 2
        // gives 20141201.
        if ((month - num) == 0) {
            year -= 1;
            month = 12;
        } else if ((month - num) < 0) { // 根据前X个月的数值换算到前一年
            year -= yearsub;
            // Month 2 with num 14 gives 12 - 12 % 12 = 12, so 20131201; month 2 with num 3 gives
            // 12 - 1 = 11, so 20141101.
            month = 12 - (num - month) % 12;
        } else {
            month -= num;
        }
        // The input's day is dropped; the result is always the 1st of a month.
        return year * 10000 + month * 100 + 1;
    }

    /**
     * 根据给定日期与间距月份，返回后num个月的第一天，返回值例如20140101。
     *
     * @param date 日期，yyyyMMdd
     * @param num  间距月份参数
     * @return 相差月份后的开始日期
     */
    public static int getNextMonth(int date, int num) {
        int yearadd;
        int year = date / 10000;
        int month = date / 100 % 100;
        // Used only when month + num passes 12: month 11 with num 2 sums to 13, so the year rises
        // by 1 and the month becomes 1, giving 20160101.
        yearadd = (month + num) / 12;
        if ((month + num) > 12) { // 根据后X个月的数值换算到后面的年份
            year += yearadd;
            month = (month + num) % 12;
            // Month 11 with num 13 sums to 24, so yearadd is 2 and the month 0, which this branch
            // maps back to 20161201.
            if (month == 0) { // 落在12月时不进到下一年
                year -= 1;
                month = 12;
            }
        } else {
            month = month + num;
        }

        return year * 10000 + month * 100 + 1;
    }

    /**
     * 给一个yyyyMMdd格式的日期，返回偏移若干天后的日期字符串
     */
    public static String getNextOrPreDay(int endDate, int day) {
        int year = endDate / 10000;
        // Calendar months are zero-based, hence the - 1.
        int month = (endDate % 10000) / 100 - 1;
        int date = endDate % 100;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        // add rolls across month and year bounds and takes a negative count to go back: 20150301
        // with -1 gives "20150228".
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return sDateFormat.format(calendar.getTime());
    }

    /**
     * 获取规定年月日为星期几
     *
     * @param dateNumber 日期，yyyyMMdd
     */
    public static int getWeekOfDay(long dateNumber) {
        // dateNumber is a yyyyMMdd value, not milliseconds.
        int year = (int) (dateNumber / 10000);
        int month = ((int) (dateNumber % 10000 / 100)) - 1;
        int date = (int) (dateNumber % 100);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        // 20150211 is a Wednesday, DAY_OF_WEEK 4, so 3 is returned; Sunday gives 0 and Saturday 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1; // 返回星期一为1
    }
}
