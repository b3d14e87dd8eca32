/*
 * Static helpers turn epoch seconds and calendar fields into display strings and back, compare
 * calendar fields with the current date, clamp a ratio for progress display and build sample sport
 * periods. The calendar-field methods take months zero-based, as Calendar does, and the
 * conversions use the default time zone.
 */
package com.alteto.fd010.utils;

import android.annotation.SuppressLint;

import com.alteto.fd010.db.entity.SportStatisticsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateTools {
    public static String divideToYMD(int timesecond){
        // 1000L makes the product a long, so large second counts do not overflow int.
        Date date = new Date(timesecond * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置显示的模式
        return sdf.format(date);
    }

    public static String convertDateToString(int year, int month, int day){
        // The month arrives zero-based, so month 0 prints as 01.
        return String.format(Locale.getDefault(), "%4d-%02d-%02d", year, month + 1 , day);
    }

    public static String divideToHm(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); // 设置显示的模式
        return sdf.format(date);
    }

    // Generates random 20-minute sport periods between the two times
    static public List<SportStatisticsData> generateSportStatisticsDatas(String dateSt, String dateEd) throws ParseException {
        List<SportStatisticsData> sportPeriodDatas = new ArrayList<SportStatisticsData>();

        long st = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateSt).getTime()/1000;
        long ed = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateEd).getTime()/1000;

        // Three 20-minute slots per whole hour, with the hours truncated: a span of 2 h 30 min
        // gives 6 slots, the last ending 2 h after the start. A reversed span gives an empty list.
        long count = ((ed - st)/60/60)*3;
        for(int i = 0 ; i < count ; i++){
            int type;
            // Slots 0, 9, 18 and so on, the first slot of every third hour, get type 2.
            if (i % 9 == 0){
                type = 2;
            }else{
                type = 1;
            }
            // The value is a random int from 0 to 2499.
            sportPeriodDatas.add(new SportStatisticsData((int)(i*1200+st), (int)((i+1)*1200+st), (int) (Math.random()*2500), type));
        }

        return sportPeriodDatas;
    }

    /**
     * Judge whether one day is today
     */
    public static boolean isToday(int year, int month, int day) {
        boolean result = false;
        Calendar current = Calendar.getInstance(Locale.getDefault());
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH);
        int currentDay = current.get(Calendar.DAY_OF_MONTH);
        if (day == currentDay && month == currentMonth && year == currentYear) {
            result = true;
        }
        return result;
    }

    public static boolean isCurrentMonth(int year, int month){
        Calendar current = Calendar.getInstance(Locale.getDefault());
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH);
        return month == currentMonth && year == currentYear;
    }

    public static int getTimeSec(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.clear();
        // clear() zeroes the milliseconds too, so the result is exactly midnight of that day, in
        // seconds.
        calendar.set(year, month, day, 0, 0, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * The result is 1 when op1 ≥ op2, including op2 of 0, and 0 when op1 is 0 and below op2;
     * otherwise it is at least 0.01. For example, 3 of 400 is 0.75 percent, under 1, so 0.01; 50
     * of 200 gives 0.25.
     */
    public static float divide(float op1, float op2){
        float result;
        if (op1 >= op2){
            result = 1;
        }else if (op1 == 0){
            result = 0;
        }else {
            float progress = 100*op1/op2;
            if (progress < 1){
                result = 0.01f;
            }else{
                result = op1/op2;
            }
        }
        return result;
    }
}
