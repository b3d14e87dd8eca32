/*
 * Checks the search list of the factory Bluetooth screen with two bands at different signal
 * strengths. Each row is rebuilt from the name, address and signal views of the list item.
 * Searching a second time must keep the count at two, and tapping a row must connect only the band
 * in that row.
 */
package com.alteto.fd010.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.band.StandInBand;
import com.alteto.fd010.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39 工厂测试的手环搜索列表：信号强的在前，重新搜索不重复，点哪一行连哪一个 */
@RunWith(RobolectricTestRunner.class)
public class TestBleScanActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String row(int position) {
        // getChildAt counts laid-out children. It matches list positions here only because the
        // short list starts at its first item.
        View row = ((ListView) host.view(R.id.test_searchListView)).getChildAt(position);
        return ((TextView) row.findViewById(R.id.test_item_tv_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.test_item_tv_address)).getText() + " "
                + ((TextView) row.findViewById(R.id.test_item_tv_rssi)).getText();
    }

    @Test
    public void listsTheBandsStrongestFirstAndConnectsTheTappedOne() {
        // The other band advertises at -70. host.band also advertises and is expected in row 0 at
        // -50, so rows run from strongest to weakest.
        StandInBand far = BandHost.start("FD010", "C8:0F:10:00:00:02", -70);
        far.setBattery(70);
        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ble);
        host.click(R.id.test_btn_ble_connect);
        host.advance(8000);
        // This search follows the scan started by connect. The count of 2 that follows shows that
        // finding the same bands again adds no duplicate rows.
        host.click(R.id.test_btn_search);
        host.advance(8000);

        assertEquals(2, ((ListView) host.view(R.id.test_searchListView)).getCount());
        assertEquals("FD010 " + AppHost.BAND_MAC + " -50", row(0));
        assertEquals("FD010 C8:0F:10:00:00:02 -70", row(1));

        host.clickItem(R.id.test_searchListView, 1);
        host.advance(1000);
        host.waitFor(TestBleActivity.class);
        assertEquals(View.VISIBLE, host.view(R.id.test_btn_ble_disconnect).getVisibility());
        // Tapping row 1 connects the -70 band: its first packet starts with 0x3B, and host.band
        // receives nothing.
        assertEquals(0x3B, far.received.get(0)[0]);
        assertTrue(host.band.received.isEmpty());
    }
}
