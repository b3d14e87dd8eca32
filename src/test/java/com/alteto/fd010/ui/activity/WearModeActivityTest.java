/*
 * The test signs up and opens wear mode from mine, where a new account has collar checked. Tapping
 * sleeve must swap the illustration and save "袖口" under the "wear_mode" preference. Mine must then
 * show that text, and reopening the screen must show sleeve checked.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.RadioButton;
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
import org.robolectric.Shadows;

/** J24 佩戴方式 */
@RunWith(RobolectricTestRunner.class)
public class WearModeActivityTest {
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

    @Test
    public void theChosenWearModeIsSavedAndShownInMine() {
        host.signUpAndBind("13800000221", "secret1");
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_mine_entry);
        host.click(R.id.mine_list_rl_btn_wear_mode);
        assertTrue(((RadioButton) host.view(R.id.wear_mode_collar)).isChecked());

        host.click(R.id.wear_mode_sleeve);
        // The Robolectric shadow reports which drawable resource the ImageView's drawable was
        // loaded from.
        assertEquals(R.drawable.i_picture_sleeve, Shadows.shadowOf(((ImageView) host.view(R.id.wear_mode_illustration))
                .getDrawable()).getCreatedFromResId());
        // The choice is saved as soon as it is tapped, before the screen is left.
        assertEquals("袖口", SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), "wear_mode"));
        host.click(R.id.topbar_btn_back);
        assertEquals("袖口", ((TextView) host.view(R.id.mine_list_item_tv_wear_mode)).getText().toString());

        host.click(R.id.mine_list_rl_btn_wear_mode);
        // Reopening reads the saved choice back rather than falling back to collar.
        assertTrue(((RadioButton) host.view(R.id.wear_mode_sleeve)).isChecked());
    }
}
