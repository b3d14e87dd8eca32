/*
 * Presses the database test screen's buttons in order for one user id and checks the last list row
 * after each query. Each update or insert is followed by queries that first show "not found" and
 * then show a result, so the test also shows that the stores are separate. Upload marks are
 * checked through the not-uploaded query.
 */
package com.alteto.fd010.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41 数据库测试页：按用户存取资料、有氧和无氧目标，插入、查询、上传运动明细，统计和时间范围 */
@RunWith(RobolectricTestRunner.class)
public class TestDBActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** 按下按钮，返回列表的最后一行 */
    private String press(int id) {
        // The last item is read right after the click, with no clock advance, so each query must
        // add its row synchronously. String.valueOf turns a null item into "null" rather than
        // throwing.
        host.click(id);
        ListAdapter adapter = ((ListView) host.view(R.id.test_db_listview)).getAdapter();
        return String.valueOf(adapter.getItem(adapter.getCount() - 1));
    }

    @Test
    public void theButtonsStoreAndQueryTheUsersData() {
        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_db);
        host.type(R.id.test_db_edit_userId, "factory41");
        // Every later store and query runs under this user id, which has no data yet.
        host.click(R.id.test_db_btn_userId_set);

        assertEquals("未查询到用户信息! userId:factory41", press(R.id.test_db_btn_userInfo_query));
        host.click(R.id.test_db_btn_userInfo_update);
        assertTrue(press(R.id.test_db_btn_userInfo_query).startsWith("查询到用户信息："));

        assertEquals("未查询到无氧运动目标!", press(R.id.test_db_btn_goal_sport_fast_query));
        host.click(R.id.test_db_btn_goal_sport_slow_update);
        assertTrue(press(R.id.test_db_btn_goal_sport_slow_query).startsWith("查到有氧运动目标："));
        // Storing the slow (有氧) goal does not create a fast (无氧) goal, so the fast query still
        // finds nothing.
        assertEquals("未查询到无氧运动目标!", press(R.id.test_db_btn_goal_sport_fast_query));
        host.click(R.id.test_db_btn_goal_sport_fast_update);
        assertTrue(press(R.id.test_db_btn_goal_sport_fast_query).startsWith("查到有无氧运动目标："));

        assertEquals("未查询到有氧运动数据!", press(R.id.test_db_btn_sport_detail_slow_query));
        host.click(R.id.test_db_btn_sport_detail_insert);
        assertTrue(press(R.id.test_db_btn_sport_detail_slow_query).startsWith("查询到所有有氧运动数据:"));
        // A single insert gives rows for both slow and fast queries, and for the statistics and
        // time-range queries after them.
        assertTrue(press(R.id.test_db_btn_sport_detail_fast_query).startsWith("查询到所有无氧运动数据:"));
        assertTrue(press(R.id.test_db_btn_sport_statistics_query).startsWith("查询到统计数据："));
        assertTrue(press(R.id.test_db_btn_sport_min_max_tim_query).startsWith("最大时间戳:"));

        host.click(R.id.test_db_btn_sport_detail_upload_slow);
        // With only the slow rows uploaded, rows are still listed as not uploaded. After the fast
        // upload, the query answers with the not-found text.
        assertTrue(press(R.id.test_db_btn_sport_detail_query_not_upload).startsWith("查询到所有未上传运动数据:"));
        host.click(R.id.test_db_btn_sport_detail_upload_fast);
        assertEquals("未查询到有氧运动数据!", press(R.id.test_db_btn_sport_detail_query_not_upload));
    }
}
