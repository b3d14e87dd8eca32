/*
 * The test uses a server started for it and a signed-in token. Two minute records at 10:00 Beijing
 * time are inserted into SportDB, and UploadUtil uploads them. The test waits until the day's
 * local query returns null, then fetches the day's detail from the server. The detail must hold
 * 1440 comma-separated minutes, with the records at minutes 600 and 601.
 */
package com.alteto.fd010.utils;

import static com.zensatix.net.Await.result;
import static com.zensatix.net.Await.signIn;
import static com.zensatix.net.Await.until;
import static org.junit.Assert.assertEquals;

import com.alteto.fd010.db.impl.SportDB;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.server.StandInServer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadUtilTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void minuteDetailUploadedThenFetched() throws Exception {
        String token = signIn("a");
        // dayStart is the Beijing midnight of the current day, in epoch seconds, and bounds the
        // local wait query.
        final int dayStart = NspParamsFactory.getBeijingDayStartTimeSec((int) (System.currentTimeMillis() / 1000));
        int time = dayStart + 10 * 3600; // 北京时间 10:00
        // The second argument is the per-minute value checked in the detail; the other two are not
        // asserted.
        SportData walk = new SportData(time, 50, 2000, 35f);
        walk.setSportType(1);
        SportData run = new SportData(time + 60, 80, 4000, 70f);
        run.setSportType(2);
        SportDB.getInstance().insertDataSet(Arrays.asList(walk, run));

        UploadUtil.uploadDetailSportDatas();
        // The day's query returning null is taken as the sign that the upload has finished.
        until(() -> SportDB.getInstance().queryDataSet(-1, dayStart, dayStart + SportDB.DAY_SECONDS, 0) == null);

        String date = DateTools.divideToYMD(time);
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.getSportDetail(token, date, date, reply::set);
        JSONObject day = new JSONArray(result(reply).getRetstring()).getJSONObject(0);
        assertEquals(date, day.getString("calendar"));
        String[] detail = day.getString("detail").split(",");
        // 1440 is the minutes in a day, and the index is minutes since dayStart: 10 × 60 = 600 for
        // walk, 601 for run at +60 s.
        assertEquals(1440, detail.length);
        assertEquals("50", detail[600]);
        // The type 2 record reads 0x1000 | 80 = 4176, while the type 1 record reads its plain 50.
        assertEquals(String.valueOf(0x1000 | 80), detail[601]);
    }
}
