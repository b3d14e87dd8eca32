/*
 * Checks that firing the delayed network-change alarm uploads today's stored sport records and
 * statistics to a StandInServer. The test inserts two records, fires the PendingIntent that
 * NetBroadcastReceiver scheduled through Robolectric's ShadowAlarmManager, and waits until the
 * local rows are gone and the statistics timestamp is set. It then asks the server for the rank
 * and compares it with the inserted records. A fresh server is started before each test and
 * stopped after it.
 */
package com.alteto.fd010.receiver;

import static com.zensatix.net.Await.result;
import static com.zensatix.net.Await.signIn;
import static com.zensatix.net.Await.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.utils.DateTools;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.server.StandInServer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

    /**
     * Created in startServer and stopped in stopServer, so each test talks to its own server.
     */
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
    public void delayedNetChangeUploadsDetailAndStatistics() throws Exception {
        // The sign-in token is later needed for getRank.
        String token = signIn("a");
        Calendar today = Calendar.getInstance();
        // Start of today in seconds. The records sit just after it and the statistics timestamp
        // must end up equal to it.
        final int dayStart = DateTools.getTimeSec(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        // Both times fall inside today. The second constructor arguments, 120 and 300, add up to
        // the 420 asserted as the rank record.
        SportData first = new SportData(dayStart + 60, 120, 5000, 80f);
        first.setSportType(1);
        SportData second = new SportData(dayStart + 120, 300, 15000, 240f);
        second.setSportType(2);
        SportDB.getInstance().insertDataSet(Arrays.asList(first, second));

        Context context = BandApplication.getAppContext();
        NetBroadcastReceiver.sendDelayNetChangedAlarm(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Sends the alarm's PendingIntent directly instead of advancing the clock. This relies on
        // sendDelayNetChangedAlarm having scheduled an alarm; otherwise the next alarm is null.
        alarms.getNextScheduledAlarm().operation.send();

        // Done only when both hold: no rows of any type (-1) remain in [dayStart, dayStart +
        // DAY_SECONDS), and the stored last-submit time equals dayStart.
        until(() -> SportDB.getInstance().queryDataSet(-1, dayStart, dayStart + SportDB.DAY_SECONDS, 0) == null
                && SharedPreferencesUtils.getSharedIntData(context, "submit_statistics_last_time") == dayStart);
        // Holds the list set by the callback so that result(rank) can read it once it arrives.
        AtomicReference<List<RankItemEntity>> rank = new AtomicReference<>();
        HttpManager.getRank(token, "1", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankItemEntities) {
                rank.set(rankItemEntities);
            }

            @Override
            public void onFail() {
                // A failed request becomes an assertion error instead of leaving the reference
                // empty.
                throw new AssertionError("getRank failed");
            }
        });
        // 120 + 300 = 420, the two inserted records summed into the first rank entry.
        assertEquals(420, result(rank).get(0).getRecord());
    }
}
