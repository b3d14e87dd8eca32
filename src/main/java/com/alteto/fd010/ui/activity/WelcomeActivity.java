/*
 * Splash screen that shows a cached advertisement image for three seconds when one exists, then
 * routes to the guide, login or main screen. Delayed messages on baseHandler drive the timing:
 * MSG_JUMP_ACTIVITY leads to jumpActivity, and MSG_FINISH_ACTIVITY just closes the screen when
 * "from" is "MainActivity". The skip button cancels the pending jump and routes at once. Tapping
 * the ad opens its URL and sets jumpFlag, so routing happens in onResume when the user comes back.
 */
package com.alteto.fd010.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alteto.fd010.R;
import com.alteto.fd010.utils.AdvertisementUtil;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

public class WelcomeActivity extends BaseActivity {

    private static final int MSG_JUMP_ACTIVITY = 0;
    private static final int MSG_FINISH_ACTIVITY = 1;

    /**
     * Set only after the ad URL is opened; onResume checks it, so routing happens once the user
     * returns from the browser.
     */
    private boolean jumpFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_welcome);

        ImageView welcome_imv = (ImageView) findViewById(R.id.welcome_imv);

        // The ad is flagged as shown before the image is loaded, whether or not a bitmap comes
        // back.
        AdvertisementUtil.setHasShowedAd(true);
        Bitmap bitmap = AdvertisementUtil.getAdvertisement();
        if(bitmap != null){
            welcome_imv.setImageBitmap(bitmap);
        }
        String from = getIntent().getStringExtra("from");
        // Opened from the main screen, this only shows the ad and closes without routing; with no
        // ad it closes at once.
        if ("MainActivity".equals(from)) {
            if (bitmap != null) {
                baseHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 3000);
            } else {
                finish();
            }
        }else {
            if(bitmap != null){
                // With an ad, routing waits 3000 ms; without one, it happens immediately.
                baseHandler.sendEmptyMessageDelayed(MSG_JUMP_ACTIVITY, 3000);
            }else{
                jumpActivity();
            }
        }

        Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.progressbar_advertise);
        findViewById(R.id.welcome_tv_break_bg_anim).startAnimation(animation);
    }

    @Override
    protected void baseHandler(Message msg) {
        if(msg.what == MSG_JUMP_ACTIVITY){
            jumpActivity();
        }else if (msg.what == MSG_FINISH_ACTIVITY) {
            finish();
        }
        // Both messages are handled here first; the superclass handler then receives the message
        // as well.
        super.baseHandler(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // jumpFlag is false on the first onResume, so normal launches are routed by the timer or
        // skip button, not here.
        if(jumpFlag){
            jumpActivity();
        }
    }


    /**
     * 跳转
     */
    private void jumpActivity(){
        // On first launch the guide is marked as seen before it opens. After that, both a token
        // and a user id are needed for the main screen; otherwise login opens.
        if(!XUserManage.isHaveGuide(this)){
            XUserManage.saveHaveGuide(this, true);
            startActivity(new Intent(this, GuideActivity.class));
        }else{
            if(TextUtils.isEmpty(XUserManage.getToken(this)) || TextUtils.isEmpty(XUserManage.getUserId(this))){
                startActivity(new Intent(this, LoginActivity.class));
            }else{
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        // finish runs on every path, so back never returns to the splash screen.
        finish();
    }

    public void viewOnClick(View v) {
        if(v.getId() == R.id.welcome_tv_break){
            // The pending delayed jump is removed so that skipping routes only once.
            baseHandler.removeMessages(MSG_JUMP_ACTIVITY);
            jumpActivity();
        }else if(v.getId() == R.id.welcome_imv){
            String adUrl = XUserManage.getAdUrl(BandApplication.getAppContext());
            if(!TextUtils.isEmpty(adUrl)){
                // This applies only when an ad URL is stored. The timed jump is cancelled, and
                // routing is left to onResume through jumpFlag.
                baseHandler.removeMessages(MSG_JUMP_ACTIVITY);
                Uri uri = Uri.parse(adUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                jumpFlag = true;
            }
        }
    }
}
