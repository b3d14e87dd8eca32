/*
 * The tests cover where WelcomeActivity sends the user on launch and the launch ad. A first launch
 * shows the guide, whose button appears only on its last page and opens login. Later launches with
 * a stored session go straight to MainActivity. An ad image from the server is downloaded after
 * sign-in. It shows when the app returns from the background and at the next launch, and tapping
 * it opens the ad's link.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alteto.fd010.ProApplication;
import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 启动与引导，J2 开屏广告 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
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
    public void firstLaunchShowsTheGuideAndItsButtonOpensLogin() {
        host.launch(WelcomeActivity.class);
        assertTrue(host.current() instanceof GuideActivity);
        // The loop runs three times: on each of the first three pages the button is not visible,
        // and each swipe moves on, so the click lands on the fourth page.
        for (int page = 1; page < 4; page++) {
            assertNotEquals(View.VISIBLE, host.view(R.id.guide_btn_experience).getVisibility());
            host.swipeLeft(R.id.guide_viewpager);
        }
        host.click(R.id.guide_btn_experience);
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void theApplicationInstanceIsTheOneTheSystemStarted() {
        host.launch(WelcomeActivity.class);
        // assertSame checks it is the very instance the test host holds, not just an equal one.
        assertSame(host.app, ProApplication.getIntance());
        assertEquals(host.app.getPackageName(), ProApplication.getIntance().getPackageName());
    }

    @Test
    public void laterLaunchesOpenLoginWithoutASessionAndMainWithOne() {
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
        MainActivity main = host.signUpAndBind("13800000001", "secret1");

        // Finishing main leaves the signed-in session stored, so the new launch skips login.
        main.finish();
        host.settle();
        host.launch(WelcomeActivity.class);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void theDownloadedAdShowsAfterTheBackgroundAndAtTheNextLaunch() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 60 PNG lets the width check and the height check each be told apart; the date
        // range covers the test's run.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        host.server.putAd("2000-01-01", "2099-12-31", "ads.example/spring", png.toByteArray());
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
        MainActivity main = host.signUpAndBind("13800000002", "secret1");
        // A stored ad image path means the download has finished.
        host.waitFor(() -> XUserManage.getAdImagePath(BandApplication.getAppContext()) != null);

        // Back on main with a null event sends the app away; bringToFront then shows Welcome with
        // the ad.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        host.settle();
        host.bringToFront();
        assertEquals(40, adShown().getWidth());
        // After 3000 ms the ad screen gives way to MainActivity.
        host.advance(3000);
        assertTrue(host.current() instanceof MainActivity);

        main.finish();
        host.settle();
        host.launch(WelcomeActivity.class);
        assertEquals(60, adShown().getHeight());
        host.click(R.id.welcome_imv);
        // The stored link gains an https scheme when the ad is tapped.
        assertEquals(Uri.parse("https://ads.example/spring"), host.outside.get(host.outside.size() - 1).getData());
        host.bringToFront();
        assertTrue(host.current() instanceof MainActivity);
    }

    private Bitmap adShown() {
        // Asserting the screen first makes a wrong screen fail plainly instead of with a cast
        // error.
        assertTrue(host.current() instanceof WelcomeActivity);
        return ((BitmapDrawable) ((ImageView) host.view(R.id.welcome_imv)).getDrawable()).getBitmap();
    }
}
