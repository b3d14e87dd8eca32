/*
 * A singleton that builds one-byte step-data requests and decodes the replies into SportData for
 * callbacks. Stored history arrives over several packets. Each packet is appended to a shared list
 * and restarts a 5-second timeout thread. The batch is delivered either by the end packet with
 * code 1 or by the timeout with code -1, and the list is then cleared. Real-time and
 * current-minute packets are delivered at once. Distance and calories use a stride that depends on
 * the step count and on the stored user height and weight, which default to 170 and 60.
 */
package com.alteto.fd010sdk.entity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.ICurMinStepsCallback;
import com.zensatix.healthdata.provider.ITotalStepsCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FD010SyncData{

    private static final String TAG = "FD010SyncData";

    private static FD010SyncData instance = null;

    /**
     * Collects history records across packets until endReceive runs. It is null between batches.
     */
    private List<SportData> sportDataList = null;

    /**
     * Idle time after the last history packet before the partial batch is delivered with code -1.
     */
    private static final long TIME_OUT_MILLS = 5000;

    public byte[] getCurMinBytes() {
        return new byte[]{FD010MessageType.SPORT_DATA_MIN_GET};
    }

    // 获取所有存储的运动数据
    public byte[] getBytes() {
        return new byte[]{FD010MessageType.SPORT_DATA_REREQUEST};
    }

    private FD010SyncData(){
    }

    public static FD010SyncData getInstance() {

        if (null == instance) {
            synchronized (FD010SyncData.class) {

                if (null == instance){

                    instance = new FD010SyncData();

                }
            }
        }

        return instance;
    }

    public void analysisBytes(byte[] data, OnSyncDataListener listener) {
        // Byte 1 selects the kind of reply. Any other value is ignored.
        if (data[1] == FD010MessageType.SPORT_DATA_RECEIVE) {
            analysisResponseSportData(data, listener);
        } else if (data[1] == FD010MessageType.SPORT_DATA_RECEIVE_END) {
            LogUtils.i(TAG, "receive end...");
            endReceive(listener, 1);
        } else if (data[1] == FD010MessageType.SPORT_DATA_RECEIVE_RT) {
            analysisRTSportData(data, listener);
        }
    }

    public static void analysisMinSportData(byte[] bytes, ICurMinStepsCallback callback){

        LogUtils.i(TAG, "Received Min SportData, data:" + SdkUtils.byteArrayToHexString(bytes) + ", callback:" + callback);

        if (bytes == null || bytes.length < 6){

            return;
        }

        if (callback == null)
            return;

        // Bytes 2 to 5 hold the step count for the current minute.
        int min = SdkUtils.bytesToInt(bytes, 2, 4);

        LogUtils.i(TAG, "Received min steps:" + min);

        SportData sportData = new SportData();
        sportData.setSteps(min);

        // Time, sport type, distance and calories are set only when the packet carries a timestamp
        // in bytes 6 to 9.
        if (bytes.length >= 10) {
            int timeStamp = SdkUtils.bytesToInt(bytes, 6, 4);
            // Rounds the timestamp up to the next whole minute. For example, 125 gives 185/60*60 =
            // 180, and 120 also gives 180, so a time already on the minute moves forward by 60.
            timeStamp = (timeStamp + 60)/60 * 60;
            sportData.setTime(timeStamp);
            sportData.setSportType(1);

            // These use the one-argument helpers, which read the stored height and weight.
            float distance = getDistanceFromStep(min);
            sportData.setDistance(distance);

            int hCal = (int) getCalorieFromStep(min);
            sportData.setHCal(hCal);
        }

        callback.onResult(sportData);
    }

    public static void analysisTotalSteps(byte[] bytes, ITotalStepsCallback callback){

        LogUtils.i(TAG, "Received total steps, data:" + SdkUtils.byteArrayToHexString(bytes) + ", callback:" + callback);

        if (bytes == null || bytes.length < 6){

            return;
        }

        if (callback == null)
            return;

        int totalSteps = SdkUtils.bytesToInt(bytes, 2, 4);

        LogUtils.i(TAG, "Received total steps:" + totalSteps);

        callback.onResult(totalSteps);
    }

    private void analysisRTSportData(byte[] bytes, OnSyncDataListener listener){

        LogUtils.i(TAG, "Received RT SportData, data:" + SdkUtils.byteArrayToHexString(bytes) + ", listener:" + listener);

        // Needs the 2 header bytes plus at least one 8-byte record.
        if (bytes == null || bytes.length < 10){

            return;
        }

        // Only the record at offset 2 is decoded, even if more bytes follow.
        SportData sportData = getSportData(bytes, 2);

        if (null != listener){
            if (null != sportData) {
                List<SportData> sportDataList = new ArrayList<>(1);
                sportDataList.add(sportData);
                // The record goes out immediately as a one-element list, or as null when
                // getSportData rejected it. onError(1) follows as the completion code. The batch
                // list is not touched.
                listener.onReceivedStepData(0, 0, 0, sportDataList);
                listener.onError(1);
            } else {
                listener.onReceivedStepData(0, 0, 0, null);
                listener.onError(1);
            }
        }

    }

    private void analysisResponseSportData(byte[] bytes, OnSyncDataListener listener){

        LogUtils.i(TAG, "Received Response SportData, data:" + SdkUtils.byteArrayToHexString(bytes) + ", listener:" + listener);

        if (bytes == null || bytes.length < 10){

            return;
        }

        // Starts a new batch when none is in progress.
        if (sportDataList == null){
            sportDataList = new ArrayList<>();
        }

        int startIndex = 2;
        int perLength = 8;
        // Counts the whole 8-byte records after the 2-byte header. For example, 26 bytes give 3
        // records. Records that getSportData rejects are skipped.
        int num = (bytes.length - startIndex != 0) ? ((bytes.length - startIndex)/perLength) : 0;

        for (int i = 0; i < num; i++) {
            int sportDataIndex = startIndex + i * perLength;
            SportData tempData = getSportData(bytes, sportDataIndex);
            if (null != tempData) {
                sportDataList.add(tempData);
            }
        }

        // Every packet restarts the timeout, so without an end packet the batch is delivered 5
        // seconds after the last packet.
        startTimeOut(listener);
    }

    private SportData getSportData(byte[] bytes, int index){

        int startIndex = index;

        SportData sportData = new SportData();

        int timeStamp = SdkUtils.bytesToInt(bytes, startIndex, 4);
        // Truncates the time to the start of its minute. For example, 125 becomes 120.
        timeStamp = timeStamp - timeStamp%60;

        // Record layout: a 4-byte time, a status byte at +4, then a big-endian 16-bit step count
        // at +6. The byte at +5 is not read.
        int motionStatus = bytes[startIndex+4];
        int sportStep = ((bytes[startIndex+6] & 0xff) << 8) | (bytes[startIndex+7] & 0xff);
        float sportDistance = 0;
        int sportCalorie = 0;

        // Records with zero steps and records with an unknown status value return null, so they
        // are left out of the list.
        if (sportStep == 0){
            return null;
        }

        if (motionStatus == 0x00){
            sportData.setSportType(1);

            sportDistance = sportStep * 0.5f;
            sportCalorie = sportStep * 40;
        }else if (motionStatus == 0x01){
            sportData.setSportType(2);

            sportDistance = sportStep * 0.8f;
            sportCalorie = sportStep * 40;
        }else {
            return null;
        }

        // Uses 60 and 170 when the stored weight or height is not positive.
        int userWeight = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_WEIGHT);
        int userHeight = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_HEIGHT);
        userWeight = userWeight > 0 ? userWeight : 60;
        userHeight = userHeight > 0 ? userHeight : 170;
        float distance = getDistanceFromStep(sportStep, userHeight);
        /**计算卡路里*/
        int hCalorie = (int) getCalorieFromStep(sportStep, userHeight, userWeight);

        sportData.setTime(timeStamp);
        sportData.setSteps(sportStep);
        sportData.setDistance(distance);
        sportData.setHCal(hCalorie);

        return sportData;
    }

    /**
     * 返回消耗的卡路里 （cal）
     */
    public static float getCalorieFromStep(int stepNum){
        // Uses the same defaults as getSportData: the stored weight and height, or 60 and 170 when
        // a value is not positive.
        int userWeight = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_WEIGHT);
        int userHeight = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_HEIGHT);
        userWeight = userWeight > 0 ? userWeight : 60;
        userHeight = userHeight > 0 ? userHeight : 170;
        return getCalorieFromStep(stepNum, userHeight, userWeight);
    }

    /**
     * 获取步行距离（单位：米）
     */
    public static float getDistanceFromStep(int stepNum){
        int userHeight = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_HEIGHT);
        userHeight = userHeight > 0 ? userHeight : 170;
        return getDistanceFromStep(stepNum, userHeight);
    }

    /**
     * 返回消耗的卡路里 （cal）
     */
    public static float getCalorieFromStep(int stepNum, int height, int weight){
        float stepNum_f = stepNum * 1.0f;
        // The stride depends on the step count itself. For example, 100 steps at height 170 use
        // 1.70/3, about 0.567.
        float stride_f = getStride(stepNum_f, height);

        // Worked example: weight 60, 100 steps and stride 0.567 give
        // 4.5*60*100*0.567*60000/2.16e8, about 4.25, which is returned times 1000 as about 4250.
        float calorie = 4.5f * weight * stepNum_f * stride_f * 60000.0f / 2.16E8f;
        return calorie * 1000;
    }

    /**
     * 获取步行距离（单位：米）
     */
    public static float getDistanceFromStep(int stepNum, int height){
        float stepNum_f = stepNum * 1.0f;
        // Adds 0.1 to the stride. For example, 100 steps at height 170 give (0.567+0.1)*100, about
        // 66.7.
        float stride_f = getStride(stepNum_f, height) + 0.1f;

        return stride_f * stepNum;
    }

    private static float getStride(float stepNum, int height){
        final float stride_f;
        // Height is converted from centimetres to metres and divided by a factor chosen by step
        // count. The factor is 5 below 60 steps, 4, 3 and 2.75 for the next ranges, and 2.5 at 150
        // steps or more, so more steps mean a longer stride.
        if (stepNum < 60){
            stride_f = height / 100.0f / 5;
        }else if(stepNum < 90){
            stride_f = height / 100.0f / 4;
        }else if(stepNum < 120){
            stride_f = height / 100.0f / 3;
        }else if(stepNum < 150){
            stride_f = height / 100.0f / 2.75f;
        }else {
            stride_f = height / 100.0f / 2.5f;
        }
        return stride_f;
    }

    /**
     * Delivers the batch on the main thread with code -1 when the timeout thread fires. msg.obj
     * carries the listener.
     */
    private Handler timeOutHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            endReceive((OnSyncDataListener) msg.obj, -1);
        }
    };

    private TimeOutThread mTimeOutThread = null;
    /**
     * A one-shot timer that sleeps TIME_OUT_MILLS and then posts to timeOutHandler. An interrupt
     * during the sleep skips the post, which is how stopTimeOut cancels it.
     */
    private class TimeOutThread extends Thread{
        private OnSyncDataListener mOnSyncDataListener;
        public TimeOutThread(OnSyncDataListener listener){
            mOnSyncDataListener = listener;
        }
        @Override
        public void run() {
            try {
                sleep(TIME_OUT_MILLS);
                timeOutHandler.obtainMessage(0, mOnSyncDataListener).sendToTarget();
            } catch (InterruptedException e) {
            }
            super.run();
        }
    }

    private void startTimeOut(OnSyncDataListener listener){
        // Interrupts any earlier timer first, so only one is pending.
        stopTimeOut();
        mTimeOutThread = new TimeOutThread(listener);
        mTimeOutThread.start();
    }

    private void stopTimeOut(){
        if (mTimeOutThread != null){
            mTimeOutThread.interrupt();
            mTimeOutThread = null;
        }
    }
    /**
     * Hands the collected list and resultCode to the listener. The list is null if an end packet
     * arrives with nothing collected. It then stops the timer and drops the list, so the next
     * history packet starts a fresh batch.
     */
    private void endReceive(OnSyncDataListener listener, int resultCode){
        if (null != listener){
            listener.onReceivedStepData(0, 0, 0, sportDataList);
            listener.onError(resultCode);
        }
        stopTimeOut();
        sportDataList = null;
    }

}
