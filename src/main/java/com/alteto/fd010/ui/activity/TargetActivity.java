/*
 * Lets the user edit a daily goal of steps, distance, calories and minutes in a TargetSetView, and
 * uploads that goal to the server when the screen is destroyed. The GoalSportDB record queried
 * with 0 is the shared state. updateGoalFormDB loads it into the view, the change listener
 * overwrites it on every edit, and onDestroy reads it back. The goal is submitted only when its
 * string form differs from the last value the server accepted, which is kept in shared
 * preferences. The header shows the stored portrait and nickname, plus a figure derived from the
 * saved rank.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import me.lorsavia.otherview.TargetSetView;

public class TargetActivity extends BaseHeadActivity {

    private static final String TAG = "TargetActivity";
    private TargetSetView mTargetSetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_target);
        setTitle(R.string.target_title);
        setHeadPortraitClickable(false);

        // The stored rank is passed on minus one: a rank of 1 gives 0.
        int rank = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(),
                SharedPreferencesUtils.RANK_ME);
        setBeyondMePerWeekNumber(rank -1);

        initView();
        updateHeadImgFromDB();
    }

    private void initView() {
        mTargetSetView = (TargetSetView) findViewById(R.id.target_set);
        // The goal is loaded before the listener is registered, so setCurrentTarget cannot trigger
        // a database write while the stored values are being shown.
        updateGoalFormDB();
        mTargetSetView.setOnTargetChangeListener(mOnTargetChangeListener);
    }

    private void updateGoalFormDB() {
        // Record 0 matches the sport type 0 written by the change listener. When no record exists,
        // the view keeps its own defaults.
        IGoalSportData goalSportData = GoalSportDB.getInstance().queryData(0);
        if (goalSportData != null) {
            mTargetSetView.setCurrentTarget(
                    goalSportData.getGoalSteps(),
                    goalSportData.getGoalDistance() / 1000f,
                    goalSportData.getGoalCalorie(),
                    goalSportData.getGoalTotalTime());
        }
    }

    private void updateHeadImgFromDB() {
        FD010UserInfoData infoData = UserInfoDB.getInstance().queryData();
        // Each field is applied only when present, so a missing profile, bitmap or name leaves the
        // header as it was.
        if (infoData != null) {
            if (infoData.getHeadImgBitmap() != null) {
                setHeadPortraitBitmap(infoData.getHeadImgBitmap());
            }
            if (infoData.getUserName() != null) {
                setNickName(infoData.getUserName());
            }
        }
    }

    @Override
    protected void onBindSuccess() {
        super.onBindSuccess();
    }

    @Override
    protected void onDestroy() {
        String token = XUserManage.getToken(BandApplication.getAppContext());
        // This re-reads the goal as last written by the change listener, which may differ from the
        // one loaded in onCreate.
        IGoalSportData goalSportData = GoalSportDB.getInstance().queryData(0);
        if (goalSportData == null) {
            super.onDestroy();
            return;
        }

        MyTargetInfo targetInfo = new MyTargetInfo(goalSportData.getGoalCalorie(),
                goalSportData.getGoalDistance(), goalSportData.getGoalSteps(), goalSportData.getGoalTotalTime());
        // The string form of the goal serves as the key for the already-submitted check.
        final String curTarget = targetInfo.toString();
        String sharedTarget = SharedPreferencesUtils.getSharedStringData(
                BandApplication.getAppContext(), SharedPreferencesUtils.NET_SUBMIT_TARGET);
        // On the first run the preference has no value, so equals is false and an upload happens.
        if (!curTarget.equals(sharedTarget)) {
            // The request is asynchronous and its callback may run after the activity is gone, so
            // it only uses the application context.
            HttpManager.submitUserTarget(token, targetInfo, new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    if (httpBaseRespone != null) {
                        // Only return code "10000" records the target as submitted. Any other
                        // result leaves the stored value unchanged, so the next onDestroy tries
                        // again.
                        if ("10000".equals(httpBaseRespone.getRetcode())) {
                            SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(),
                                    SharedPreferencesUtils.NET_SUBMIT_TARGET, curTarget);
                            Log.i(TAG, "上传个人目标成功");
                        } else {
                            Log.e(TAG, "上传个人目标失败！ ret code:" + httpBaseRespone.getRetcode());
                        }
                    } else {
                        Log.e(TAG, "上传个人目标，服务器访问失败！");
                    }
                }
            });
        } else {
            LogUtils.i(TAG, "The same target was submited, so do not need to do again.");
        }
        super.onDestroy();
    }

    @Override
    public boolean viewOnClick(View v) {
        if (v.getId() == R.id.topbar_btn_back) {
            finish();
            return true;
        }
        return false;
    }

    private TargetSetView.OnTargetChangeListener mOnTargetChangeListener =
            new TargetSetView.OnTargetChangeListener() {
                @Override
                public void onTargetChanged(int step, float dis, float cal, int min) {
                    // Every change builds a fresh type 0 record from all four values and passes it
                    // to updateData.
                    IGoalSportData iGoalSportData = new IGoalSportData();
                    iGoalSportData.setSportType(0);
                    iGoalSportData.setGoalSteps(step);
                    // Kilometers are converted to meters and truncated: 1.2345 becomes 1234.
                    iGoalSportData.setGoalDistance((int) (dis * 1000));
                    // Calories are truncated, not rounded: 250.7 becomes 250.
                    iGoalSportData.setGoalCalorie((int) (cal));
                    iGoalSportData.setGoalTotalTime(min);
                    GoalSportDB.getInstance().updateData(iGoalSportData);
                }
            };
}
