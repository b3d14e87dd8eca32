package com.alteto.fd010.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** J40 OTA 循环测试：连续升级 N 次，每次重新搜索连接，列出每次和总的耗时 */
@RunWith(RobolectricTestRunner.class)
public class TestOtaActivityTest {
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

    @Test
    public void runsTheGivenNumberOfUpgradesAndListsTheirTimes() throws Exception {
        // 工厂把固件放在 App 目录的 ota/FD010.img
        byte[] image = new byte[1000];
        new Random(40).nextBytes(image);
        File file = new File(FileUtils.getFolderPath() + "ota/FD010.img");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);

        host.launch(TestEntryActivity.class);
        host.click(R.id.btn_test_entry_ota);
        host.click(R.id.test_ble_btn_ota);
        assertEquals("编辑框不能为空!", ShadowToast.getTextOfLatestToast());
        host.type(R.id.test_edit_ota_num, "2");
        host.click(R.id.test_ble_btn_ota);
        for (int i = 0; i < 30 && !String.valueOf(rows()).contains("OTA完成"); i++) {
            host.advance(1000);
        }

        List<String> rows = rows();
        assertEquals(3, rows.size());
        for (int run = 1; run <= 2; run++) {
            String row = rows.get(run - 1);
            assertTrue(row, row.matches("第" + run + "次OTA，mac:" + AppHost.BAND_MAC + ", 耗时:[0-9.]+s"));
        }
        assertTrue(rows.get(2), rows.get(2).matches("OTA完成，共成功了2次,共耗时[0-9.]+s,平均耗时[0-9.]+s"));
        assertArrayEquals(image, host.band.image.toByteArray());
    }
}
