/*
 * Covers the band search and bind screen reached after logging in. The first test binds the
 * stronger of two bands and checks the packets sent to it, the saved MAC, and the steps shown on
 * the main screen after the sync. The other tests cover an adapter that is switched off and a
 * search that finds nothing, each followed by a successful search. The helpers turn band packets
 * into command bytes, build epoch seconds within today, and read dialog text from host.describe().
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.band.StandInBand;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J8 搜索并绑定手环（及其后的 J9 同步），蓝牙未打开、没有找到手环 */
@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {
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

    /** 今天 0 点之后的第 minute 分钟 */
    static int today(int minute) {
        // Builds local midnight plus minute minutes and returns it in epoch seconds. For example,
        // today(10) is midnight plus 600 s. Calendar is lenient, so minute 90 gives 01:30.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    static List<Integer> commands(StandInBand band) {
        List<Integer> list = new ArrayList<>();
        for (byte[] bytes : band.received) {
            // Takes the first byte of each packet as unsigned, one entry per packet, in the order
            // the band received them.
            list.add(bytes[0] & 0xff);
        }
        return list;
    }

    /** 显示着对话框，其中有这段文字 */
    static void assertDialog(AppHost host, int text) {
        String shown = host.describe();
        // Only the text after the "\ndialog:" marker is searched, with the two-space indent, so
        // the same string elsewhere on the screen does not count as a dialog.
        assertTrue(shown, shown.contains("\ndialog:") && shown.substring(shown.indexOf("\ndialog:"))
                .contains("\n  " + host.app.getString(text)));
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void bindsTheStrongestBandSyncsItsStepsAndGoesOnThroughTheProfileToMain() {
        // At -40 this band is stronger than host.band, and the MAC button that follows shows that
        // the scan picked it.
        StandInBand near = BandHost.start(AppHost.BAND_NAME, "C8:0F:10:00:00:01", -40);
        near.setBattery(60);
        near.addRecord(today(10), false, 100);
        near.addRecord(today(11), true, 150);
        host.signUpAndLogIn("13800000011", "secret1");

        host.click(R.id.scan_btn_ble_search);
        // The button label switches to the scanning text as soon as it is tapped, before any time
        // passes.
        assertEquals(host.app.getString(R.string.ble_scan_btn_scanning), text(R.id.scan_btn_ble_search));
        host.advance(8000);
        assertEquals(host.app.getString(R.string.ble_scan_btn_mac, near.mac), text(R.id.scan_btn_mac));
        host.click(R.id.scan_btn_mac);
        host.advance(3000);

        MineActivity mine = host.waitFor(MineActivity.class);
        assertEquals("BleScanActivity", mine.getIntent().getStringExtra("fromActivity"));
        assertEquals(near.mac, SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.MAC));
        // 59 and 49 are 0x3B and 0x31, the first bytes seen in the factory tests for the first
        // packet after connecting and for the profile. The profile packet is read as
        // received.get(1) below.
        assertEquals("[59, 49, 161, 54]", commands(near).toString());
        ByteBuffer profile = ByteBuffer.wrap(near.received.get(1));
        // ByteBuffer reads big-endian by default, so bytes 1 to 4 are taken as epoch seconds and
        // must be within a minute of now.
        assertTrue(Math.abs(profile.getInt(1) - System.currentTimeMillis() / 1000) < 60);
        assertEquals(UserInfoDB.getInstance().queryData().getHeight(), profile.get(6));
        // The sync empties the band's records, and host.band is never contacted.
        assertTrue(near.records.isEmpty());
        assertTrue(host.band.received.isEmpty());

        host.click(R.id.mine_list_next_btn);
        host.waitFor(MainActivity.class);
        // 250 is the sum of the two records, 100 and 150 steps.
        assertEquals(host.app.getString(R.string.calendar_list_step_steps, 250), text(R.id.step_steps));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndThenTheBandIsFound() {
        // The adapter is switched off before login, so the scan screen opens with the not-open
        // dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.signUpAndLogIn("13800000012", "secret1");
        assertDialog(host, R.string.dialog_ble_not_open);

        host.click(R.id.dialog_ok);
        // OK in that dialog switches the adapter on, and the search that follows finds host.band.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        host.click(R.id.scan_btn_ble_search);
        host.advance(8000);

        assertEquals(host.app.getString(R.string.ble_scan_btn_mac, AppHost.BAND_MAC), text(R.id.scan_btn_mac));
    }

    @Test
    public void noBandFoundShowsConnectFailedAndItsOkSearchesAgain() {
        // With host.band out of range, the 8 s search finds nothing and shows the connect-failed
        // dialog.
        host.band.goOutOfRange();
        host.signUpAndLogIn("13800000013", "secret1");

        host.click(R.id.scan_btn_ble_search);
        host.advance(8000);
        assertDialog(host, R.string.dialog_ble_connect_failed);
        assertEquals(host.app.getString(R.string.ble_scan_btn_rescan), text(R.id.scan_btn_ble_search));
        assertEquals(View.GONE, host.view(R.id.scan_btn_mac).getVisibility());

        // The band advertises again before OK, so the search that OK restarts finds it.
        host.band.advertise(-50);
        host.click(R.id.dialog_ok);
        host.advance(8000);
        assertEquals(host.app.getString(R.string.ble_scan_btn_mac, AppHost.BAND_MAC), text(R.id.scan_btn_mac));
    }
}
