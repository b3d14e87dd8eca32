/*
 * Checks the About screen after sign-up and binding. It checks the app version label, the
 * automatic newest-version toast, the firmware toast built from host.band's version bytes and the
 * MAC, and the manual version check. A second test checks the toast that the firmware row shows
 * when the band is not connected.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J26 关于：版本、固件版本、检查更新 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The have-guide flag is saved before WelcomeActivity is launched, so that screen starts
        // with the flag already true.
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aboutShowsTheAppAndFirmwareVersionsAndFindsNoNewerApp() {
        // Bytes 1 to 3 make up the "01.02.03" shown in the firmware toast.
        host.band.versions = new byte[]{0, 1, 2, 3, 4, 5, 6};
        host.signUpAndBind("13800000241", "secret1");
        openAbout();
        assertEquals("V1.0.0", ((TextView) host.view(R.id.about_version)).getText().toString());
        // Opening About runs a version check without any click, and that check reports the app as
        // newest.
        host.waitFor(() -> toastSays(R.string.about_check_version_toast_app_is_newest));

        host.click(R.id.about_firmware_rl);
        // The firmware toast's text is read from its view, so the wait lasts until the latest
        // toast carries a TextView.
        host.waitFor(() -> ShadowToast.getLatestToast().getView() instanceof TextView);
        assertEquals("固件版本：01.02.03\nMAC：" + AppHost.BAND_MAC,
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        host.click(R.id.about_check_version_tv);
        host.waitFor(() -> toastSays(R.string.about_check_version_toast_app_is_newest));
    }

    @Test
    public void theFirmwareRowSaysSoWhenTheBandIsNotConnected() {
        host.signUpAndBind("13800000242", "secret1");
        host.click(R.id.iv_settings);
        host.advance(1000);
        // This tap comes before About is opened, so the band is no longer connected when the
        // firmware row is tapped. The toast is read without advancing the clock.
        host.click(R.id.main_broadside_ble_connected);
        host.click(R.id.main_broadside_btn_about);
        host.click(R.id.about_firmware_rl);
        assertEquals(host.app.getString(R.string.myband_toast_ble_not_connect), ShadowToast.getTextOfLatestToast());
    }

    private void openAbout() {
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_btn_about);
    }

    private boolean toastSays(int text) {
        // Returns false while no toast exists, so waitFor can poll before the first toast appears.
        return ShadowToast.getLatestToast() != null && host.app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }
}
