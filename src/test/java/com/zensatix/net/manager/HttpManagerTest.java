/*
 * Runs HttpManager's asynchronous calls under Robolectric against a StandInServer that is started
 * before each test and stopped after it, so every test begins with a server of its own. Each call
 * gets a listener that stores its reply in an AtomicReference. The test then takes that reply with
 * Await.result and checks its codes and JSON fields, and signIn supplies the token most calls
 * need. The tests cover sign-up and log-in, profile and goal round trips, the day ranking and
 * likes, nickname search, avatar upload and download, the version check, and a call with no server
 * to answer. A few helpers the requests rely on are also checked.
 */
package com.zensatix.net.manager;

import static com.zensatix.net.Await.result;
import static com.zensatix.net.Await.signIn;
import static com.zensatix.net.Await.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MySettingInfo;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.entity.MyVersionJson;
import com.zensatix.net.entity.MyVersionNote;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.net.HttpClientHelp;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.server.StandInServer;
import com.zensatix.net.util.AESUtils;
import com.zensatix.net.util.DateConvertUtils;
import com.zensatix.net.util.SdkUtils;
import com.zensatix.net.util.VersionUpgrateHelp;

import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * A new server is started for each test, and tests call putVersion and stop on it directly.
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
    public void registerThenLogIn() throws Exception {
        AtomicReference<TokenRespone> reply = new AtomicReference<>();
        HttpManager.regiest("13800000001", "secret", reply::set);
        // TokenRespone's retcode is compared as an int here, while BaseHttpRespone's is compared
        // as the String "10000" in the later tests.
        assertEquals(10000, result(reply).getRetcode());

        // The reference is cleared before each new call so the previous reply is not read as this
        // one's.
        reply.set(null);
        HttpManager.login("13800000001", "secret", reply::set);
        TokenRespone login = result(reply);
        assertEquals(10000, login.getRetcode());
        // Once decrypted with AESUtils, the token is JSON whose userid is the registered phone
        // number.
        assertEquals("13800000001",
                new JSONObject(AESUtils.TOKEN_RET_AESCBCNoPaddingDecrypt(login.getToken())).getString("userid"));

        reply.set(null);
        // A wrong password gives 10031 and a number that was never registered gives 10030, in
        // place of the 10000 of a good call.
        HttpManager.login("13800000001", "wrong", reply::set);
        assertEquals(10031, result(reply).getRetcode());

        reply.set(null);
        HttpManager.login("13800000002", "secret", reply::set);
        assertEquals(10030, result(reply).getRetcode());
    }

    @Test
    public void goalAndProfileSubmittedThenFetched() throws Exception {
        String token = signIn("a");
        // 175 does not fit a signed byte, so (byte) 175 is held as -81, and the read-back masks it
        // with 0xFF to get 175 again; 70 fits, so it needs no mask.
        MyUserInfo info = new MyUserInfo(new IUserInfo.Birth(1990, 6), (byte) 175, (byte) 70);
        info.setUserName("小明");
        info.setGender((byte) 1);
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.submitUserInfo(token, info, reply::set);
        assertEquals("10000", result(reply).getRetcode());
        reply.set(null);
        // Traced through the asserts below, the arguments are calorie 300, distance 5000, steps
        // 8000 and total time 45, in that order.
        HttpManager.submitUserTarget(token, new MyTargetInfo(300, 5000, 8000, 45), reply::set);
        assertEquals("10000", result(reply).getRetcode());

        reply.set(null);
        HttpManager.getUserInfo(token, reply::set);
        // The retstring is a JSON array whose first object is this user, and MyUserInfo.readValue
        // parses that object's personalSetting string back into a profile.
        JSONObject user = new JSONArray(result(reply).getRetstring()).getJSONObject(0);
        MyUserInfo read = MyUserInfo.readValue(user.getString("personalSetting"));
        assertEquals(175, read.getHeight() & 0xFF);
        assertEquals(70, read.getWeight());
        assertEquals(1990, read.getBirth().getYear());
        assertEquals(6, read.getBirth().getMonth());
        assertEquals(1, read.getGender());
        assertEquals("小明", user.getString("username"));
        assertEquals(1, user.getInt("gender"));
        // With no avatar uploaded, url holds the text NULL, not a JSON null.
        assertEquals("NULL", user.getString("url"));

        reply.set(null);
        HttpManager.getUserTarget(token, reply::set);
        MyTargetInfo goal = MyTargetInfo.readValue(
                new JSONArray(result(reply).getRetstring()).getJSONObject(0).getString("goalsetting"));
        assertEquals(8000, goal.getGoalSteps());
        assertEquals(5000, goal.getGoalDistance());
        assertEquals(300, goal.getGoalCalorie());
        assertEquals(45, goal.getGoalTotalTime());
    }

    @Test
    public void dayRankPutsOwnEntryFirstThenOthersBySteps() throws Exception {
        // Seconds since the epoch, passed as each record's datetime.
        int now = (int) (System.currentTimeMillis() / 1000);
        String tokenB = signIn("b");
        submitStatistics(tokenB, 9000, now);
        String tokenC = signIn("c");
        submitStatistics(tokenC, 12000, now);
        // a signs in last, after b and c, so the order of sign-in does not decide where its entry
        // appears.
        String tokenA = signIn("a");
        submitStatistics(tokenA, 3000, now);

        // Traced: c with 12000, b with 9000 and a with 3000 rank 1, 2 and 3. a's entry comes first
        // because the rank is asked for with a's token, and the others follow by rank.
        List<RankItemEntity> rank = getRank(tokenA, "1");
        assertEquals(3, rank.size());
        assertEquals("a", rank.get(0).getUserid());
        assertEquals(3, rank.get(0).getRank());
        assertEquals(3000, rank.get(0).getRecord());
        assertEquals("c", rank.get(1).getUserid());
        assertEquals(1, rank.get(1).getRank());
        assertEquals("b", rank.get(2).getUserid());
        assertEquals(2, rank.get(2).getRank());
        assertEquals(1, rank.get(1).getReacheds());
    }

    @Test
    public void likeShowsInTheDayRank() throws Exception {
        submitStatistics(signIn("b"), 9000, (int) (System.currentTimeMillis() / 1000));
        String token = signIn("a");
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.submitLikeButton(token, "1", "b", reply::set);
        assertEquals("10000", result(reply).getRetcode());

        // Only b submits statistics, yet a still takes index 0 of its own rank, so b is at index
        // 1.
        RankItemEntity b = getRank(token, "1").get(1);
        assertEquals("b", b.getUserid());
        // A flag of true and a count of 1 go with the single like that a just gave.
        assertTrue(b.isFlag());
        assertEquals(1, b.getCount());
    }

    @Test
    public void searchFindsUsersByNickname() throws Exception {
        MyUserInfo info = new MyUserInfo(new IUserInfo.Birth(1992, 3), (byte) 160, (byte) 50);
        info.setUserName("小红帽");
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.submitUserInfo(signIn("b"), info, reply::set);
        // The submit's reply is taken only so that the search runs after it, and its code is not
        // checked.
        result(reply);

        String token = signIn("a");
        reply.set(null);
        // 红 is one character inside b's nickname 小红帽, so a search for part of a nickname finds b.
        HttpManager.searchFriend(token, "红", reply::set);
        JSONArray found = new JSONArray(result(reply).getRetstring());
        assertEquals(1, found.length());
        assertEquals("b", found.getJSONObject(0).getString("userid"));

        reply.set(null);
        HttpManager.searchFriend(token, "绿", reply::set);
        // When nothing matches, the retstring is null, not an empty JSON array.
        assertNull(result(reply).getRetstring());
    }

    @Test
    public void avatarUploadedThenDownloaded() throws Exception {
        String token = signIn("a");
        AtomicReference<String> uploaded = new AtomicReference<>();
        // The path is relative, so the test must run with the module folder as its working
        // directory. The upload's reply arrives as a raw String, which BaseHttpRespone.reValue
        // parses.
        HttpManager.upLoadImageByNsp(token, new File("src/main/res/drawable/hodo.png").getPath(), "data", uploaded::set);
        String url = new JSONObject(BaseHttpRespone.reValue(result(uploaded)).getRetstring()).getString("url");

        AtomicReference<Bitmap> avatar = new AtomicReference<>();
        // The returned url is only a path, so a host is put in front of it before downloading.
        HttpManager.dowloadLoadImageByUrl("https://band.example:8202" + url, avatar::set);
        assertTrue(result(avatar).getWidth() > 0);
    }

    @Test
    public void versionCheckAnswersNewerOrNewest() throws Exception {
        // The server now offers V1.2.0 with a three-byte file and a JSON note, and the test reads
        // back that note's newadd field.
        server.putVersion("1", "V1.2.0", "fd010_V1.2.0.apk", new byte[] { 1, 2, 3 },
                "{\"versionname\":\"1.2.0\",\"size\":\"3B\",\"newadd\":\"排行榜\"}");
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        // The app reports V1.0.0, which is older than V1.2.0, so the reply names V1.2.0 and its
        // file under the server's update path.
        HttpManager.getVersion("{}", NspParamsFactory.versionType.ANDROID_APP_VERSION, "C0:00:00:00:00:01",
                "{\"android\":\"V1.0.0\",\"ios\":\"\",\"ble\":\"\",\"st\":\"\"}", reply::set);
        MyVersionJson version = VersionUpgrateHelp.getFileUrlFromTheResponse(result(reply));
        assertEquals("V1.2.0", version.getVersion());
        assertEquals("/PIO/update/files/fd010_V1.2.0.apk", version.getUrl());
        MyVersionNote note = VersionUpgrateHelp.getNoteFromVersionJson(version);
        assertEquals("排行榜", note.getNewadd());

        reply.set(null);
        // Reporting V1.3.0, newer than any version on offer, gives 10041 and no retstring.
        HttpManager.getVersion("{}", NspParamsFactory.versionType.ANDROID_APP_VERSION, "C0:00:00:00:00:01",
                "{\"android\":\"V1.3.0\",\"ios\":\"\",\"ble\":\"\",\"st\":\"\"}", reply::set);
        assertEquals("10041", result(reply).getRetcode());
        assertNull(reply.get().getRetstring());
    }

    @Test
    public void callWithNoServerReachesItsListener() {
        // The address is read before stop and set again after it, so the client aims at the
        // stopped server's address and the call has to fail.
        String address = System.getProperty(HttpClientHelp.SERVER_PROPERTY);
        server.stop();
        System.setProperty(HttpClientHelp.SERVER_PROPERTY, address);
        AtomicBoolean called = new AtomicBoolean();
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        // The failed call still reaches the listener, with a reply whose retcode is null; until
        // waits on the flag that the listener sets.
        HttpManager.getUserInfo("token", respone -> {
            reply.set(respone);
            called.set(true);
        });
        until(called::get);
        assertNull(reply.get().getRetcode());
    }

    @Test
    public void bindDeviceSendsTheBandsAddress() throws Exception {
        // The band's MAC, stored under SharedPreferencesUtils.MAC, is what the bind parameters
        // send as devmac.
        SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC,
                "C0:11:22:33:44:55");
        assertEquals("C0:11:22:33:44:55",
                new JSONObject(NspParamsFactory.createBindDeviceParamsString()).getString("devmac"));
    }

    @Test
    public void defaultSettingsHoldThreeSeparateAlarms() {
        // init fills in three alarms, and each must be a separate object so that changing one
        // cannot change another.
        MySettingInfo settings = new MySettingInfo().init();
        assertNotSame(settings.getAlarms().get(0), settings.getAlarms().get(1));
        assertNotSame(settings.getAlarms().get(1), settings.getAlarms().get(2));
    }

    @Test
    public void netUtilsConvertLocalWeeksAndNegativeShorts() {
        // The default zone and locale are JVM-wide, so they are saved here and restored in the
        // finally block for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // 周一为一周之始，东八区周日 23:30
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Locale.setDefault(Locale.FRANCE);
            // The instant is Sunday 13 December 2026 at 23:30 in Shanghai. Its Monday-started week
            // runs from 7 to 13 December, held as the yyyyMMdd ints 20261207 and 20261213.
            DateConvertUtils week = DateConvertUtils.getTimeSectionOfWeek(
                    ZonedDateTime.of(2026, 12, 13, 23, 30, 0, 0, ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
            assertEquals(20261207, week.mStartTime);
            assertEquals(20261213, week.mEndTime);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        // The bytes are big-endian two's complement: -1 is 0xFFFF, giving two bytes of -1, and
        // -500 is 0xFE0C, giving the high byte 0xFE (-2) and then 12.
        assertArrayEquals(new byte[] { -1, -1 }, SdkUtils.shortToByteArray((short) -1));
        assertArrayEquals(new byte[] { -2, 12 }, SdkUtils.shortToByteArray((short) -500));
    }

    /**
     * Every other figure is derived from steps, so a caller gives only a step count and a time.
     * For example, 9000 steps give 360.0, 6300.0, 90 and 112, the last two by integer division.
     */
    private static void submitStatistics(String token, int steps, int datetime) {
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.submitSportStatistics(token,
                new MySportStatistics(steps, 0, steps / 25f, 0, steps * 0.7f, steps / 100, steps / 80, datetime), reply::set);
        assertEquals("10000", result(reply).getRetcode());
    }

    /**
     * Wraps the callback so a test gets the rank list back as a value; onFail throws an
     * AssertionError from inside the callback.
     */
    private static List<RankItemEntity> getRank(String token, String select) {
        AtomicReference<List<RankItemEntity>> rank = new AtomicReference<>();
        HttpManager.getRank(token, select, new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankItemEntities) {
                rank.set(rankItemEntities);
            }

            @Override
            public void onFail() {
                throw new AssertionError("getRank failed");
            }
        });
        return result(rank);
    }
}
