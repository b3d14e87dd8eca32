/*
 * Converts between epoch milliseconds, formatted date strings and yyyyMMdd integers, switching
 * between UTC and the device's default time zone. The server-format helpers format and parse in
 * UTC. The user helpers either shift by the default zone's raw offset, which leaves out
 * daylight-saving shifts, or read the text in the default zone directly. The week and month
 * helpers return instances of this class that only carry a week range in mStartTime and mEndTime.
 * A parse failure prints a stack trace, and the method then returns 0, the epoch, or a value based
 * on the current time instead of throwing.
 */
package com.zensatix.net.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转换输出
 */
public class DateConvertUtils {
	/** 毫秒数 一天 */
	public static final long DAY_OF_MILL = 86400000L;

	/** 毫秒数 一周 */
	public static final long WEEK_OF_MILL = 86400000L * 7L;

	/**
	 * First and last day of a week range, packed as yyyyMMdd integers such as 20140203; filled
	 * only by getTimeSectionOfWeek and getTimeSectionOfMonth.
	 */
	public int mStartTime;
	public int mEndTime;

	/**
	 * 获取当前系统时间的毫秒数
	 * 
	 * @return 当前系统毫秒数
	 */
	public static long getCurrentTimeMillis() {
		// Integer division drops the milliseconds, so 1391400000123 becomes 1391400000000.
		return System.currentTimeMillis() / 1000 * 1000;
	}

	/**
	 * 获取时间与服务器的格式为YYYY-MM-DD hh:mm:ss
	 * 
	 * @param mill
	 *            毫秒数
	 */
	public static String convertTimeToServiceType(long mill) {
		return convertTimeToString(mill, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取时间与与服务器的格式
	 * 
	 * @param mill
	 *            毫秒数
	 * @param format
	 *            时间格式
	 */
	public static String convertTimeToString(long mill, String format) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		// Formatting in UTC makes the text independent of the device zone; mill 0 gives
		// "1970-01-01 00:00:00" with the server pattern.
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sDateFormat.format(new Date(mill));

	}

	/**
	 * 获得与服务器格式相同的时间的毫秒数
	 * 
	 * @param date
	 *            时间(格式为YYYY-MM-DD hh:mm:ss)
	 */
	public static long convertServiceTypeToMill(String date) {
		return convertStringToMill(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获得与与服务器同样格式的时间的毫秒数
	 * 
	 * @param date
	 *            时间
	 * @param format
	 *            时间格式
	 */
	public static long convertStringToMill(String date, String format) {
		// Stays 0 when parsing fails, so a bad string turns into the epoch rather than an
		// exception.
		long mill = 0;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date time = null;
		try {
			time = sDateFormat.parse(date);
			mill = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mill;
	}

	/**
	 * 将用户当地时间转换成UTC时间
	 * 
	 * @param date
	 *            时间
	 * @param format
	 *            时间格式
	 */
	public static String convertUserToUTC(String date, String format) {
		// The text is parsed as if it were UTC, then the raw offset is subtracted and the result
		// is formatted in UTC again; with a UTC+8 default zone, "2014-02-03 08:00:00" becomes
		// "2014-02-03 00:00:00".
		long rawoffset = TimeZone.getDefault().getRawOffset();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date time = null;
		long millTime = 0;
		try {
			time = sDateFormat.parse(date);
			millTime = time.getTime() - rawoffset;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DateFormat.format accepts a Number as epoch milliseconds; after a parse failure millTime
		// is 0, so the epoch is formatted.
		return sDateFormat.format(millTime);
	}

	/**
	 * 将UTC时间转换成用户当地时间
	 * 
	 * @param time
	 *            UTC毫秒时间
	 * @param format
	 *            时间格式
	 */
	public static String convertUTCToUser(long time, String format) {
		// No time zone is set on the format, so the instant is shown as wall-clock time in the
		// default zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return sDateFormat.format(calendar.getTime());
	}

	/**
	 * 将UTC毫秒数转换为当地时间毫秒数
	 * 
	 * @param time
	 *            UTC毫秒时间
	 */
	public static long convertUTCMillToUserMill(long time) {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// Adds the raw offset, so formatting the result in UTC shows local wall-clock time; time 0
		// in a UTC+8 zone gives 28800000.
		return time + timeZone.getRawOffset();
	}

	/**
	 * 将当地时间毫秒数转换为UTC毫秒数
	 * 
	 * @param time
	 *            当地毫秒时间
	 */
	public static long convertUserMillToUTCMill(long time) {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// Subtracts the same raw offset, undoing convertUTCMillToUserMill for any given zone.
		return time - timeZone.getRawOffset();
	}

	/**
	 * 将用户当地时间转换成UTC毫秒数
	 * 
	 * @param date
	 *            当地时间
	 * @param format
	 *            时间格式
	 */
	public static long convertUserToUTCMill(String date, String format) {
		// Without a UTC zone the text is read as default-zone local time, so getTime already
		// yields the true UTC instant; a failed parse returns 0.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Date time = null;
		long millTime = 0;
		try {
			time = sDateFormat.parse(date);
			millTime = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millTime;
	}
	
	/**
	 * 根据YYYYMMDD获取周几注：0代表周日，1代表周一...6代表周六
	 * 
	 * @param date
	 *            YYYYMMDD
	 * @return 0-周日 1-周一... 6周六
	 */
	public static int getDayOfWeek(int date, String form) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(form);
		try {
			// On a parse failure the calendar keeps the current time, so today's weekday is
			// returned.
			cal.setTimeInMillis(sDateFormat.parse(date + "").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 = Sunday
		// through 6 = Saturday.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 根据时间的毫秒数获得该时间所在一周的YYYYMMDD形式的起始与截止时间
	 * 
	 * @param utc
	 *            UTC毫秒时间
	 * @return DateConvertUtils
	 */
	public static DateConvertUtils getTimeSectionOfWeek(long utc) {
		DateConvertUtils section = new DateConvertUtils();

		// 日历按本地时区换算
		long usertime = utc;
		// The calendar uses the default zone, so the day boundaries and the locale's first weekday
		// are local ones.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(usertime);

		// 转化为本地时间一周中的第几天,0代表一周的第一天(周日或周一)...
		int dayofweek = (cal.get(Calendar.DAY_OF_WEEK)
				- cal.getFirstDayOfWeek() + 7) % 7;

		// 计算起始时间
		cal.setTimeInMillis(usertime - dayofweek * DAY_OF_MILL);
		// Months are zero-based, hence the +1; for a Monday-first locale and a Sunday, dayofweek
		// is (1 - 2 + 7) % 7 = 6, so the start goes back six days to the Monday. The end is then
		// found by moving (6 - dayofweek) days forward, which lands on the same Sunday.
		section.mStartTime = cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DATE);

		// 计算截止时间
		cal.setTimeInMillis(usertime + (6L - dayofweek) * DAY_OF_MILL);
		section.mEndTime = cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DATE);


		return section;
	}

	/**
	 * 获取下一周时间
	 * 
	 * @param utc
	 *            UTC毫秒数
	 */
	public static long getNextWeek(long utc) {
		// Moves by exactly 604800000 ms, not by calendar week, so the wall-clock time shifts if a
		// daylight-saving change falls in between.
		return utc + WEEK_OF_MILL;
	}

	/**
	 * 获取前一周时间
	 * 
	 * @param utc
	 *            UTC毫秒数
	 */
	public static long getPreWeek(long utc) {
		return utc - WEEK_OF_MILL;
	}

	/**
	 * 根据YYYYMMDD形式的时间获得该时间所在月的自然周的YYYYMMDD形式的起始时间与截止时间
	 * 
	 * @param time
	 *            YYYYMMDD形式时间
	 * @return YYYYMMDD
	 */
	public static ArrayList<DateConvertUtils> getTimeSectionOfMonth(int time) {
		ArrayList<DateConvertUtils> weekMonthArrayList = new ArrayList<DateConvertUtils>();
		int weekOfMonth = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			// A parse failure leaves the calendar on the current date, so the current month's
			// length is used.
			cal.setTimeInMillis(sDateFormat.parse(time + "").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The number of days in the parsed month, e.g. 28 for 20140215.
		int dayofmonth = cal.getActualMaximum(Calendar.DATE);

		int firstDay = (time / 100) * 100 + 1;
		int endDay = (time / 100) * 100 + dayofmonth;
		int curMonthMaxendDay = endDay;

		// Moves to the 1st of the month encoded in time while keeping the time of day.
		cal.set(time / 10000, time / 100 % 100 - 1, 1);
		// 0 when the 1st is a Sunday; for February 2014 the 1st is a Saturday, so this is 6.
		int firstaddDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		// 如果第一天不是周日，需要向前偏移
		if (firstaddDay > 0) {
			weekOfMonth++;
			// Goes back to the Sunday before the 1st; for February 2014 the leading week is
			// 20140126 to 20140201.
			cal.add(Calendar.DATE, -firstaddDay);
			try {
				firstDay = Integer.parseInt(dayFormat.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cal.add(Calendar.DATE, 6);
			try {
				endDay = Integer.parseInt(dayFormat.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DateConvertUtils section = new DateConvertUtils();
			section.mStartTime = firstDay;
			section.mEndTime = endDay;
			weekMonthArrayList.add(section);
		}
		// Adds at most four full weeks by integer arithmetic on the packed date, starting the day
		// after the previous end. Adding 6 is only a real date while it stays inside the month, so
		// any week that would pass curMonthMaxendDay stops the loop. For February 2014, 20140223 +
		// 6 = 20140229 exceeds 20140228, which leaves 0202–0208, 0209–0215 and 0216–0222.
		for (int i = 0; i < 4; i++) {
			DateConvertUtils section = new DateConvertUtils();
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

		cal.set(time / 10000, time / 100 % 100 - 1, dayofmonth);
		// 0 when the last day is a Saturday, in which case no trailing week is added; February 28,
		// 2014 is a Friday, giving 1.
		int endaddDay = 7 - cal.get(Calendar.DAY_OF_WEEK);

		if (endaddDay > 0) {
			weekOfMonth++;
			// Calendar arithmetic rolls into the next month, so the trailing week for February
			// 2014 becomes 20140223 to 20140301, for five sections in all.
			cal.add(Calendar.DATE, endaddDay);
			try {
				endDay = Integer.parseInt(dayFormat.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DateConvertUtils section = new DateConvertUtils();
			section.mStartTime = weekMonthArrayList.get(weekMonthArrayList
					.size() - 1).mEndTime + 1;
			section.mEndTime = endDay;
			weekMonthArrayList.add(section);
		}
		return weekMonthArrayList;
	}

	/**
	 * 根据YYYYMMDD提前几个月的第一月 注：num>1,前一个月；num >2，前两个个月；num =1 前一个月；num =0 当前月；
	 * 
	 * @param time
	 *            YYYYMMDD
	 * @param num
	 *            与前n个月
	 * @return YYYYMMDD, 如20140201
	 */
	public static int getPreMonth(int time, int num) {
		int year = time / 10000;
		int month = time / 100 % 100;

		// Used only when num exceeds month; for month 3 and num 15 it is 12 / 12 + 1 = 2.
		int yearsub = ((num - month) / 12) + 1;// 计算该月份应减多少年?

		// Going back exactly month months lands on December of the year before: 20140315 with num
		// 3 gives 20131201.
		if (month - num == 0) {// 月份相减等于0
			year--;
			month = 12;
		} else if (month - num < 0) {// 月份相减小于0
			year -= yearsub;
			// For month 3 and num 5: year drops by 1 and month = 12 - 2 = 10, so 20140315 yields
			// 20131001; the result is always the 1st of the month.
			month = 12 - ((num - month) % 12);// 这里取月份
		} else {
			month -= num;
		}
		return year * 10000 + month * 100 + 1;
	}

	/**
	 * 根据YYYYMMDD向前推几个月轴，num表示向前后几个月
	 * 
	 * @param time
	 *            YYYYMMDD
	 * @param num
	 *            与该时间差num个月的时间
	 * @return YYYYMMDD, 如20140201
	 */
	public static int getNextMonth(int time, int num) {
		int year = time / 10000;
		int month = time / 100 % 100;

		// For 20141115 with num 3: (11 + 3 - 1) / 12 = 1 year, and month = 13 % 12 + 1 = 2, giving
		// 20150201.
		int yearadd = ((month + num - 1) / 12);// 计算该月份应加多少年?

		if (month + num > 12) {// 月份相加大于12
			year += yearadd;
			month = ((month + num - 1) % 12) + 1;
		} else {
			month += num;
		}
		return year * 10000 + month * 100 + 1;
	}

	/**
	 * 根据YYYYMMDD获取前n天或后n天
	 * 
	 * 
	 * @return yyyyMMdd
	 */
	public static String getNextOrPreDay(int time, int num) {
		int year = time / 10000;

		// Calendar months are zero-based, so February (02) becomes 1.
		int month = (time % 10000) / 100 - 1;
		int day = time % 100;

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over month and year ends: 20140228 with num 1 gives "20140301", and a
		// negative num goes back.
		cal.set(year, month, day);
		cal.add(Calendar.DATE, num);
		return sDateFormat.format(cal.getTime());
	}

	/**
	 * 根据年月日获取周几注：0代表周日，1代表周一...6代表周六
	 * 
	 * @param date "YYYYMMDD"
	 * @return 0-周日 1-周一... 6周六
	 */
	public static int getWeekOfDay(long date) {
		int year = (int) (date / 10000);
		int month = (int) (date % 10000 / 100) - 1;
		int day = (int) (date % 100);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		// No parsing is involved; a lenient calendar normalizes out-of-range parts, so day 32
		// rolls into the next month before the 0 = Sunday weekday is taken.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
