/*
 * Drives the live track-recording screen through the whole app via AppHost: sign up and bind, open
 * the track screen from the side menu, then start recording. GPS fixes are injected through
 * ShadowLocationManager while host.advance moves the clock, and the test reads the timer,
 * distance, speed and calorie texts and the map overlays. One test walks 1 km to a 1 km target,
 * then goes through the goal dialog, pause, resume, the back-key guard and stop into
 * MapTrackShowActivity. The other starts with GPS off and follows the settings prompt.
 */
package com.zensatix.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.ui.activity.MapTrackActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.gallavik.basecomm.XUserManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J33 记录轨迹：计时、定位点、轨迹线、距离/速度/卡路里、达成目标、暂停/继续/结束 */
@RunWith(RobolectricTestRunner.class)
public class MapTrackRealActivityTest {
    /**
     * Start point of the walk; fix() always uses LNG, so every step moves due north.
     */
    private static final double LAT = 22.5431;
    private static final double LNG = 113.9345;

    private AppHost host;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        locations = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        XUserManage.saveHaveGuide(host.app, true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aOneKilometreWalkReachesTheTargetAndStopsIntoTheSummary() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openTrackScreen("13800003301");
        // Checking the box and typing 1 sets a distance target, which the recording screen shows
        // as "/ 1".
        host.click(R.id.act_map_track_cb);
        host.type(R.id.act_map_track__num_tv, "1");
        host.click(R.id.track_set_start);
        MapTrackRealActivity real = host.waitFor(MapTrackRealActivity.class);
        assertEquals("/ 1", text(R.id.act_map_track_real_value_target));
        assertTrue(host.view(R.id.act_map_track_real_pause_bt).isShown());

        // 每 16 秒走 40 米（9 公里/小时），25 段正好 1 公里
        float[] metres = new float[1];
        // Measures the metres spanned by 0.001° of latitude here, so step = 0.001 * 40 / metres is
        // the latitude change for exactly 40 m.
        Location.distanceBetween(LAT, LNG, LAT + 0.001, LNG, metres);
        double step = 0.001 * 40 / metres[0];
        // Rounded down to whole seconds so every fix time is start plus an exact multiple of 16000
        // ms.
        long start = System.currentTimeMillis() / 1000 * 1000;
        // i runs 0 to 25: 26 fixes and 25 gaps of 40 m make 1000 m; the clock advances after every
        // fix, 26 * 16 s = 416 s, shown as 00:06:56.
        for (int i = 0; i <= 25; i++) {
            fix(LAT + i * step, start + i * 16000L);
            host.advance(16000);
        }
        assertEquals("00:06:56", text(R.id.act_map_track_real_time_tv));
        assertEquals("1.00", text(R.id.act_map_track_real_distance_tv));
        // 40 m per 16 s is 2.5 m/s, which is 9.0 km/h.
        assertEquals("9.0", text(R.id.act_map_track_real_speed2_tv));
        assertEquals("76.5", text(R.id.act_map_track_real_kac_tv));
        BaiduMap map = ((MapView) real.findViewById(R.id.bmapView)).getMap();
        List<OverlayOptions> overlays = map.getOverlays();
        // Two overlays while recording: a start marker at the first fix and one polyline through
        // all 26 fixes.
        assertEquals(2, overlays.size());
        assertEquals(LAT, ((MarkerOptions) overlays.get(0)).getPosition().latitude, 1e-9);
        assertEquals(26, ((PolylineOptions) overlays.get(1)).getPoints().size());

        // 达成目标的对话框：选暂停
        assertTrue(host.describe(), host.describe().contains("恭喜，已达成目标！"));
        host.click(R.id.positiveButton);
        // While paused, a fix further north arrives and 16 s pass, yet the timer and the last
        // polyline's 26 points stay the same, so neither time nor fixes are recorded during a
        // pause.
        assertTrue(host.view(R.id.act_map_track_real_resume_bt).isShown());
        fix(LAT + 30 * step, start + 26 * 16000L);
        host.advance(16000);
        assertEquals("00:06:56", text(R.id.act_map_track_real_time_tv));
        assertEquals(26, ((PolylineOptions) overlays.get(overlays.size() - 1)).getPoints().size());

        host.click(R.id.act_map_track_real_resume_bt);
        host.advance(5000);
        // Resuming adds the 5 s advanced to the 416 s already counted: 421 s, shown as 00:07:01.
        assertEquals("00:07:01", text(R.id.act_map_track_real_time_tv));
        // Back is refused with a toast while a track is recording; the volume key below must
        // return false and show no new toast.
        real.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("请先结束运动", ShadowToast.getTextOfLatestToast());
        // 其他键（音量）照常交给系统，不提示
        int toasts = ShadowToast.shownToastCount();
        assertFalse(real.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(toasts, ShadowToast.shownToastCount());

        host.click(R.id.act_map_track_real_pause_bt);
        host.click(R.id.act_map_track_real_stop_bt);
        assertTrue(host.describe().contains("确定结束本次运动吗？"));
        // In this stop dialog the negative button is the one that confirms ending, and it opens
        // the summary screen.
        host.click(R.id.negativeButton);
        host.waitFor(MapTrackShowActivity.class);
        // The summary shows distance with one decimal (1.0) where the live screen showed two
        // (1.00); time, calories and speed carry over unchanged.
        assertEquals("1.0", text(R.id.act_map_track_show_distance_tv));
        assertEquals("00:07:01", text(R.id.act_map_track_show_time_tv));
        assertEquals("76.5", text(R.id.act_map_track_show_kac_tv));
        assertEquals("9.0", text(R.id.act_map_track_show_speed_tv));
    }

    @Test
    public void withGpsOffTheSettingsOpenAndTheStartButtonBeginsTheTrack() {
        // With GPS off, reaching the recording screen raises a prompt; its positive button sends a
        // location-settings intent out of the app, which host.outside records.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openTrackScreen("13800003302");
        host.click(R.id.track_set_start);
        host.waitFor(MapTrackRealActivity.class);
        assertTrue(host.describe().contains("记录轨迹需要打开GPS，是否去设置？"));
        host.click(R.id.positiveButton);
        Intent settings = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // GPS is then enabled and the app brought back; recording only starts once the start
        // button is pressed, which hides it, and after 2 s the timer reads 00:00:02.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.bringToFront();
        host.click(R.id.act_map_track_real_start_bt);
        assertEquals(View.GONE, host.view(R.id.act_map_track_real_start_bt).getVisibility());
        host.advance(2000);
        assertEquals("00:00:02", text(R.id.act_map_track_real_time_tv));
    }

    /**
     * Signs up with the given phone, opens the side menu, advances 1 s, then clicks its trajectory
     * entry and waits for MapTrackActivity.
     */
    private void openTrackScreen(String phone) {
        host.launch(com.alteto.fd010.ui.activity.WelcomeActivity.class);
        host.signUpAndBind(phone, "secret1");
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_btn_trajectory);
        host.waitFor(MapTrackActivity.class);
    }

    /** GPS 定到一点，精度 10 米 */
    private void fix(double lat, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(LNG);
        fix.setAccuracy(10);
        fix.setTime(time);
        // Both the wall time and the elapsed-realtime stamp from the simulated clock are set, so
        // code reading either one sees the fixes move forward with host.advance.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
