/*
 * Shows one friend's activity summary fetched from the server, using the userid and select values
 * from the launching intent's extras. An avatar path passed as url is also read from the extras.
 * The first JSON object of the reply fills the nickname and the daily, weekly and total figures,
 * and a usable avatar path is loaded as the header background.
 */
package com.alteto.fd010.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.alteto.fd010.R;
import com.alteto.fd010.utils.BitmapUtils;
import com.alteto.fd010.utils.PortraitUtil;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailActivity extends BaseActivity {
    private static final int MSG_HEAD_USER = 0;
    private RelativeLayout rl_user_head;
    private TextView tv_nickname,tv_statistic,tv_reached,tv_day,tv_week,tv_day_record;
    /**
     * Read from the intent extras in onCreate. url is appended to the server base address for the
     * avatar, and is skipped when it is null or the text NULL.
     */
    private String userid,url,select;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_friend_detail);
        setTitle(R.string.friend_detail_title);
        rl_user_head=(RelativeLayout) findViewById(R.id.user_head_rl);
        tv_nickname=(TextView) findViewById(R.id.my_detail_tv_nickname);
        tv_statistic=(TextView) findViewById(R.id.friend_detail_total_distance);
        tv_reached=(TextView) findViewById(R.id.tv_record);
        tv_day=(TextView) findViewById(R.id.tv_amount);
        tv_week=(TextView) findViewById(R.id.tv_total_distance);
        tv_day_record=(TextView) findViewById(R.id.tv_day);
        // getExtras() returns null when the intent has no extras, and the getString calls below
        // would then throw a NullPointerException, so the launcher must supply them.
        Bundle data=getIntent().getExtras();
        userid=data.getString("userid");
        url=data.getString("url");
        select=data.getString("select");
        // Starts the asynchronous fetch; the text views keep their layout defaults until the reply
        // arrives.
        selectFriendDetail();
        PortraitUtil.resizePortrait(this, R.id.user_head_rl);
    }
    @SuppressLint("SimpleDateFormat")
    private void selectFriendDetail() {
        String token=XUserManage.getToken(BandApplication.getAppContext());
        HttpManager.getFriendData(token, userid,select , new HttpAsynTask.HttpResultListener() {
            
            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                // A null response or a null body leaves every field untouched.
                if (httpBaseRespone!=null) {
                    String retString=httpBaseRespone.getRetstring();
                    if (retString!=null) {
                        try {
                            JSONArray jsonArray =new JSONArray(retString); 
                            JSONObject map = jsonArray.getJSONObject(0);
                            String day_distance = map.getString("day_distance");
                            // The literal text NULL is mapped to 0 before parsing, so it displays
                            // as 0.0km rather than failing.
                            if ("NULL".equals(day_distance)) {
                                day_distance = "0";
                            }
                            // Rounds to one decimal: 3.456 times 10 is 34.56, which rounds to 35,
                            // and 35 / 10f shows as 3.5km.
                            tv_day_record.setText(Math.round(Float.parseFloat(day_distance) * 10) / 10f + "km");
                            String day_use = map.getString("day_use");
                            String total_calorie = map.getString("total_calorie");
                            if ("NULL".equals(total_calorie)) {
                                total_calorie = "0";
                            }
                            String total_steps=map.getString("total_record");
                            if ("NULL".equals(total_steps)) {
                                total_steps = "0";
                            }
                            String total_distance = map.getString("total_distance");
                            if ("NULL".equals(total_distance)) {
                                total_distance = "0";
                            }
                            // Calories and distance are rounded to one decimal, while the step
                            // count is shown exactly as received.
                            tv_statistic.setText(Math.round(Float.parseFloat(total_calorie) * 10) / 10f+"千卡  " +
                                   total_steps+"步  "+Math.round(Float.parseFloat(total_distance) * 10) / 10f+"km");
                            String reached_times = map.getString("reached_times");
                            tv_reached.setText(reached_times);
                            tv_day.setText(day_use);
                            String week_distance = map.getString("week_distance");
                            // Weekly distance has its own try, so a bad number there shows 0.0km
                            // instead of aborting, and the avatar and nickname below are still
                            // set.
                            try {
                                if ("NULL".equals(week_distance)) {
                                    tv_week.setText("0km");
                                }else{
                                    tv_week.setText(Math.round(Float.parseFloat(week_distance) * 10) / 10f + "km");
                                }
                            } catch (Exception e) {
                                tv_week.setText("0.0km");
                                e.printStackTrace();
                            }
                            if (url != null && !url.equals("NULL")) {
                                String avatarPath="https://server.example:8202"+url;
                                BitmapUtils.setBackground(FriendDetailActivity.this, avatarPath, rl_user_head);
                            }
                            String username=map.getString("username");
                            tv_nickname.setText(username);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        
    }
    public void viewOnClick(final View v) {
        switch (v.getId()) {
        case R.id.topbar_btn_back:
            finish();
            break;
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HEAD_USER:
                if (msg.obj != null) {
                    PortraitUtil.setPortrait(FriendDetailActivity.this, R.id.user_head_rl,
                            (Bitmap) msg.obj);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
}
