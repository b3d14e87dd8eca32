/*
 * The band reports set version bytes, and the server may hold a newer firmware with notes.
 * Dropping the link and reconnecting leads to an upgrade query and a download. A dialog with the
 * note title appears once the download is done. Accepting sends the image to the band and shows
 * 100% on finishing. When the server has no image, no dialog shows, no image bytes reach the band,
 * and the band receives more one-byte 0x3B commands.
 */
package com.alteto.fd010.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.ui.activity.WelcomeActivity;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Random;

/** J15 连上手环时 FirmwareUpdateUtil 向服务器问新固件、用系统的下载管理器下载，用户同意后升级手环 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateUtilTest {
    /**
     * The JSON notes the server returns with the version: version name, size and update text.
     */
    private static final String NOTE = "{\"versionname\":\"1.0.1\",\"size\":\"1KB\",\"update\":\"计步更准\"}";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // Set before sign-in so the band answers version requests with these bytes.
        host.band.versions = new byte[]{0, 1, 0, 0, 1, 0, 0};
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        // 手机连着 WiFi（2G 网络下不下载固件；Robolectric 默认的网络是 2G 的 EDGE）
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** 手环走远又回来：重连后的版本答复引出升级查询，下载完成后问用户 */
    private void reconnectUntilTheNewFirmwareIsOffered(String phone) {
        host.launch(WelcomeActivity.class);
        host.signUpAndBind(phone, "secret1");
        // Dropping the link and moving 1000 ms on leads to a reconnect, whose version reply starts
        // the update query.
        host.band.dropLink();
        host.advance(1000);
        host.waitFor(() -> host.describe().contains(host.app.getString(R.string.firmware_update_note_title)));
    }

    @Test
    public void aNewerFirmwareIsDownloadedOnConnectAndSentToTheBand() throws Exception {
        byte[] image = new byte[1000];
        // A seeded Random makes the 1000-byte image the same on every run.
        new Random(15).nextBytes(image);
        host.server.putVersion("3", "V1.0.1", "fd010_bt_V1.0.1.img", image, NOTE);
        reconnectUntilTheNewFirmwareIsOffered("13800001501");

        // Accepting the dialog starts sending the downloaded image to the band.
        host.click(R.id.dialog_ok);
        String finished = host.app.getString(R.string.firmware_update_dialog_upgrade_finished);
        host.waitFor(() -> host.describe().contains(finished));

        // The band must have received the image byte for byte.
        assertArrayEquals(image, host.band.image.toByteArray());
        assertEquals("100%", ((TextView) host.view(R.id.firmware_update_dialog_progress_tv)).getText().toString());
    }

    private int noOtaCommands() {
        int count = 0;
        for (byte[] command : host.band.received) {
            // Only one-byte commands equal to 0x3B count; longer ones starting with 0x3B do not.
            count += command.length == 1 && command[0] == 0x3B ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aFirmwareThatFailsToDownloadIsNotOfferedAndTheBandIsToldThereIsNoUpgrade() throws Exception {
        // A null image makes the firmware download fail.
        host.server.putVersion("3", "V1.0.1", "fd010_bt_V1.0.1.img", null, NOTE);
        host.launch(WelcomeActivity.class);
        host.signUpAndBind("13800001502", "secret1");
        // Counted after sign-in so that commands sent before the reconnect are left out.
        int before = noOtaCommands();
        host.band.dropLink();
        host.advance(1000);
        host.waitFor(() -> noOtaCommands() > before);
        // A further 1000 ms gives a late dialog time to show before the check that none did.
        host.advance(1000);

        assertFalse(host.describe().contains(host.app.getString(R.string.firmware_update_note_title)));
        assertEquals(0, host.band.image.size());
    }
}
