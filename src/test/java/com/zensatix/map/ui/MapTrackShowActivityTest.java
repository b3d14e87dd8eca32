/*
 * Records a short track in the full app, stops it, and checks the MapTrackShowActivity summary:
 * map overlays, the place, time and distance texts, and the image shared from the screen. share()
 * clicks a share button, waits for the chooser intent collected in host.outside, checks its title
 * and inner ACTION_SEND intent, and brings the app back. This lets the three share buttons be
 * pressed one after another. The first shared PNG is decoded to check its size and that the white
 * data strip covers its top rows.
 */
package com.zensatix.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.ui.activity.MapTrackActivity;
import com.alteto.fd010.ui.activity.WelcomeActivity;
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J34 展示并分享轨迹：地图截图合上数据条，分享给微信好友、朋友圈或微博 */
@RunWith(RobolectricTestRunner.class)
public class MapTrackShowActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        XUserManage.saveHaveGuide(host.app, true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTrackIsShownAndItsSnapshotSharedToWechatMomentsAndWeibo() throws Exception {
        host.launch(WelcomeActivity.class);
        host.signUpAndBind("13800003401", "secret1");
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_btn_trajectory);
        host.waitFor(MapTrackActivity.class);
        host.click(R.id.track_set_start);
        host.waitFor(MapTrackRealActivity.class);
        long start = System.currentTimeMillis() / 1000 * 1000;
        // Three fixes 0.0005° apart with 20 s between them: the clock runs 3 * 20 = 60 s, shown as
        // 00:01:00, and two legs of about 55 m each round to 0.11 km.
        for (int i = 0; i < 3; i++) {
            fix(22.5431 + i * 0.0005, start + i * 20000L);
            host.advance(20000);
        }
        host.click(R.id.act_map_track_real_pause_bt);
        host.click(R.id.act_map_track_real_stop_bt);
        host.click(R.id.negativeButton);
        MapTrackShowActivity show = host.waitFor(MapTrackShowActivity.class);

        MapView mapView = show.findViewById(R.id.bmapView);
        List<OverlayOptions> overlays = mapView.getMap().getOverlays();
        // The summary adds an end marker that the live screen lacks: start marker, polyline, then
        // a marker at the last fix, 22.5431 + 2 * 0.0005 = 22.5441.
        assertEquals(3, overlays.size());
        assertEquals(22.5431, ((MarkerOptions) overlays.get(0)).getPosition().latitude, 1e-9);
        assertEquals(3, ((PolylineOptions) overlays.get(1)).getPoints().size());
        assertEquals(22.5441, ((MarkerOptions) overlays.get(2)).getPosition().latitude, 1e-9);
        // No place name is resolved in this run, so the place field shows its unknown-location
        // text.
        assertEquals("未知位置", text(R.id.act_map_track_show_loc_tv));
        assertEquals("00:01:00", text(R.id.act_map_track_show_time_tv));
        assertEquals("0.11", text(R.id.act_map_track_show_distance_tv));

        Intent friend = share(R.id.show_weixin_txt, "分享给微信好友");
        // The EXTRA_STREAM uri refers to a file, so its path is read directly to get the PNG
        // bytes.
        byte[] png = Files.readAllBytes(Paths.get(((Uri) friend.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(mapView.getWidth(), image.getWidth());
        assertEquals(mapView.getHeight(), image.getHeight());
        // 数据条（白底）盖在地图截图的上部，其下是地图
        View strip = show.findViewById(R.id.data_layout);
        // The strip's last row is white and the row just below it is transparent, so the map part
        // of the capture is transparent here and the boundary pins the strip to exactly its view
        // height.
        assertEquals(Color.WHITE, image.getPixel(0, 0));
        assertEquals(Color.WHITE, image.getPixel(0, strip.getHeight() - 1));
        assertEquals(Color.TRANSPARENT, image.getPixel(0, strip.getHeight()));
        share(R.id.show_wetchatment_txt, "分享到朋友圈");
        share(R.id.show_weibo_txt, "分享到新浪微博");
    }

    /** 点分享按钮，等分享的选择页打开，回到 App；返回分享出去的意图 */
    private Intent share(int button, String title) {
        int before = host.outside.size();
        host.click(button);
        // Waits until a new outside intent appears; indexing from before picks the one this click
        // produced.
        host.waitFor(() -> host.outside.size() > before);
        Intent chooser = host.outside.get(before);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Returning to the app lets the next share call click a button on MapTrackShowActivity
        // again.
        host.bringToFront();
        assertTrue(host.current() instanceof MapTrackShowActivity);
        return send;
    }

    private void fix(double lat, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(113.9345);
        fix.setAccuracy(10);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
