/*
 * Shows one day's activity totals for the user and shares a screenshot of them to a social
 * platform. onCreate reads the date from the intent extras. initView then binds the views and
 * portrait, and selectMyDetail fills in totals by adding together the two SportDB statistics
 * records of types 1 and 2. A share click runs getScreenPickPicPath, which hides the controls,
 * captures and saves the screen, and restores the controls, then passes the image path to
 * ShareSDKUtils. isSharing makes the screen close itself when the user returns after sharing.
 */
package com.alteto.fd010.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.map.utils.ShareSDKUtils;
import com.alteto.fd010.R;
import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.utils.PortraitUtil;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;

/**
 * 个人分享界面
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Set to true on any click other than back; onRestart reads it so that coming back from the
     * sharing app finishes this screen instead of showing it again.
     */
    private boolean isSharing;

    /**
     * The month is kept zero-based: displayed text adds 1, while the SportDB queries receive it
     * unchanged.
     */
    private int year;
    private int month;
    private int day;

    private TextView tv_nickname;
    private TextView tv_step;
    private TextView tv_calories;
    private TextView tv_distance;
    private TextView tv_time;
    private TextView tv_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_share);

        // Bundle.getInt returns 0 for a missing key, so an intent without these extras yields year
        // 0, month 0 and day 0.
        Bundle bundle = getIntent().getExtras();
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        day = bundle.getInt("day");

        // For month 0 the title shows 1, matching the date text set in initView.
        setTitle(String.format("%d年%d月%d日", year, month + 1, day));
        isSharing = false;

        initView();
        selectMyDetail();
    }


    private void initView(){
        tv_nickname = (TextView) findViewById(R.id.my_detail_tv_nickname);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_calories = (TextView) findViewById(R.id.tv_calories);
        tv_distance = (TextView) findViewById(R.id.tv_total_distance);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_bottom = (TextView) findViewById(R.id.share_tv_bottom);

        FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
        Bitmap headIamge = userInfo.getHeadImgBitmap();
        // The portrait is placed into the user_head_rl container from the stored head bitmap.
        PortraitUtil.setPortrait(this, R.id.user_head_rl, headIamge);

        TextView date = (TextView) findViewById(R.id.my_detail_tv_date);
        date.setText(getString(R.string.share_my_detail_date, year, month + 1, day));
    }

    /**
     * 从数据库找出个人信息
     */
    private void selectMyDetail(){
        FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
        String nickName = userInfo.getUserName();
        tv_nickname.setText(nickName);

        // Every total below is the sum of the type 1 and type 2 records for the same date.
        SportStatisticsData slowSportData = SportDB.getInstance().queryStatistics(1, year, month, day);
        SportStatisticsData fastSportData = SportDB.getInstance().queryStatistics(2, year, month, day);

        int step = slowSportData.getSteps() + fastSportData.getSteps();
        tv_step.setText(step + "");

        int calories = slowSportData.getHCal() + fastSportData.getHCal();
        // The cast to float avoids integer division, and the ×10, round, ÷10 steps keep one
        // decimal: 12345 becomes 12.345, then 123.45, then 123, then 12.3.
        tv_calories.setText(Math.round((float) calories / 1000 * 10) / 10.0f + "");

        float distance = slowSportData.getDistance() + fastSportData.getDistance();
        // Shown with one decimal in the same way: 2560 becomes 2.56, then 25.6, then 26, then 2.6.
        tv_distance.setText(Math.round(distance / 1000 * 10) / 10.0f+"");

        int time = slowSportData.getMinutes() + fastSportData.getMinutes();
        // Minutes are split into hours and remaining minutes: 135 gives "2时15分".
        tv_time.setText(String.format("%d时%d分", time / 60, time % 60));
    }

    // 设置分享按钮的可见模式
    private void setShareBtnVisibility(int visibility){
        // Hides the share bar and the back button together, so neither appears in the screenshot.
        findViewById(R.id.share_layout).setVisibility(visibility);
        findViewById(R.id.topbar_btn_back).setVisibility(visibility);
    }

    /**
     * 截取当前界面并保存到SD卡
     * @return 保存的图片路径
     */
    private String getScreenPickPicPath() {
        // The order matters: hide controls and fill the bottom text, request layout, capture, and
        // then restore. Restoring any earlier would put the controls in the image.
        setShareBtnVisibility(View.GONE);
        tv_bottom.setText(R.string.share_my_detail_bottom);
        tv_bottom.getParent().requestLayout();
        Rect outRect = new Rect();
        // The visible display frame height, with 0, is passed to ImageUtils.getCutView as the
        // capture range.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        Bitmap cutBitmap = ImageUtils.getCutView(ShareActivity.this, 0, outRect.height());
        setShareBtnVisibility(View.VISIBLE);
        tv_bottom.setText("");
        // The path comes from ImageUtils.saveBitmapToSD and is what the platform share call
        // receives.
        return ImageUtils.saveBitmapToSD(cutBitmap);
    }

    @Override
    protected void onRestart() {
        // finish runs before super.onRestart, so the activity closes on the first return after any
        // share click.
        if(isSharing){
            finish();
        }
        super.onRestart();
    }

    public void viewOnClick(View v) {
        if (v.getId() == R.id.topbar_btn_back) {
            finish();
        }else{
            isSharing = true;
            // The screenshot is taken and isSharing is set before the clicked view is checked, so
            // this happens for any non-back click, even one that matches no platform.
            String sharePicPath = getScreenPickPicPath();
            // 微信（分享到朋友圈）
            if (v.getId() == R.id.show_wetchatment_txt) {
                ShareSDKUtils.getInstance(this).sharedSimple(ShareSDKUtils.WECHATMOMENTS_PLATFORM, sharePicPath);
            }
            // 微信（分享给指定的微信好友）
            else if (v.getId() == R.id.show_weixin_txt) {
                ShareSDKUtils.getInstance(this).sharedSimple(ShareSDKUtils.WECHAT_PLATFORM, sharePicPath);
            }
            // 新浪微博
            else if (v.getId() == R.id.show_weibo_txt) {
                ShareSDKUtils.getInstance(this).sharedSimple(ShareSDKUtils.SINA_PLATFORM, sharePicPath);
            }

        }
    }

    /**
     * 收到微博的响应
     *
     * @param baseResp 具体的数据结构，是自动生成的
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // The Weibo response is only logged; its error code has no other effect on this screen.
        LogUtils.i("ShareActivity", "onResponse()--baseResp.errCode:" + baseResp.errCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.i("ShareActivity", "intent:" + intent);
        super.onNewIntent(intent);
        // Rewrites the action of the delivered intent after the superclass has handled it.
        intent.setAction("com.sina.weibo.sdk.action.ACTION_SDK_AND_REQ_ACTIVITY");
    }

}
