package com.gallavik.basecomm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateConvertUtils {

	/**
	 * Start and end of a section as yyyyMMdd integers.
	 */
	public int mStartTime;
	public int mEndTime;
	/**
	 * 24 * 60 * 60 * 1000.
	 */
	public static final long DAY_OF_MILL = 86400000;
	public static final long WEEK_OF_MILL = 7 * DAY_OF_MILL;

	public DateConvertUtils() {
		super();
	}

	/**
	 * convert current utc time in millsecond
	 * 
	 * @return current time truncated to whole seconds
	 */
	public static long getCurrentTimeMillis() {
		// Integer division drops the milliseconds, so 12345 becomes 12000.
		return System.currentTimeMillis() / 1000 * 1000;
	}

	/**
	 * convert utc time in Milssecond to format(yyyy-MM-dd HH:mm:ss) time
	 * 
	 * @param time
	 *            utc time in mills
	 * @return UTC TIME STRING
	 */
	public static String convertTimeToServiceType(long time) {
		return convertTimeToString(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * convert utc time in Milssecond to format time string
	 * 
	 * @param time
	 *            utc time in mills
	 * @param fomat
	 *            fomat string like yyyy-MM-dd HH:mm:ss
	 * @return UTC TIME STRING
	 */
	public static String convertTimeToString(long time, String fomat) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(fomat);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return sDateFormat.format(new Date(time));
	}

	/**
	 * convert utc string time to service time in Milssecond
	 * 
	 * @param date
	 *            utc string time like(yyyy-MM-dd HH:mm:ss)
	 * @return UTCTIME IN MILLSECOND
	 */
	public static long convertServiceTypeToMill(String date) {
		return convertStringToMill(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * convert utc string time to special format time in Milssecond
	 * 
	 * @param date
	 *            utc string time like(yyyy-MM-dd)
	 * @param format
	 *            fomat string like yyyy-MM-dd HH:mm:ss
	 * @return UTCTIME IN MILLSECOND
	 */
	public static long convertStringToMill(String date, String format) {
		// A parse failure returns 0, the same value as the epoch itself.
		long ret = 0;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date time = sDateFormat.parse(date);
			ret = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * shift a user time string by the default raw time zone offset
	 *
	 * @param date
	 *            user time string
	 * @param format
	 *            time string format
	 * @return UTC time string in the same format
	 */
	public static String convertUserToUTC(String date, String format){
		// The raw offset leaves daylight saving out. With an offset of +8 h, "10:00" becomes
		// "02:00". On a parse failure, epoch zero minus the offset is formatted.
		long offset = TimeZone.getDefault().getRawOffset();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		long ret=0;
		try {
			Date time = sDateFormat.parse(date);
			ret=time.getTime()-offset;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sDateFormat.format(ret);
	}

	/**
	 * convert UTC in Millsecond to user format String
	 * 
	 * @param time
	 *             utcTime in Millsecond
	 * @param format
	 *		    format string like yyyy-MM-dd
	 * @return user time string
	 */
	public static String convertUTCToUser(long time, String format) {
		// Formats in the device's default time zone, unlike convertTimeToString.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return sDateFormat.format(calendar.getTime());
	}

	/**
	 * get GMTTime convert to UserTime via tineZone
	 * 
	 * @param time
	 *            GMTTime in Millsecond
	 * @return UserTime in Millsecond
	 */
	public static long convertUTCMillToUserMill(long time) {
		// Only the raw offset is added, without daylight saving; an offset of +8 h adds 28800000.
		TimeZone timeZone = Calendar.getInstance()
				.getTimeZone();
		return (time + timeZone.getRawOffset());
	}

	/**
	 * get UserTime convert to GMTTime via tineZone
	 * 
	 * @param time
	 *            UserTime in Millsecond
	 * @return GMTTime in Millsecond
	 */
	public static long convertUserMillToUTCMill(long time) {
		TimeZone timeZone = Calendar.getInstance()
				.getTimeZone();
		return (time - timeZone.getRawOffset());
	}

	/**
	 * @param date date string in user time
	 * @param format string like yyyy-MM-dd
	 * @return GMTTime in Millsecond
	 */
	public static long convertUserToUTCMill(String date, String format) {
		// Parses in the default time zone and returns 0 when parsing fails.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		long ret = 0;
		try {
			Date time = sDateFormat.parse(date);
			ret = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * get day of week of a date
	 * 
	 * @param date
	 *            user date as number
	 * @param form
	 *            time string format
	 * @return day of week, 0 for Sunday
	 */
	public static int getDayOfWeek(int date, String form) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(form);
		try {
			cal.setTimeInMillis(sDateFormat
					.parse(date + "").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar numbers Sunday as 1, so this gives 0 for Sunday to 6 for Saturday. If parsing
		// fails, cal keeps the current time and today's weekday is returned.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * get week time in week like 20150111-20150118
	 * 
	 * @param utc
	 *            utc time in mills
	 * @return DateSection
	 */
	public static DateConvertUtils getTimeSectionOfWeek(long utc) {
		DateConvertUtils section = new DateConvertUtils();
		// Calendar 按默认时区取日期，不再另加时区偏移
		long userTime = utc;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(userTime);
		// Days since the locale's first day of week, 0 to 6; adding 7 keeps the remainder
		// non-negative. With Monday first, a Sunday gives (1 - 2 + 7) % 7 = 6, so the week starts
		// six days earlier and ends on that same day.
		int dayofweek = (cal.get(Calendar.DAY_OF_WEEK)
				- cal.getFirstDayOfWeek() + 7) % 7;
		cal.setTimeInMillis(userTime - dayofweek * DAY_OF_MILL);
		// Packs the date as yyyyMMdd; MONTH is zero-based, hence the +1.
		section.mStartTime = cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);

		long endTemptime = userTime + (7 - (dayofweek + 1))
				* DAY_OF_MILL;
		cal.setTimeInMillis(endTemptime);
		section.mEndTime = cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);

		return section;
	}

	/**
	 * get Next Week time
	 * 
	 * @param utc
	 *            utc time in mill
	 * @return utc time next week in mill
	 */
	public static long getNextWeek(long utc) {
		return utc + WEEK_OF_MILL;
	}

	/**
	 * getPre Week time
	 * 
	 * @param utc
	 *            utc time in mill
	 * @return previous utc time in Mill
	 */
	public static long getPreWeek(long utc) {
		return utc - WEEK_OF_MILL;
	}

	/**
	 * get curmonth time string of week like 20121001-20151007
	 * 
	 * @param time
	 *            user time string of curmonth
	 * @return time section array
	 */
	public static ArrayList<DateConvertUtils> getTimeSectionOfMonth(int time) {
		ArrayList<DateConvertUtils> weekMonthArrayList = new ArrayList<DateConvertUtils>();

		int weekOfMonth = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");

		try {
			cal.setTimeInMillis(sDateFormat
					.parse(time + "").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, cal keeps the current time, so the month length comes from the current
		// month.
		int dayofmonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		int firstDay = time / 100 * 100 + 1;
		int endDay = time / 100 * 100 + dayofmonth;
		int curMonthMaxendDay = endDay;
		cal.set(time / 10000, time / 100 % 100 - 1, 1);
		// Weeks here always run Sunday to Saturday, whatever the locale. This counts the days from
		// the preceding Sunday up to day 1.
		int firstaddDay = (cal.get(Calendar.DAY_OF_WEEK) - 1); // 输出数据为0表示为本月第一天

		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyyMMdd");
		// Leading partial week, from the previous month's Sunday to the first Saturday of this
		// month.
		if (firstaddDay > 0) {
			weekOfMonth++;
			cal.add(Calendar.DAY_OF_MONTH, -firstaddDay);
			try {
				firstDay = Integer.parseInt(sDateFormat1
						.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			cal.add(Calendar.DAY_OF_MONTH, 6);
			try {
				endDay = Integer.parseInt(sDateFormat1
						.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			DateConvertUtils section = new DateConvertUtils();
			section.mStartTime = firstDay;
			section.mEndTime = endDay;
			weekMonthArrayList.add(section);
		}
		// Full weeks use plain yyyyMMdd arithmetic, which holds because each one stays inside the
		// month. A week whose end passes the last day is left to the trailing section, so the list
		// holds four to six sections.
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
		// 0 when the last day is a Saturday; otherwise the trailing week ends on the following
		// Saturday in the next month.
		int endaddDay = 7 - (cal.get(Calendar.DAY_OF_WEEK));
		if (endaddDay > 0) {
			weekOfMonth++;
			cal.add(Calendar.DAY_OF_MONTH, endaddDay);
			try {
				endDay = Integer.parseInt(sDateFormat1.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			DateConvertUtils section = new DateConvertUtils();
			section.mStartTime = weekMonthArrayList.get(weekMonthArrayList.size() - 1).mEndTime + 1;
			section.mEndTime = endDay;
			weekMonthArrayList.add(section);
		}

		return weekMonthArrayList;
	}


	/**
	 * get previous month date
	 * 
	 * @param time
	 *            curmonth time
	 * @return premonth date time like yyyyMMdd
	 */
	public static int getPreMonth(int time, int num) {
		int year = time / 10000;
		int month = time / 100 % 100;
		// Example: month 2, num 5 gives month - num = -3, yearsub 1 and month 12 - 3 = 9, so
		// September of the previous year. The day is always 01.
		int yearsub = (num - (month)) / 12 + 1;
		if (month - num == 0) {
			year = year - 1;
			month = 12;
		} else if ((month - num) < 0) {
			year = year - yearsub;
			month = 12 - (num - (month)) % 12;
		} else {
			month = month - num;
		}
		return year * 10000 + month * 100 + 1;
	}

	/**
	 * get next month date
	 * 
	 * @param time
	 *            curmonth time
	 * @return nextmonth date time like yyyyMMdd
	 */
	public static int getNextMonth(int time, int num) {
		int year = time / 10000;
		int month = time / 100 % 100;
		// Example: month 11, num 3 gives yearadd 1 and month (13 % 12) + 1 = 2.
		int yearadd = (month + num - 1) / 12;
		if ((month + num) > 12) {
			year = year + yearadd;
			month = (month + num - 1) % 12 + 1;
		} else {
			month = month + num;
		}
		return year * 10000 + month * 100 + 1;
	}

	/**
	 * shift a date by a number of days
	 *
	 * @param date input date yyyyMMdd
	 * @param num days to add, negative for earlier days
	 * @return shifted date string yyyyMMdd
	 */
	public static String getNextOrPreDay(int date, int num) {
		int year = date / 10000;
		int month = date % 10000 / 100 - 1;
		int day = date % 100;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// set keeps the current time of day, and add carries over month and year ends, so day 31
		// plus 1 lands on the 1st of the next month.
		calendar.set(year, month, day);
		calendar.add(Calendar.DAY_OF_MONTH, num);
		return sDateFormat.format(calendar.getTime());
	}

	/**
	 * Date yyyyMMdd
	 * @param date date as number yyyyMMdd
	 * @return day of week, 0 for Sunday
	 */
	public static int getWeekOfDay(long date) {

		int year = (int) (date / 10000);
		int month = (int) (date % 10000 / 100) - 1;
		int day = (int) (date % 100);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		// 0 for Sunday to 6 for Saturday; the time of day stays the current one.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
