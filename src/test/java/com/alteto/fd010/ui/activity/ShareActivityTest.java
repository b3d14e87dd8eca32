/*
 * The test seeds the band with thirty one-minute records from 10:00 today, then signs up. It then
 * opens Share from the drawer three times. Each time it checks the day's summary, taps one share
 * target and inspects the chooser intent. That intent wraps an image ACTION_SEND whose stream is a
 * screenshot as wide as the share window. Returning from the other app must leave MainActivity in
 * front, so each round starts again from the main screen.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35 从抽屉分享今天的汇总：截图交给微信好友、朋友圈或微博 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void todaysSummaryIsSharedAsAPictureToWechatFriendsMomentsAndWeibo() throws Exception {
        // ten is today's 10:00:00 in epoch seconds; milliseconds are not cleared, but the division
        // by 1000 drops them.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        int ten = (int) (today.getTimeInMillis() / 1000);
        // 20 分钟慢跑、10 分钟快跑，每分钟 150 步
        for (int i = 0; i < 30; i++) {
            // Minutes 20 to 29 pass true; 30 records of 150 steps give the 4500 steps and 0时30分
            // asserted below.
            host.band.addRecord(ten + i * 60, i >= 20, 150);
        }
        host.launch(WelcomeActivity.class);
        host.signUpAndBind("13800000301", "secret1");

        // buttons and targets are parallel by index, so targets[i] is the chooser title expected
        // for buttons[i].
        int[] buttons = {R.id.show_weixin_txt, R.id.show_wetchatment_txt, R.id.show_weibo_txt};
        String[] targets = {"分享给微信好友", "分享到朋友圈", "分享到新浪微博"};
        for (int i = 0; i < buttons.length; i++) {
            host.click(R.id.iv_settings);
            host.advance(1000);
            host.click(R.id.main_broadside_btn_share);
            host.waitFor(ShareActivity.class);
            // Calendar.MONTH counts from 0, hence the +1 in the date title.
            assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                    + today.get(Calendar.DAY_OF_MONTH) + "日", text(R.id.topbar_title));
            assertEquals("4500", text(R.id.tv_step));
            assertEquals("229.5", text(R.id.tv_calories));
            assertEquals("3.5", text(R.id.tv_total_distance));
            assertEquals("0时30分", text(R.id.tv_time));

            host.click(buttons[i]);
            // outside grows by one per round, so after round i it holds i + 1 intents and the
            // chooser is at index i; the copy is final for the lambda.
            final int shared = i + 1;
            host.waitFor(() -> host.outside.size() == shared);
            Intent chooser = host.outside.get(i);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(targets[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // 交出去的是这一屏的截图
            Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI's path is read as a local file and decoded, so a null shot means it
            // was not an image.
            byte[] file = Files.readAllBytes(new File(picture.getPath()).toPath());
            Bitmap shot = BitmapFactory.decodeByteArray(file, 0, file.length);
            assertNotNull(shot);
            // The current activity is still ShareActivity here, so the width compared is that of
            // the share window.
            assertEquals(host.current().getWindow().getDecorView().getWidth(), shot.getWidth());

            // 从分享的 App 回来时分享页关掉，回到主页
            host.bringToFront();
            assertTrue(host.current() instanceof MainActivity);
        }
    }
}
