/*
 * Runs the factory Bluetooth debug screen end to end under Robolectric. setUp opens the test entry
 * screen and taps its Bluetooth button. The test then connects to host.band through the search
 * list and checks each console button two ways: by the rows it adds to the list, and by what
 * host.band received or now holds. press waits 500 ms after each tap so that the band's reply
 * reaches the list before the list is read.
 */
package com.alteto.fd010.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J37 工厂测试入口的蓝牙调试页：连接、发十六进制命令、同步、版本、恢复出厂、发资料、断开 */
@RunWith(RobolectricTestRunner.class)
public class TestBleActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ble);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> rows() {
        return host.rows(R.id.test_ble_listview);
    }

    private void press(int id) {
        host.click(id);
        host.advance(500);
    }

    @Test
    public void theConsoleDrivesTheBandAndListsWhatGoesBothWays() {
        // The expected version row shows bytes 1 to 3 as the software version and bytes 4 to 6 as
        // the hardware version, each as two digits; byte 0 does not appear in it.
        host.band.versions = new byte[]{0, 1, 2, 3, 4, 5, 6};
        // Seconds are cut to a whole minute (125 s becomes 120 s) and then moved ten minutes back,
        // so the record lies in the past when the sync button reads it.
        host.band.addRecord((int) (System.currentTimeMillis() / 1000 / 60 * 60) - 600, false, 120);
        host.click(R.id.test_btn_ble_connect);
        host.advance(8000);
        host.clickItem(R.id.test_searchListView, 0);
        host.advance(1000);
        host.waitFor(TestBleActivity.class);
        assertEquals(View.VISIBLE, host.view(R.id.test_btn_ble_disconnect).getVisibility());

        host.type(R.id.test_edit_send, "34");
        press(R.id.test_btn_send);
        assertTrue(rows().contains("Send:34"));
        assertTrue(rows().contains("Received:443400000078"));
        host.type(R.id.test_edit_send, "345");
        press(R.id.test_btn_send);
        // "345" has an odd number of hex digits, so the rule message becomes the last row instead
        // of a Send row.
        assertEquals("编辑框字符串不符合规则，请重新输入！", rows().get(rows().size() - 1));

        press(R.id.test_ble_btn_sport_data_sync);
        assertTrue(rows().toString(), rows().stream().anyMatch(row -> row.contains("有氧运动, 120步")));
        press(R.id.test_ble_btn_version_power_request);
        assertTrue(rows().contains("蓝牙软件版本：01.02.03,  硬件版本:04.05.06"));

        press(R.id.test_ble_btn_user_info_send);
        byte[] profile = host.band.received.get(host.band.received.size() - 1);
        assertEquals(0x31, profile[0]);
        // Java bytes are signed, so the mask is needed to compare a value above 127.
        assertEquals(171, profile[6] & 0xff);
        assertEquals(54, profile[7]);

        press(R.id.test_ble_btn_user_factory_reset);
        // Factory reset is checked on the band itself: its step total is back to 0.
        assertEquals(0, host.band.totalSteps);

        press(R.id.test_btn_ble_disconnect);
        assertEquals(View.VISIBLE, host.view(R.id.test_btn_ble_connect).getVisibility());
    }
}
