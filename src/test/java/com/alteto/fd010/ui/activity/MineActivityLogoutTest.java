/*
 * Robolectric test that logs a signed-up, band-bound user out from the profile screen. It reads
 * the band service's connection state through the binder from onBind and keeps the user id. It
 * then opens the profile screen from the side drawer and taps logout. It expects the login screen
 * on top and the earlier MainActivity destroyed. After ten seconds of clock time, it expects the
 * band not connected, an empty token and a different user id.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.service.BandService;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.zensatix.healthdata.entity.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7 退出登录 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityLogoutTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void logoutDisconnectsTheBandClearsTheSessionAndOpensLogin() {
        host.launch(WelcomeActivity.class);
        MainActivity main = host.signUpAndBind("13800000007", "secret7");
        // onBind(null) on the running service yields the binder whose state is read again after
        // logout.
        BandService.BandServiceBinder binder = (BandService.BandServiceBinder) host.bandService.get().onBind(null);
        assertEquals(ConnectionState.STATE_CONNECTED, binder.getConnectionState());
        Context context = BandApplication.getAppContext();
        String userId = XUserManage.getUserId(context);

        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_mine_entry);
        host.waitFor(MineActivity.class);
        host.click(R.id.mine_list_logout_btn);

        assertTrue(host.current() instanceof LoginActivity);
        assertTrue(main.isDestroyed());
        // The disconnect is checked only after ten seconds of clock time, not at the moment the
        // login screen appears.
        host.advance(10000);
        assertTrue(binder.getConnectionState() != ConnectionState.STATE_CONNECTED);
        assertTrue(TextUtils.isEmpty(XUserManage.getToken(context)));
        // Any user id other than the one saved before logout passes.
        assertNotEquals(userId, XUserManage.getUserId(context));
    }
}
