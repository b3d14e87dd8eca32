/*
 * Checks the firmware upgrade screen, which is opened from the OTA button of the factory Bluetooth
 * debug screen after connecting host.band. The server is given a newer version with a note, and
 * the test checks how that note is laid out. Tapping upgrade must download the file, report the
 * download, and leave the band holding exactly those bytes. The finish dialog's OK then returns to
 * the debug screen.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.test.TestBleActivity;
import com.alteto.fd010.test.TestEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** J15 固件升级页（工厂测试蓝牙调试页的 OTA 按钮打开）：查到新固件，点升级后下载并升级手环 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theUpgradeButtonDownloadsTheNewFirmwareAndSendsItToTheBand() throws Exception {
        byte[] image = new byte[1000];
        new Random(37).nextBytes(image);
        // The note's JSON fields become the lines shown below: versionname with a V prefix, size,
        // and debug listed under 修复.
        host.server.putVersion("3", "V1.0.1", "fd010_bt_V1.0.1.img", image,
                "{\"versionname\":\"1.0.1\",\"size\":\"1KB\",\"debug\":\"断连\"}");
        // In the byte layout seen in the other tests, this reports firmware 01.00.00, which is
        // lower than the server's 1.0.1.
        host.band.versions = new byte[]{0, 1, 0, 0, 1, 0, 0};
        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ble);
        host.click(R.id.test_btn_ble_connect);
        host.advance(8000);
        host.clickItem(R.id.test_searchListView, 0);
        host.advance(1000);
        host.waitFor(TestBleActivity.class);

        host.click(R.id.test_ble_btn_ota_1);
        TextView note = host.waitFor(FirmwareUpgradeActivity.class).findViewById(R.id.fireware_update_new_version_msg);
        host.waitFor(() -> note.getText().length() > 0);
        assertEquals("[新版本号] V1.0.1\n[固件大小] 1KB\n[更新要点]\n    修复:\n        断连\n", note.getText().toString());

        host.click(R.id.fireware_update_upgrade);
        String finished = host.app.getString(R.string.firmware_update_dialog_upgrade_finished);
        // The finish dialog is detected through its text in host.describe().
        host.waitFor(() -> host.describe().contains(finished));
        assertEquals(host.app.getString(R.string.firmware_update_toast_download_success), ShadowToast.getTextOfLatestToast());
        // The band must hold exactly the downloaded image, byte for byte.
        assertArrayEquals(image, host.band.image.toByteArray());

        host.click(R.id.firmware_update_dialog_ok);
        // OK in the finish dialog leaves the upgrade screen and returns to the debug screen.
        assertTrue(host.current() instanceof TestBleActivity);
    }
}
