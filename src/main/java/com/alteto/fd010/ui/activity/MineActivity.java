/*
 * Shows and edits the signed-in user's profile: height, weight, gender, birth date, wear mode,
 * daily step goal and avatar. onResume reloads these from the local databases each time, so edits
 * made on other screens appear on return. Picker dialogs report changes through mResultCallback,
 * which updates the label and the stored record. The avatar is downloaded in onCreate. onDestroy
 * uploads the profile only when it differs from the last successful upload. A "fromActivity" extra
 * hides the back and logout buttons, shows a finish button, and makes every exit open
 * MainActivity.
 */
package com.alteto.fd010.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.headimage.DownImageByUrlAsynTask;
import com.alteto.fd010.ActManger;
import com.alteto.fd010.Constants;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.utils.DialogUtil;
import com.alteto.fd010.utils.ReconnectBleUtil;
import com.alteto.fd010sdk.entity.FD010GoalSportData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class MineActivity extends BaseHeadActivity {
    private static final String TAG = "MineActivity";

    private TextView heightTextView;
    private TextView weightTextView;
    private TextView genderTextView;
    private TextView birthTextView;
    private TextView wearModeTextView;
    private TextView targetTextView;

    /**
     * Each result re-reads the stored record, or builds a default one if none exists, changes only
     * the field named by type, and writes the whole record back. Height and weight are stored as a
     * byte, so 180 becomes -76; convertByteToString turns that back into 180 for display.
     */
    private final DialogUtil.ResultCallback mResultCallback = new DialogUtil.ResultCallback() {
        @Override
        public void onResult(String selValue, int type) {
            FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
            if (userInfo == null) {
                userInfo = FD010UserInfoData.createDefaultUserInfoData();
            }
            // type: 1 身高, 2 体重, 5 性别, 3 生日
            if (type == Constants.USER_HEIGHT) {
                heightTextView.setText(selValue + "cm");
                userInfo.setHeight((byte) Integer.parseInt(selValue));
            } else if (type == Constants.USER_WEIGHT) {
                weightTextView.setText(selValue + "kg");
                userInfo.setWeight((byte) Integer.parseInt(selValue));
            } else if (type == Constants.USER_SEX) {
                genderTextView.setText(selValue);
                // Only the female label maps to the female constant; any other value is stored as
                // male.
                userInfo.setGender("女".equals(selValue) ? Constants.USER_SEX_FEMALE : Constants.USER_SEX_MALE);
            } else if (type == Constants.USER_BIRTH) {
                birthTextView.setText(selValue);
                userInfo.setBirth(IUserInfo.Birth.valueOf(selValue));
            }
            UserInfoDB.getInstance().updateData(userInfo);
        }
    };
    /**
     * Non-null only when the launching intent carried the extra; it controls both the button
     * layout and where finishActivity goes next.
     */
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_mine);
        setTitle(R.string.mine_title);

        // 获取自己的排名
        int rankMe = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(),
                SharedPreferencesUtils.RANK_ME);
        // The stored rank minus one is passed on, so rank 1 gives 0.
        setBeyondMePerWeekNumber(rankMe - 1);

        selectWeekRank();

        // 判断MineActivity是否是由BleScanActivity启动
        fromActivity = getIntent().getStringExtra("fromActivity");
        if (fromActivity != null) {
            setNextLayout();
        }

        // 下载头像
        downloadAvatar();

        // 初始化视图
        initViews();
    }

    /**
     * 如果Mine界面是由BleScanActivity启动的，就隐藏后退按钮和“退出登录”按钮，显示“完成”按钮
     */
    private void setNextLayout() {
        View backBtn = findViewById(R.id.topbar_btn_back);
        backBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.mine_list_logout_btn).setVisibility(View.GONE);
        findViewById(R.id.mine_list_next_btn).setVisibility(View.VISIBLE);
    }

    /**
     * 下载头像
     */
    private void downloadAvatar() {
        String avatar = XUserManage.getAvatarUrl(BandApplication.getAppContext());
        // The stored avatar path is appended to a fixed server base.
        final String headUrl = "https://band.example:8202" + avatar;
        HttpManager.dowloadLoadImageByUrl(headUrl, new DownImageByUrlAsynTask.HttpDownImageResultListener() {
            @Override
            public void onResult(Bitmap result) {
                // A null bitmap is ignored. A downloaded one is saved into the user record, so
                // queryUserInfoFromDB can show it on later resumes without downloading again.
                if (result != null) {
                    // 更新数据库中的用户头像
                    FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
                    if (userInfo == null) {
                        userInfo = FD010UserInfoData.createDefaultUserInfoData();
                    }
                    userInfo.setHeadImgBitmap(result);
                    UserInfoDB.getInstance().updateData(userInfo);
                    setHeadPortraitBitmap(result);
                }
            }
        });
    }

    /**
     * 关闭当前页面
     */
    private void finishActivity() {
        // 如果是BleScanActivity启动的MineActivity，就启动主界面
        if (fromActivity != null) {
            Intent intent = new Intent(MineActivity.this, MainActivity.class);
            // The same marker value is passed on to MainActivity.
            intent.putExtra("fromActivity", "BleScanActivity");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Called in onCreate, before the first onResume and before any dialog callback writes to these
     * labels.
     */
    private void initViews() {
        genderTextView = (TextView) findViewById(R.id.mine_list_item_tv_gender);
        heightTextView = (TextView) findViewById(R.id.mine_list_item_tv_height);
        weightTextView = (TextView) findViewById(R.id.mine_list_item_tv_weight);
        birthTextView = (TextView) findViewById(R.id.mine_list_item_tv_birth);
        wearModeTextView = (TextView) findViewById(R.id.mine_list_item_tv_wear_mode);
        targetTextView = (TextView) findViewById(R.id.mine_list_item_tv_target);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass still dispatches the event, but its result is ignored and onTouch decides
        // the return value.
        super.dispatchTouchEvent(event);
        return onTouch(event);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity, so the path launched from the scan screen still
        // reaches MainActivity.
        finishActivity();
    }

    @Override
    protected void onResume() {
        // 从数据库中读取用户信息
        queryUserInfoFromDB();
        // 从数据库中读取目标步数
        queryTargetFromDB();
        // 佩戴方式
        String wearMode = WearModeActivity.getWearMode(this);
        wearModeTextView.setText(wearMode);

        super.onResume();
    }

    /**
     * 从数据库查询目标步数
     */
    private void queryTargetFromDB() {
        IGoalSportData goalSportData = GoalSportDB.getInstance().queryData(0);
        // A missing goal, or one below 1000 steps (for example 500), is replaced by the default
        // and saved, so the label never shows a goal under 1000.
        if (goalSportData == null || goalSportData.getGoalSteps() < 1000) {
            goalSportData = FD010GoalSportData.createDefaultGoalSportData();
            GoalSportDB.getInstance().updateData(goalSportData);
        }
        targetTextView.setText((goalSportData.getGoalSteps()) + "步");
    }

    /**
     * 从数据库查询用户信息
     */
    private void queryUserInfoFromDB() {
        FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
        if (userInfo == null) {
            userInfo = FD010UserInfoData.createDefaultUserInfoData();
            // The default record is saved so that later reads, such as the one in onDestroy, find
            // a record.
            UserInfoDB.getInstance().updateData(userInfo);
        }
        // 头像
        if (userInfo.getHeadImgBitmap() != null) {
            setHeadPortraitBitmap(userInfo.getHeadImgBitmap());
        }
        // 名字
        if (userInfo.getUserName() != null) {
            setNickName(userInfo.getUserName());
        }
        genderTextView.setText(userInfo.getGender() == Constants.USER_SEX_FEMALE ? "女" : "男");
        heightTextView.setText((convertByteToString(userInfo.getHeight())) + "cm");
        weightTextView.setText((convertByteToString(userInfo.getWeight())) + "kg");
        IUserInfo.Birth birth = userInfo.getBirth();
        if (birth != null) {
            birthTextView.setText(birth.toString());
        }
    }

    private String convertByteToString(byte b) {
        // Reads the signed byte as unsigned 0 to 255, so -76 shows as 180.
        return b < 0 ? ((b + 256) + "") : (b + "");
    }

    @Override
    protected void onDestroy() {
        // The comparison key joins the profile's toString with the current token. A new token or
        // any changed field triggers an upload.
        FD010UserInfoData userInfoData = UserInfoDB.getInstance().queryData();
        if (userInfoData != null) {
            final MyUserInfo myUserInfo = new MyUserInfo(userInfoData.getBirth(), userInfoData.getHeight(), userInfoData
                    .getWeight());
            final String userid = XUserManage.getUserId(BandApplication.getAppContext());
            myUserInfo.setUserId(userid);
            myUserInfo.setUserName(userInfoData.getUserName());
            myUserInfo.setGender(userInfoData.getGender());

            final String token = XUserManage.getToken(BandApplication.getAppContext());
            final String curUserInfo = myUserInfo.toString() + token;

            String sharedUserInfo = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(),
                    SharedPreferencesUtils.NET_SUBMIT_USER_INFO);
            if (!curUserInfo.equals(sharedUserInfo)) {
                HttpManager.submitUserInfo(token, myUserInfo, new HttpAsynTask.HttpResultListener() {
                    @Override
                    public void onResult(BaseHttpRespone httpBaseRespone) {
                        // The key is stored only when a response arrives, so after a failure the
                        // unchanged profile is sent again at the next onDestroy.
                        if (httpBaseRespone != null) {
                            SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(),
                                    SharedPreferencesUtils.NET_SUBMIT_USER_INFO, curUserInfo);
                            Log.i(TAG, "提交用户信息成功！");
                        } else {
                            Log.e(TAG, "提交用户信息失败！");
                        }
                    }
                });
            } else {// 如果跟上次提交的信息一样，就不用报了
                LogUtils.i(TAG, "User information has been submited, so do not need to submit again.");
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean viewOnClick(View view) {
        // Stops if the base class reports the event as already dispatched or it handles the click
        // itself.
        if (dispatched || super.viewOnClick(view)) {
            return true;
        }
        switch (view.getId()) {
            case R.id.mine_list_rl_btn_gender:
                DialogUtil.getInstance().showGenderDialog(genderTextView, this, mResultCallback);
                break;
            case R.id.mine_list_rl_btn_height:
                DialogUtil.getInstance().showHeightDialog(heightTextView, this, mResultCallback);
                break;
            case R.id.mine_list_rl_btn_weight:
                DialogUtil.getInstance().showWeightDialog(weightTextView, this, mResultCallback);
                break;
            case R.id.mine_list_rl_btn_birth:
                DialogUtil.getInstance().showBirthDialog(birthTextView, this, mResultCallback);
                break;
            case R.id.mine_list_rl_btn_wear_mode:
                startActivity(new Intent(this, WearModeActivity.class));
                break;
            case R.id.mine_list_rl_btn_target:
                startActivity(new Intent(this, TargetActivity.class));
                break;
            case R.id.mine_list_logout_btn:
                // 断开设备连接
                binder.disconnect();
                ReconnectBleUtil.setDisconnectType(true);
                // 清除token和userId
                XUserManage.setLoginToken(BandApplication.getAppContext(), null);
                XUserManage.setUserId(BandApplication.getAppContext(), null);
                XUserManage.setToken(BandApplication.getAppContext(), null);
                XUserManage.setAvatarUrl(BandApplication.getAppContext(), null);
                // 清除上次上传数据给服务器的时间
                SharedPreferencesUtils.setSharedIntData(BandApplication.getAppContext(),
                        "submit_statistics_last_time", 0);
                // Finishing all activities first means LoginActivity is left as the only screen
                // after logout.
                ActManger.getInstance().finishAllAct();
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.mine_list_next_btn:
                finishActivity();
                break;
            case R.id.topbar_btn_back:
                finishActivity();
                break;
            case R.id.head_rl:
                startActivity(new Intent(this, SelectHeadImgActivity.class));
                break;
        }
        // Returns false even after handling one of the ids above.
        return false;
    }
}
