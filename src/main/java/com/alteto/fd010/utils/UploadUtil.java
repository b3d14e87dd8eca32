/*
 * Uploads locally stored sport data to the server in two independent passes, and each pass stops
 * at once when no login token is stored. uploadDetailSportDatas groups the per-minute SportDB rows
 * by Beijing day and sends one request per day, marking that day's range uploaded when the request
 * succeeds. uploadStatisticsSportData walks local days from the persisted last-submitted day, or
 * from the earliest record, up to today, and submits aerobic and anaerobic totals for each day
 * that has steps. It advances the persisted day on success. Both methods return before any request
 * finishes, and their results arrive in HttpAsynTask callbacks.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010sdk.entity.FD010GoalSportData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 把本地运动数据上传到服务器
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";

    /**
     * 上次上传统计数据成功的那一天(零点的秒数)，退出登录时清零
     */
    private static final String SUBMIT_STATISTICS_LAST_TIME = "submit_statistics_last_time";

    /**
     * 上传未上传过的每分钟运动详情，按天提交，成功后标记为已上传
     */
    public static void uploadDetailSportDatas() {
        // Without a token no request is built, and no rows are marked as uploaded.
        String token = XUserManage.getToken(BandApplication.getAppContext());
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Current time in seconds, the unit every SportDB timestamp here uses.
        int now = (int) (System.currentTimeMillis() / 1000);
        List<SportData> sportDatas = SportDB.getInstance().queryDataSet(-1, 0, now + SportDB.DAY_SECONDS, 0);
        // A null result means there is nothing to send, so no request is made.
        if (sportDatas == null) {
            return;
        }
        // 提交详情按北京时间的一天排列每分钟
        Map<Integer, List<SportData>> days = new TreeMap<>();
        for (SportData sportData : sportDatas) {
            int day = NspParamsFactory.getBeijingDayStartTimeSec(sportData.getTime());
            // The first row of a day creates that day's list; later rows append to it.
            if (days.get(day) == null) {
                days.put(day, new ArrayList<SportData>());
            }
            days.get(day).add(sportData);
        }
        // Each day is its own request, so a failed day is only logged and is left for a later
        // call.
        for (final Map.Entry<Integer, List<SportData>> entry : days.entrySet()) {
            // The day's newest row time plus one, e.g. rows up to 1060 give endTime 1061, so the
            // range marked uploaded reaches past the last row sent.
            int lastTime = 0;
            for (SportData sportData : entry.getValue()) {
                lastTime = Math.max(lastTime, sportData.getTime());
            }
            final int endTime = lastTime + 1;
            HttpManager.submitSportDetail(token, entry.getValue(), new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    // Only a success response marks the day from its start key to endTime; there
                    // is no retry here.
                    if (isSuccess(httpBaseRespone)) {
                        SportDB.getInstance().upload(-1, entry.getKey(), endTime);
                    } else {
                        LogUtils.e(TAG, "submitSportDetail failed: " + httpBaseRespone);
                    }
                }
            });
        }
    }

    /**
     * 上传每天的运动统计，从上次成功的那天(或最早的数据)到今天
     */
    public static void uploadStatisticsSportData() {
        final Context context = BandApplication.getAppContext();
        String token = XUserManage.getToken(context);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        // A stored 0 has no last day to resume from, so the start falls back to the earliest local
        // record.
        int day = SharedPreferencesUtils.getSharedIntData(context, SUBMIT_STATISTICS_LAST_TIME);
        if (day == 0) {
            SportDB.Extremum extremum = SportDB.getInstance().queryMaxMinTimeStamp();
            // 空表的最小时间为 0：没有数据要上传
            if (extremum == null || extremum.getMinTime() == 0) {
                return;
            }
            // Aligning to local midnight lets the loop step in whole days. A stored last day is
            // itself resubmitted, which refreshes a day that was only partly filled when last
            // sent.
            day = getDayStartTime(extremum.getMinTime());
        }
        // A missing goal or one of zero or fewer steps is replaced by the default, so the
        // percentage below never divides by zero.
        IGoalSportData goal = GoalSportDB.getInstance().queryData(0);
        if (goal == null || goal.getGoalSteps() <= 0) {
            goal = FD010GoalSportData.createDefaultGoalSportData();
        }
        // Today is included because today's midnight is at or before now; e.g. starting two days
        // back gives three iterations.
        for (; day <= now; day += SportDB.DAY_SECONDS) {
            SportStatisticsData total = SportDB.getInstance().queryStatistics(0, day, day + SportDB.DAY_SECONDS);
            // Days with no steps send no request and never move the stored day.
            if (total == null || total.getSteps() == 0) {
                continue;
            }
            SportStatisticsData slow = SportDB.getInstance().queryStatistics(1, day, day + SportDB.DAY_SECONDS);
            SportStatisticsData quick = SportDB.getInstance().queryStatistics(2, day, day + SportDB.DAY_SECONDS);
            // 类型 1 为有氧运动，2 为无氧运动；卡路里库中以 1/1000 千卡存放
            MySportStatistics statistics = new MySportStatistics(
                    slow == null ? 0 : slow.getSteps(), quick == null ? 0 : quick.getSteps(),
                    slow == null ? 0 : slow.getHCal() / 1000f, quick == null ? 0 : quick.getHCal() / 1000f,
                    total.getDistance(), total.getMinutes(), total.getSteps() * 100 / goal.getGoalSteps(), day);
            // The loop variable keeps changing, so each callback needs its own final copy of the
            // day.
            final int submitDay = day;
            HttpManager.submitSportStatistics(token, statistics, new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    if (isSuccess(httpBaseRespone)) {
                        // Callbacks can finish in any order, so max keeps the stored day from
                        // moving backwards.
                        int last = SharedPreferencesUtils.getSharedIntData(context, SUBMIT_STATISTICS_LAST_TIME);
                        SharedPreferencesUtils.setSharedIntData(context, SUBMIT_STATISTICS_LAST_TIME, Math.max(last, submitDay));
                    } else {
                        LogUtils.e(TAG, "submitSportStatistics failed: " + httpBaseRespone);
                    }
                }
            });
        }
    }

    /**
     * A null response or retcode is a failure; otherwise the retcode, with whitespace trimmed,
     * must equal "10000".
     */
    private static boolean isSuccess(BaseHttpRespone httpBaseRespone) {
        return httpBaseRespone != null && httpBaseRespone.getRetcode() != null
                && "10000".equals(httpBaseRespone.getRetcode().trim());
    }

    /**
     * 当地时间当天零点的秒数
     */
    private static int getDayStartTime(int time) {
        // Calendar.getInstance uses the device's default time zone, unlike the Beijing-day
        // grouping used for details.
        Calendar calendar = Calendar.getInstance();
        // Seconds are widened to long before multiplying, so the millisecond value cannot overflow
        // int.
        calendar.setTimeInMillis(time * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }
}
