/*
 * Runs the OTA loop screen against host.band with a firmware file written into the app folder
 * first. The screen repeats the upgrade the typed number of times and lists one timed row per run
 * plus a summary row. Most tests let time run in whole seconds with host.advance. Two tests use
 * stepUntil to run the main thread one message at a time, so that they can act inside the short
 * window in which a run has started but made no progress. The other tests cover closing the screen
 * early and a search that finds no band strong enough.
 */
package com.alteto.fd010.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.gallavik.basecomm.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** J40 OTA 循环测试：连续升级 N 次，每次重新搜索连接，列出每次和总的耗时 */
@RunWith(RobolectricTestRunner.class)
public class TestOtaActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> rows() {
        return host.rows(R.id.test_ble_listview);
    }

    /** 从工厂入口打开 OTA 循环，填次数后开始 */
    private void startLoop(String count) {
        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ota);
        // The count is typed as text; the first test shows that an empty box only raises a toast.
        host.type(R.id.test_edit_ota_num, count);
        host.click(R.id.test_ble_btn_ota);
    }

    /** 工厂把固件放在 App 目录的 ota/FD010.img */
    private static byte[] putImage() throws Exception {
        byte[] image = new byte[1000];
        // The fixed seed gives the same 1000 bytes on every run. The final byte-by-byte compare
        // shows that the whole file reached the band.
        new Random(40).nextBytes(image);
        File file = new File(FileUtils.getFolderPath() + "ota/FD010.img");
        // mkdirs creates the ota folder when it is missing; without it, Files.write would throw
        // NoSuchFileException.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        return image;
    }

    @Test
    public void runsTheGivenNumberOfUpgradesAndListsTheirTimes() throws Exception {
        byte[] image = putImage();

        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ota);
        host.click(R.id.test_ble_btn_ota);
        assertEquals("编辑框不能为空!", ShadowToast.getTextOfLatestToast());
        host.type(R.id.test_edit_ota_num, "2");
        host.click(R.id.test_ble_btn_ota);
        // Polls one second at a time for at most 30 s and stops early once the summary row
        // appears.
        for (int i = 0; i < 30 && !String.valueOf(rows()).contains("OTA完成"); i++) {
            host.advance(1000);
        }

        List<String> rows = rows();
        // Two runs give two timed rows plus one summary row.
        assertEquals(3, rows.size());
        for (int run = 1; run <= 2; run++) {
            String row = rows.get(run - 1);
            assertTrue(row, row.matches("第" + run + "次OTA，mac:" + AppHost.BAND_MAC + ", 耗时:[0-9.]+s"));
        }
        assertTrue(rows.get(2), rows.get(2).matches("OTA完成，共成功了2次,共耗时[0-9.]+s,平均耗时[0-9.]+s"));
        assertArrayEquals(image, host.band.image.toByteArray());
    }

    /** 主线程一个消息一个消息地运行（没有到时的消息时时钟走 1 毫秒），直到 done */
    private static void stepUntil(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100000 && !done.getAsBoolean(); i++) {
            if (main.isIdle()) {
                // When no message is due, the clock moves 1 ms so that the next delayed message
                // falls due. The 100000-step cap ends the loop if done never becomes true; the
                // assertions after it then fail.
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1);
            }
            main.runOneTask();
        }
    }

    @Test
    public void aRunWhoseLinkDropsBeforeAnyProgressIsAFailureEvenAfterASuccessfulRun() throws Exception {
        putImage();
        startLoop("2");
        for (int i = 0; i < 30 && !String.valueOf(rows()).contains("耗时"); i++) {
            host.advance(1000);
        }
        // 第 2 次升级已开始、还没有进度时连接断了
        stepUntil(() -> rows().size() == 2 && BleOtaManager.getInstance().isOtaRunning());
        // The link drops inside the window found by stepping. A whole second of host.advance could
        // carry the second run past its start before the drop.
        host.band.dropLink();
        host.advance(10000);

        List<String> rows = rows();
        assertEquals(3, rows.size());
        // The third row reports the disconnect with 0% done, and no summary row follows, even
        // though the first run succeeded.
        assertEquals(host.app.getString(R.string.firmware_update_toast_stop_ble_disconnected) + ",已完成:0%", rows.get(2));
    }

    @Test
    public void clearingTheListDuringARunKeepsTheScreenAndListsTheTime() throws Exception {
        putImage();
        startLoop("1");
        // The wait lasts until the run's own row exists and the upgrade is running, so the clear
        // removes a row in the middle of the run.
        stepUntil(() -> rows().size() == 1 && BleOtaManager.getInstance().isOtaRunning());
        host.click(R.id.test_btn_clear);
        for (int i = 0; i < 30 && !String.valueOf(rows()).contains("OTA完成"); i++) {
            host.advance(1000);
        }

        List<String> rows = rows();
        assertEquals(2, rows.size());
        // After the clear, the finished run's row holds only the time part, without the
        // "第1次OTA，mac:" prefix.
        assertTrue(rows.get(0), rows.get(0).matches(", 耗时:[0-9.]+s"));
        assertTrue(rows.get(1), rows.get(1).startsWith("OTA完成，共成功了1次"));
    }

    @Test
    public void closingTheScreenBeforeTheServiceIsBoundDoesNotCrash() {
        ActivityController<TestOtaActivity> screen = Robolectric.buildActivity(TestOtaActivity.class).create();
        // The screen is created and destroyed without being started. The test passes as long as
        // neither call throws.
        screen.destroy();
    }

    @Test
    public void noBandStrongEnoughEndsTheSearchWithoutSearchingAgain() {
        host.band.goOutOfRange();
        // At -80 the only band is too weak. After 30 s no scan callback is still registered and no
        // row is listed, so the search ended and did not start again.
        host.band.advertise(-80);
        startLoop("1");
        host.advance(30000);

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertTrue(rows().isEmpty());
    }
}
