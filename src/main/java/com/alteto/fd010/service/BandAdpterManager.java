/*
 * Builds the objects the rest of the app uses to work with an FD010 band: a health manager,
 * default goal records for sport types 1 and 2, a default user profile, and a day of random
 * per-minute sport records for demonstration. A single lazily created instance is reached through
 * getInstance. Each create method builds a new object on every call, so callers may change what
 * they receive without affecting later calls.
 */
package com.alteto.fd010.service;

import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.IHealthManager;
import com.alteto.fd010sdk.entity.FD010GoalSportData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.service.FD010HealthManager;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import java.util.ArrayList;
import java.util.List;

public class BandAdpterManager {

    /**
     * The holder class is not initialized until this first call, so the instance is built lazily,
     * and JVM class initialization makes that creation happen once even under concurrent calls.
     */
    public static BandAdpterManager getInstance() {

        return BandAdapterManagerHolder.INSTANCE;
    }

    private static class BandAdapterManagerHolder {
        private final static BandAdpterManager INSTANCE = new BandAdpterManager();
    }

    private BandAdpterManager() {

    }

    /**
     * Default goal for sport type 2, new on each call; compared with createGoalSlowData it sets
     * higher calorie, distance and step goals but a shorter total time.
     */
    public IGoalSportData createGoalFastData() {
        FD010GoalSportData goalFastSportData = new FD010GoalSportData();
        goalFastSportData.setSportType(2);
        goalFastSportData.setGoalCalorie((short) (15));
        goalFastSportData.setGoalDistance((short) (3000));
        goalFastSportData.setGoalSteps((short) (6000));
        goalFastSportData.setGoalTotalTime((byte) (50));
        return goalFastSportData;
    }

    /**
     * 创建缺省的慢跑目标数据。
     *
     * @return 缺省的慢跑目标数据。
     */
    public IGoalSportData createGoalSlowData() {
        FD010GoalSportData goalSlowSportData = new FD010GoalSportData();
        goalSlowSportData.setSportType(1);
        goalSlowSportData.setGoalCalorie((short) (10));
        goalSlowSportData.setGoalDistance((short) (2000));
        goalSlowSportData.setGoalSteps((short) (4000));
        goalSlowSportData.setGoalTotalTime((byte) (60));
        return goalSlowSportData;
    }

    /**
     * 创建健康数据管理器
     *
     * @return 健康数据管理器
     */
    public IHealthManager creatHealthManager() {
        XUserManage.getDeviceId(BandApplication.getAppContext());
        // 目前只支持FD010设备
        return new FD010HealthManager(BandApplication.getAppContext());
    }

    /**
     * 创建UserInfo
     *
     * @return 缺省的用户信息
     */
    public IUserInfo createIUserData() {

        XUserManage.getDeviceId(BandApplication.getAppContext());
        IUserInfo userInfo = new FD010UserInfoData();
        userInfo.setUserName("演示用户");
        userInfo.setGender((byte) (0));
        userInfo.setAge((byte) (24));
        userInfo.setHeight((byte) (170));
        userInfo.setWeight((byte) (54));
        return userInfo;
    }

    /**
     * 仅作Demo使用
     *
     * @return 创建列表数据
     */
    public List<SportData> createSportDeatilData() {

        int DAY_MINUTES = 24 * 60;
        // The start is exactly one day before now, in seconds, rounded down to a whole minute by
        // integer division: 7,325 becomes 122 * 60 = 7,320.
        int startTime = (int) (System.currentTimeMillis() / 1000 - 24 * 60 * 60) / 60 * 60;

        List<SportData> sportDatas = new ArrayList<SportData>(DAY_MINUTES);
        SportData sportData;
        for (int i = 0; i < DAY_MINUTES; i++) {
            sportData = new SportData();
            sportData.setTime(startTime + i * 60);
            // One random draw per minute drives both the type and all three amounts, so they rise
            // together: 0.5 gives type 1, distance 2500, steps 4000, HCal 8000, while 0.9 gives
            // type 2, distance 4500, steps 7200, HCal 14400. About four in five minutes get type
            // 1.
            double random = Math.random();
            if (random < 0.8) {
                sportData.setSportType(1);
            } else {
                sportData.setSportType(2);
            }
            sportData.setDistance((int) (5000 * random));
            sportData.setSteps((int) (8000 * random));
            sportData.setHCal((int) (16000 * random));
            sportData.setUpLoad(false);
            sportDatas.add(sportData);
        }

        return sportDatas;

    }
}
