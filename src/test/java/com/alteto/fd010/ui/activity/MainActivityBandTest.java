/*
 * Tests what the main screen and its side drawer show and do about the bound band: reconnecting
 * after a dropped link, giving up after repeated scans, fetching the current minute, the status
 * notification and alarm, the firmware version and factory reset. Each test signs up and binds a
 * simulated band through host.signUpAndBind, then acts on host.band and moves the simulated clock
 * with advance and settle. The sent band commands are checked through commands and assertDialog,
 * both borrowed from BleScanActivityTest. assertBandIcon reads the drawer's pair of connected and
 * disconnected icons, which are expected to show one at a time.
 */
package com.alteto.fd010.ui.activity;

import static com.alteto.fd010.ui.activity.BleScanActivityTest.assertDialog;
import static com.alteto.fd010.ui.activity.BleScanActivityTest.commands;
import static com.alteto.fd010.ui.activity.BleScanActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 主页和侧边栏上的手环：J9 同步、J10 重连、J11 当前分钟步数、J12 通知、J13 固件版本、J14 恢复出厂设置 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBandTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so each test starts with a new app and a new
     * band.
     */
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

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private String dayTotal(int steps) {
        return host.app.getString(R.string.calendar_list_step_steps, steps);
    }

    private void assertBandIcon(boolean connected) {
        // The two icons are mutually exclusive: one is VISIBLE and the other GONE, for either
        // state.
        assertEquals(connected ? View.VISIBLE : View.GONE, host.view(R.id.main_broadside_ble_connected).getVisibility());
        assertEquals(connected ? View.GONE : View.VISIBLE, host.view(R.id.main_broadside_ble_disconnected).getVisibility());
    }

    private void openDrawer() {
        host.click(R.id.iv_settings);
        // Moves the clock 500 ms after tapping settings, so the drawer is open before its buttons
        // are used.
        host.advance(500);
    }

    @Test
    public void aDroppedLinkIsReconnectedThenTheVersionIsStoredAndTheStepsSynced() {
        host.signUpAndBind("13800000021", "secret1");
        assertBandIcon(true);
        // The band's version bytes are set before the drop; after the reconnect, the stored
        // version is expected to read 01.02.03.
        host.band.versions = new byte[]{0, 1, 2, 3, 4, 5, 6};
        host.band.addRecord(today(20), false, 70);
        host.band.currentMinute = new int[]{today(21), 0};
        // Clearing received leaves only the commands sent after the reconnect, so the first five
        // can be checked in order.
        host.band.received.clear();

        host.band.dropLink();
        host.settle();
        assertBandIcon(false);
        // The connecting dialog is expected after 500 ms, and the link is back 3000 ms later.
        host.advance(500);
        assertDialog(host, R.string.main_ble_connecting);
        host.advance(3000);

        assertBandIcon(true);
        assertEquals("01.02.03", SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.SERVICE_BAND_VERSION));
        assertEquals("[97, 49, 161, 54, 55]", commands(host.band).subList(0, 5).toString());
        // The 70-step record added before the drop is synced after the reconnect and shown as the
        // day total.
        assertEquals(dayTotal(70), text(R.id.step_steps));
    }

    @Test
    public void aBandThatIsGoneEndsInConnectFailedWhoseOkOpensTheScanThatBindsItAgain() {
        host.signUpAndBind("13800000022", "secret1");

        host.band.goOutOfRange();
        host.settle();
        assertBandIcon(false);
        // 4 次扫描：4 s、6 s、8 s、8 s
        host.advance(500 + 4000 + 6000 + 8000 + 8000);
        assertDialog(host, R.string.dialog_ble_connect_failed);

        // The band advertises again before OK is tapped, so the scan that follows can find it and
        // bind.
        host.band.advertise(-50);
        host.click(R.id.dialog_ok);
        host.waitFor(BleScanActivity.class);
        host.click(R.id.scan_btn_ble_search);
        host.advance(8000);
        host.click(R.id.scan_btn_mac);
        host.advance(3000);
        host.waitFor(MainActivity.class);
        assertBandIcon(true);
    }

    @Test
    public void todayFetchesTheCurrentMinuteIntoTheDayTotal() {
        host.signUpAndBind("13800000023", "secret1");
        // The band's current minute holds 57 steps; tapping today must request it with command
        // 0x37 and show 57 as the day total.
        host.band.currentMinute = new int[]{today(30), 57};

        host.click(R.id.tv_today);

        assertTrue(commands(host.band).contains(0x37));
        host.waitFor(() -> dayTotal(57).equals(text(R.id.step_steps)));
    }

    @Test
    public void theNotificationFollowsTheLinkAndTheDrawersBandIconDisconnectsForGood() {
        host.signUpAndBind("13800000024", "secret1");
        View shown = notification();
        assertEquals(host.app.getString(R.string.toast_ble_connected), ((TextView) shown.findViewById(R.id.notify_tv_ble_status)).getText());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.notify_battery).getVisibility());
        // The alarm set on connect must exist while linked and be gone after the disconnect.
        assertTrue(powerOnDurationAlarmSet());

        openDrawer();
        host.click(R.id.main_broadside_ble_connected);
        // Tapping the connected icon disconnects; 30 s is allowed before the icon and notification
        // are checked.
        host.advance(30000);

        assertBandIcon(false);
        shown = notification();
        assertEquals(host.app.getString(R.string.toast_ble_disconnected_1), ((TextView) shown.findViewById(R.id.notify_tv_ble_status)).getText());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.notify_battery).getVisibility());
        assertFalse(powerOnDurationAlarmSet());
    }

    /** BandService 连接时设的 0x81 闹钟 */
    private boolean powerOnDurationAlarmSet() {
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // Matches alarms by the action of the intent saved in their PendingIntent.
        return shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm ->
                "com.alteto.fd010.action.alarm.getPowerOnDuration".equals(shadowOf(alarm.operation).getSavedIntent().getAction()));
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the RemoteViews of notification id 1 into a throwaway parent, so its text and
        // battery views can be read.
        return shadowOf(manager).getNotification(1).contentView.apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void aboutsFirmwareRowShowsTheBandsVersionAndMac() {
        host.signUpAndBind("13800000025", "secret1");
        host.band.versions = new byte[]{0, 2, 0, 7, 1, 0, 0};

        openDrawer();
        host.click(R.id.main_broadside_btn_about);
        host.waitFor(AboutActivity.class);
        host.click(R.id.about_firmware_rl);

        // 版本的提示是自己的视图；检查更新的提示可能在它之后到来
        String detail = host.app.getString(R.string.main_broadside_firmware_detail, "02.00.07", AppHost.BAND_MAC);
        // Searches every toast shown, not only the latest, since a later update-check toast could
        // replace it; host.describe() is the failure message.
        assertTrue(host.describe(), shadowOf(host.app).getShownToasts().stream().anyMatch(toast ->
                toast.getView() instanceof TextView && detail.equals(((TextView) toast.getView()).getText().toString())));
        assertEquals("02.00.07", SharedPreferencesUtils.getSharedStringData(host.app, SharedPreferencesUtils.SERVICE_BAND_VERSION));
    }

    @Test
    public void drawerFactoryResetAsksThenSends35AndDisconnects() {
        host.signUpAndBind("13800000026", "secret1");
        host.band.addRecord(today(40), false, 90);

        openDrawer();
        host.click(R.id.main_broadside_btn_reset);
        assertDialog(host, R.string.dialog_factory_reset_content);
        host.click(R.id.dialog_ok);
        // One second after confirming, the reset command 0x35 must have reached the band and
        // cleared its steps.
        host.advance(1000);

        assertTrue(commands(host.band).contains(0x35));
        assertEquals(0, host.band.totalSteps);
        host.advance(30000);
        assertBandIcon(false);

        // 断开后不再询问，只提示手环未连接
        host.click(R.id.main_broadside_btn_reset);
        // The previous dialog stays closed, which shows that no new confirmation dialog was
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(host.app.getString(R.string.myband_toast_ble_not_connect), ShadowToast.getTextOfLatestToast());
    }
}
