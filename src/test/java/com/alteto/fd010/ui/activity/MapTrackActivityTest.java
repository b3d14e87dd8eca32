/*
 * Robolectric tests of the track-target screen, driven through an AppHost. Each test signs up and
 * binds a band, then opens the screen from the home side drawer and sets a target. It then checks
 * what lands in shared preferences and on the real-time track screen. The first test walks through
 * the default distance target, a switch to a time target, rejection of empty and zero values, and
 * a valid save. The second finishes a session, returns home, reopens to find the target restored,
 * then unticks it and checks the stored name is gone.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.map.ui.MapTrackRealActivity;
import com.zensatix.map.ui.MapTrackShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J32 轨迹目标：类型、单位、数值存入偏好，再打开记录页 */
@RunWith(RobolectricTestRunner.class)
public class MapTrackActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The guide flag is written before the welcome screen is launched on the next line, so
        // that launch already sees it.
        XUserManage.saveHaveGuide(host.app, true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aChosenTargetIsSavedAndShownByTheTrackScreen() {
        host.signUpAndBind("13800003201", "secret1");
        openTrackSet();
        // Before any choice, the screen shows the default: unticked, distance, 3, kilometres.
        assertFalse(((CheckBox) host.view(R.id.act_map_track_cb)).isChecked());
        assertEquals("距离", text(R.id.act_map_track_choice_tv));
        assertEquals("3", text(R.id.act_map_track__num_tv));
        assertEquals("公里", text(R.id.act_map_track_choice_comp_tv));

        host.click(R.id.act_map_track_choice_tv);
        ListView list = (ListView) host.view(R.id.listview);
        // performItemClick needs a row view, so the adapter builds one for position 1, picking the
        // second type; the id argument is also 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // settle lets the click's work finish. Choosing a type ticks the box and swaps the number
        // and unit to that type's default, here 30 minutes.
        host.settle();
        assertTrue(((CheckBox) host.view(R.id.act_map_track_cb)).isChecked());
        assertEquals("时间", text(R.id.act_map_track_choice_tv));
        assertEquals("30", text(R.id.act_map_track__num_tv));
        assertEquals("分钟", text(R.id.act_map_track_choice_comp_tv));

        // An empty value and then zero are each refused with their own toast. The screen stays
        // open and no target name is stored, as checked below.
        host.type(R.id.act_map_track__num_tv, "");
        host.click(R.id.track_set_start);
        assertEquals("请输入目标数值", ShadowToast.getTextOfLatestToast());
        host.type(R.id.act_map_track__num_tv, "0");
        host.click(R.id.track_set_start);
        assertEquals("目标不能为0", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MapTrackActivity);
        assertNull(SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.MAP_TARGET_NAME));

        host.type(R.id.act_map_track__num_tv, "20");
        host.click(R.id.track_set_start);
        // A value of 20 opens the real-time screen. Name, unit and number are stored as separate
        // preference entries, and the number is shown as "/ 20".
        host.waitFor(MapTrackRealActivity.class);
        assertEquals("时间", SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.MAP_TARGET_NAME));
        assertEquals("分钟", SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.MAP_TARGET_UNIT));
        assertEquals(20, SharedPreferencesUtils.getSharedIntData(host.app, SharedPreferencesUtils.MAP_TARGET_NUM));
        assertEquals("/ 20", text(R.id.act_map_track_real_value_target));
        assertEquals("分钟", text(R.id.act_map_track_real_value_unit));
    }

    @Test
    public void theSavedTargetComesBackAndUntickingClearsIt() {
        host.signUpAndBind("13800003202", "secret1");
        openTrackSet();
        // Ticking the box keeps the default distance type, so the stored target is distance with
        // value 5.
        host.click(R.id.act_map_track_cb);
        host.type(R.id.act_map_track__num_tv, "5");
        host.click(R.id.track_set_start);
        host.waitFor(MapTrackRealActivity.class);
        // Pause, stop and the dialog's negative button end the session and open the summary; its
        // back button and the topbar back lead home.
        host.click(R.id.act_map_track_real_pause_bt);
        host.click(R.id.act_map_track_real_stop_bt);
        host.click(R.id.negativeButton);
        host.waitFor(MapTrackShowActivity.class);
        host.click(R.id.act_map_track_show_back_ib);
        host.click(R.id.topbar_btn_back);
        host.waitFor(MainActivity.class);

        openTrackSet();
        // Reopening restores the saved target: ticked, distance, 5.
        assertTrue(((CheckBox) host.view(R.id.act_map_track_cb)).isChecked());
        assertEquals("距离", text(R.id.act_map_track_choice_tv));
        assertEquals("5", text(R.id.act_map_track__num_tv));
        // Unticking and starting removes the stored name, and the real-time screen then shows "/
        // 6" rather than the saved 5.
        host.click(R.id.act_map_track_cb);
        host.click(R.id.track_set_start);
        host.waitFor(MapTrackRealActivity.class);
        assertNull(SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.MAP_TARGET_NAME));
        assertEquals("/ 6", text(R.id.act_map_track_real_value_target));
    }

    /** 从主页的侧边栏打开运动轨迹 */
    private void openTrackSet() {
        host.click(R.id.iv_settings);
        // Gives the drawer one second of clock time to open before its entry is clicked.
        host.advance(1000);
        host.click(R.id.main_broadside_btn_trajectory);
        host.waitFor(MapTrackActivity.class);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
