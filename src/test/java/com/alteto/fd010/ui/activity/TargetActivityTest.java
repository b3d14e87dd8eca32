/*
 * The test signs up, opens the daily goal screen from mine, and drags the slider to its middle. It
 * checks the goal row stored in GoalSportDB, then the step goal shown in mine after going back. It
 * waits until the NET_SUBMIT_TARGET preference is set, then reads the goal from the server. The
 * same four values must come back from the local row and from the server.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.manager.HttpManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25 每日目标 */
@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theGoalSetOnTheSliderIsStoredAndUploadedWhenTargetCloses() throws Exception {
        host.signUpAndBind("13800000231", "secret1");
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_mine_entry);
        host.click(R.id.mine_list_rl_btn_target);

        // 点在滑条正中：1000 到 30000 步的一半
        host.drag(R.id.target_set, 0, 0);
        // 15500 is (1000 + 30000) / 2; the other expected values are 15500 × 0.5 m, × 0.04 kcal
        // and / 100 minutes.
        assertEquals("15500 7750 620 155", goal(GoalSportDB.getInstance().queryData(0)));

        host.click(R.id.topbar_btn_back);
        assertEquals("15500步", ((TextView) host.view(R.id.mine_list_item_tv_target)).getText().toString());
        // The preference appearing is taken as the sign that the upload ran, so the server is
        // queried only after it.
        host.waitFor(() -> SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(),
                SharedPreferencesUtils.NET_SUBMIT_TARGET) != null);
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.getUserTarget(XUserManage.getToken(BandApplication.getAppContext()), reply::set);
        host.waitFor(() -> reply.get() != null);
        // The reply's retstring is a JSON array, and the first object's "goalsetting" string is
        // parsed by MyTargetInfo.readValue.
        MyTargetInfo onServer = MyTargetInfo.readValue(new JSONArray(reply.get().getRetstring()).getJSONObject(0)
                .getString("goalsetting"));
        assertEquals("15500 7750 620 155", goal(onServer));
    }

    /** 步数、距离（米）、千卡、分钟 */
    private static String goal(IGoalSportData goal) {
        // Joins the four values in a fixed order so one string compare covers them all for both
        // the DB row and the server copy.
        return goal.getGoalSteps() + " " + goal.getGoalDistance() + " " + goal.getGoalCalorie() + " " + goal.getGoalTotalTime();
    }
}
