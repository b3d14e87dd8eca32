/*
 * Runs the factory test screen against two advertising bands and checks that the MAC filter leaves
 * one of them to connect to. After connecting, each factory button is checked by the rows that its
 * own press adds. The test also checks what host.band holds and what the app database holds, for
 * steps, history, clearing and factory recovery. Data is put on the band and in the database
 * before the screen is launched.
 */
package com.alteto.fd010.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alteto.fd010.R;
import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.host.AppHost;
import com.zensatix.healthdata.entity.SportData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** J38 工厂测试页：按 MAC 过滤连接，工厂模式进出、指示灯、总步数读取和清除、历史数据、恢复出厂 */
@RunWith(RobolectricTestRunner.class)
public class TestBleFactoryActivityTest {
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

    /** 按下按钮，返回手环答复后列表里新加的行 */
    private List<String> press(int id) {
        // The row count is taken before the tap and the list is sliced after the wait, so only
        // rows added by this press are returned and an earlier row with the same text can't
        // satisfy an assertion.
        int before = rows().size();
        host.click(id);
        host.advance(500);
        return rows().subList(before, rows().size());
    }

    @Test
    public void theFactoryTestFiltersByMacAndDrivesTheBand() {
        // A second band advertises at -40. The filter must leave exactly one row, and the later
        // readings of host.band's records depend on that row being host.band.
        BandHost.start("FD010", "C8:0F:10:00:00:02", -40).setBattery(70);
        int now = (int) (System.currentTimeMillis() / 1000 / 60 * 60);
        host.band.addRecord(now - 600, true, 200);
        // The row is stored in the app database before launch, so the null query at the end shows
        // that factory recovery removed rows the band never sent.
        SportData stored = new SportData(now - 1200, 90, 3000, 60f);
        stored.setSportType(1);
        SportDB.getInstance().insertDataSet(Collections.singletonList(stored));

        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ble_factory);
        host.type(R.id.test_edit_filter_mac, "a1:b2:c3");
        host.click(R.id.test_btn_ble_connect);
        host.advance(8000);
        assertEquals(1, ((ListView) host.view(R.id.test_searchListView)).getCount());
        host.clickItem(R.id.test_searchListView, 0);
        host.advance(1000);
        host.waitFor(TestBleFactoryActivity.class);

        assertEquals("成功进入工厂测试模式!!", last(press(R.id.test_ble_btn_factory_mode_enter)));
        assertEquals("已点亮蓝灯", last(press(R.id.test_ble_btn_led_blue_on)));
        assertEquals("已熄灭蓝灯", last(press(R.id.test_ble_btn_led_blue_off)));
        assertEquals("已点亮黄灯", last(press(R.id.test_ble_btn_led_yellow_on)));
        assertEquals("已熄灭黄灯", last(press(R.id.test_ble_btn_led_yellow_off)));
        assertEquals("成功退出工厂测试模式!!", last(press(R.id.test_ble_btn_factory_mode_exit)));
        // 200 is the one record added to host.band, so the total comes from the band and not from
        // the stored row.
        assertTrue(press(R.id.test_ble_btn_get_total_steps).contains("总步数：200"));
        List<String> history = press(R.id.test_ble_btn_get_history);
        assertTrue(history.toString(), history.stream().anyMatch(row -> row.contains("无氧运动, 200步")));

        press(R.id.test_ble_btn_total_steps_clear);
        // Clearing total steps on the band also empties its record list.
        assertTrue(host.band.records.isEmpty());
        assertEquals("恢复出厂成功!!!", last(press(R.id.test_ble_btn_factory_recovery)));
        // The query runs up to now and covers the row stored at now minus 1200 s, so null means
        // recovery emptied the table.
        assertNull(SportDB.getInstance().queryDataSet(-1, 0, now, -1));
    }

    private static String last(List<String> rows) {
        // If a press adds no row, this throws IndexOutOfBoundsException and the test fails here
        // rather than at the text comparison.
        return rows.get(rows.size() - 1);
    }
}
