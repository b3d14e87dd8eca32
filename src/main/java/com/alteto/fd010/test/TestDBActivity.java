/*
 * Provides buttons that exercise the local databases by hand: each click in viewOnClick runs one
 * query, update, insert or upload on UserInfoDB, GoalSportDB or SportDB and, for queries, appends
 * a text line to an on-screen list. Test records to write come from BandAdpterManager, and the
 * user id kept by XUserManage can be changed from the text field. Sport queries and uploads cover
 * the time range from 0 up to the current time in seconds.
 */
package com.alteto.fd010.test;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.healthdata.entity.SportData;
import com.alteto.fd010.R;
import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.service.BandAdpterManager;
import com.alteto.fd010.ui.activity.BaseActivity;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TestDBActivity extends BaseActivity {
    private static final String TAG = "TestDBActivity";


    private EditText userIdEditText;
    private List<String> dbMsgList;
    private ArrayAdapter<String> dbMsgArrayAdapter;
    private ListView dbMsgListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_test_db);
        initViews();
    }

    private void initViews() {
        initListView();
        userIdEditText = (EditText) findViewById(R.id.test_db_edit_userId);
    }

    private void initListView() {
        dbMsgListView = (ListView) findViewById(R.id.test_db_listview);
        dbMsgList = new ArrayList<String>();
        // The list backs the adapter, so both helpers below change it and then call
        // notifyDataSetChanged to refresh the screen.
        dbMsgArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item_layout_test_dbmsg, dbMsgList);
        dbMsgListView.setAdapter(dbMsgArrayAdapter);
    }

    private void putMsgToListView(String msg) {
        dbMsgList.add(msg);
        dbMsgArrayAdapter.notifyDataSetChanged();
    }

    private void clearMsgListView() {
        dbMsgList.clear();
        dbMsgArrayAdapter.notifyDataSetChanged();
    }

    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.test_db_btn_clear :
                clearMsgListView();
                break;

            case R.id.test_db_btn_userId_set :
                String userId = userIdEditText.getText().toString();
                // The text is stored exactly as typed, an empty field included.
                XUserManage.setUserId(BandApplication.getAppContext(), userId);
                break;

            case R.id.test_db_btn_userInfo_query :
                // When nothing is found the message also shows the current user id, so it is clear
                // which user had no record.
                FD010UserInfoData userInfoData = UserInfoDB.getInstance().queryData();
                if (userInfoData != null) {
                    putMsgToListView("查询到用户信息：" + userInfoData.toString());
                } else {
                    userId = XUserManage.getUserId(BandApplication.getAppContext());
                    putMsgToListView("未查询到用户信息! userId:" + userId);
                }
                break;

            case R.id.test_db_btn_userInfo_update :
                IUserInfo userInfo = BandAdpterManager.getInstance().createIUserData();
                UserInfoDB.getInstance().updateData(userInfo);
                break;

            case R.id.test_db_btn_goal_sport_fast_query :
                // The fast buttons use type 2 and the slow buttons type 1, and the messages label
                // type 2 as anaerobic and type 1 as aerobic goals.
                IGoalSportData iGoalSportData = GoalSportDB.getInstance().queryData(2);
                if (iGoalSportData != null) {
                    putMsgToListView("查到有无氧运动目标：" + iGoalSportData.toString());
                } else {
                    putMsgToListView("未查询到无氧运动目标!");
                }
                break;
            case R.id.test_db_btn_goal_sport_fast_update :
                iGoalSportData = BandAdpterManager.getInstance().createGoalFastData();
                GoalSportDB.getInstance().updateData(iGoalSportData);
                break;

            case R.id.test_db_btn_goal_sport_slow_query :
                iGoalSportData = GoalSportDB.getInstance().queryData(1);
                if (iGoalSportData != null) {
                    putMsgToListView("查到有氧运动目标：" + iGoalSportData.toString());
                } else {
                    putMsgToListView("未查询到有氧运动目标!");
                }
                break;
            case R.id.test_db_btn_goal_sport_slow_update :
                iGoalSportData = BandAdpterManager.getInstance().createGoalSlowData();
                GoalSportDB.getInstance().updateData(iGoalSportData);
                break;

            case R.id.test_db_btn_sport_detail_slow_query :

                long startTimeMills = System.currentTimeMillis();
                // Arguments are type, start 0, end now and -1; the end is milliseconds divided by
                // 1000 and cast to int, for example 1,234,567 ms becomes 1,234, and the elapsed
                // query time goes to the log.
                List<SportData> sportDatas = SportDB.getInstance().queryDataSet(1, 0, (int) (System.currentTimeMillis() / 1000), -1);
                LogUtils.i(TAG, "耗时：" + (System.currentTimeMillis() - startTimeMills) + " ms");
                if (sportDatas != null) {
                    putMsgToListView("查询到所有有氧运动数据:\r\n" + sportDatas.toString());
                } else {
                    putMsgToListView("未查询到有氧运动数据!");
                }

                break;
            case R.id.test_db_btn_sport_detail_fast_query :

                startTimeMills = System.currentTimeMillis();
                sportDatas = SportDB.getInstance().queryDataSet(2, 0, (int) (System.currentTimeMillis() / 1000), -1);
                LogUtils.i(TAG, "耗时：" + (System.currentTimeMillis() - startTimeMills) + " ms");
                if (sportDatas != null) {
                    putMsgToListView("查询到所有无氧运动数据:\r\n" + sportDatas.toString());
                } else {
                    putMsgToListView("未查询到无氧运动数据!");
                }

                break;
            case R.id.test_db_btn_sport_detail_insert :
                sportDatas = BandAdpterManager.getInstance().createSportDeatilData();
                SportDB.getInstance().insertDataSet(sportDatas);
                break;
            case R.id.test_db_btn_sport_detail_upload_all :
                // The three upload buttons pass -1, 2 or 1 as the type over the same range,
                // matching the all, fast and slow query buttons.
                SportDB.getInstance().upload(-1, 0, (int) (System.currentTimeMillis() / 1000));
                break;
            case R.id.test_db_btn_sport_detail_upload_fast :
                SportDB.getInstance().upload(2, 0, (int) (System.currentTimeMillis() / 1000));
                break;
            case R.id.test_db_btn_sport_detail_upload_slow :
                SportDB.getInstance().upload(1, 0, (int) (System.currentTimeMillis() / 1000));
                break;

            case R.id.test_db_btn_sport_detail_query_not_upload :
                // Type -1 covers both kinds, and the last argument 0 instead of the -1 used
                // elsewhere gives the records the message calls not yet uploaded.
                sportDatas = SportDB.getInstance().queryDataSet(-1, 0, (int) (System.currentTimeMillis() / 1000), 0);
                if (sportDatas != null) {
                    putMsgToListView("查询到所有未上传运动数据:\r\n" + sportDatas.toString());
                } else {
                    putMsgToListView("未查询到有氧运动数据!");
                }

                break;
            case R.id.test_db_btn_sport_statistics_query :
                startTimeMills = System.currentTimeMillis();
                // Unlike the detail queries, the time taken here is shown in the list rather than
                // only logged.
                SportStatisticsData sportStatisticsData = SportDB.getInstance().queryStatistics(-1, 0, (int) (System.currentTimeMillis() / 1000));

                putMsgToListView("查询统计数据耗时：" + (System.currentTimeMillis() - startTimeMills) + " ms");
                if (sportStatisticsData != null) {
                    putMsgToListView("查询到统计数据：" + sportStatisticsData.toString());
                } else {
                    putMsgToListView("未查询到运动统计数据!");
                }

                break;
            case R.id.test_db_btn_sport_min_max_tim_query :
                SportDB.Extremum extremum = SportDB.getInstance().queryMaxMinTimeStamp();
                if (extremum != null) {
                    // The stored seconds are multiplied by 1000L to get milliseconds for
                    // formatting, the long literal keeping the product in long, for example 1,234
                    // becomes 1,234,000; a null result adds no lines.
                    putMsgToListView("最小时间戳:" + extremum.getMinTime() + ", " + DateConvertUtils.convertTimeToString(extremum.getMinTime() * 1000L, "yyyy/MM/dd HH:mm" ));
                    putMsgToListView("最大时间戳:" + extremum.getMaxTime() + ", " + DateConvertUtils.convertTimeToString(extremum.getMaxTime() * 1000L, "yyyy/MM/dd HH:mm" ));
                }

                break;
            default :
                break;
        }
    }

}
