package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.ExerciseData;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;

import java.util.List;

/**
 * 同步数据监听器
 */
public interface OnSyncDataListener {
    /**
     * 步行数据回调
     * @param sequence 序号
     * @param total 总数
     * @param status 状态
     * @param sportData 步行数据
     */
    void onReceivedStepData(int sequence, int total, int status, List<SportData> sportData);

    /**
     * 运动数据回调
     * @param exerciseType 运动类型
     * @param exerciseStartTime 运动数据开始时间
     * @param exerciseEndTime 运动数据结束时间
     * @param sequence 同上
     * @param total 同上
     * @param status 同上
     * @param exerciseData 运动数据
     */
    void onReceivedExerciseData(int exerciseType, int exerciseStartTime, int exerciseEndTime, int sequence, int total, int status, List<ExerciseData> exerciseData);

    /**
     * 睡眠数据回调
     * @param startTime 睡眠开始时间
     * @param endTime 睡眠结束时间
     * @param sequence 同上
     * @param total 同上
     * @param status 同上
     * @param sleepData 睡眠数据
     */
    void onReceivedSleepData(int startTime, int endTime, int sequence, int total, int status, List<SleepData> sleepData);

    /**
     * 同步错误回调
     * @param errorCode 出错码
     */
    void onError(int errorCode);
}
