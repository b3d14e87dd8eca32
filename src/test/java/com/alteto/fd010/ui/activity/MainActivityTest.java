/*
 * Tests the main screen's own content under Beijing time on a fixed 360x640 dp xhdpi screen: the
 * day summary, the calendar, the detail charts and progress rings, uploads to the server, the app
 * update offer, WeChat sport and the weekly rank in the drawer. Most tests fill the simulated band
 * with bandRecordsHalfAnHourFromTen before signUp, so the sync after binding brings in 4500 steps
 * over 30 minutes. Screen checks read view text, or draw views into bitmaps and test pixels at
 * positions computed by slotX, slotBottom and ringProgressAt. Server checks call HttpManager
 * directly and wait on AtomicReferences through host.waitFor. touch sends raw down, move and up
 * events, which swipeRight and tapDay use to flip months and pick days on the calendar.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.ui.view.CaloriesChartView;
import com.alteto.fd010.ui.view.ChartView;
import com.alteto.fd010.ui.view.DistanceChartView;
import com.alteto.fd010.ui.view.StepsChartView;
import com.alteto.fd010.utils.DateTools;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.FileUtils;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.Await;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 主页自己的内容：J16 当天汇总，J17 日历，J18 详情图表与圆环，J19 上传运动数据，J20 App 升级，
 * J21 微信运动，J27 抽屉里的周排名（手环的各项见 MainActivityBandTest）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * A new host in each setUp; unlike the other test classes, WelcomeActivity is launched only in
     * signUp, so a test can prepare the band or server first.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // 手机在北京时间：App 按北京的一天上传详情，卡路里图从北京的零点画起
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        host = AppHost.start();
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private MainActivity signUp(String phone) {
        host.launch(WelcomeActivity.class);
        // Returns the MainActivity reached once the account is registered and the band is bound.
        return host.signUpAndBind(phone, "secret1");
    }

    /** 今天 10:00 起手环记下的半小时：20 分钟慢跑、10 分钟快跑，每分钟 150 步 */
    private int bandRecordsHalfAnHourFromTen() {
        // Minutes 0 to 19 are slow runs and 20 to 29 fast runs: 20×150=3000 and 10×150=1500, 4500
        // steps in total, which the later asserts rely on.
        int ten = todayAt(10);
        for (int i = 0; i < 30; i++) {
            host.band.addRecord(ten + i * 60, i >= 20, 150);
        }
        return ten;
    }

    private static int todayAt(int hour) {
        // Seconds for the given hour today in the default zone; milliseconds are not cleared, but
        // the division by 1000 drops them.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private void openDrawer() {
        host.click(R.id.iv_settings);
        host.advance(1000);
    }

    @Test
    public void daySummaryShowsTheSyncedMinutesAgainstTheGoal() {
        bandRecordsHalfAnHourFromTen();
        signUp("13800000101");
        host.advance(1000);

        // These figures come from the 30 synced minutes set up above; calories, distance and rice
        // equivalence are the app's derived values.
        assertEquals("4500步", text(R.id.step_steps));
        assertEquals("慢跑3000步，快跑1500步", text(R.id.step_detail));
        assertEquals("229.5千卡", text(R.id.calorie_calories));
        assertEquals("相当于1碗米饭", text(R.id.calorie_detail));
        assertEquals("3.51公里", text(R.id.distance_distances));
        assertEquals("0小时30分钟", text(R.id.time_times));
        // 默认目标 6000 步
        assertEquals("75%", text(R.id.total_progress));
        float track = host.view(R.id.calendar_list_step_background_gray).getWidth();
        assertEquals(0.75f, host.view(R.id.calendar_list_step_background_progress).getWidth() / track, 0.01f);
        // 30 active minutes draw the time bar at half the same track width.
        assertEquals(0.5f, host.view(R.id.calendar_list_time_background_progress).getWidth() / track, 0.01f);
    }

    @Test
    public void pickingAPastDayWithoutLocalRowsDownloadsItsDetail() throws Exception {
        signUp("13800000102");
        Calendar day = Calendar.getInstance();
        // Day 15 of the previous month at 09:00 local time, a day with no local rows.
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int nine = (int) (day.getTimeInMillis() / 1000);
        // 这一天的详情是另一部手机上传的
        List<SportData> minutes = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SportData minute = new SportData(nine + i * 60, 120, 0, 0f);
            // Three minutes of type 1 and two of type 2 at 120 steps: 360 slow, 240 fast, 600 in
            // total, 5 minutes.
            minute.setSportType(i < 3 ? 1 : 2);
            minutes.add(minute);
        }
        AtomicReference<BaseHttpRespone> uploaded = new AtomicReference<>();
        // Uploaded straight to the server, as another phone would do, so that only a download can
        // bring it to the screen.
        HttpManager.submitSportDetail(XUserManage.getToken(host.app), minutes, uploaded::set);
        host.waitFor(() -> uploaded.get() != null);

        // A left-to-right swipe must flip the calendar back one month, which the header text
        // confirms.
        swipeRight(R.id.calendar_view);
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月", text(R.id.tv_year_month));
        tapDay(day, 15);
        // Picking the day triggers the download; the wait ends once the day total reads 600.
        host.waitFor(() -> "600步".equals(text(R.id.step_steps)));
        assertEquals("慢跑360步，快跑240步", text(R.id.step_detail));
        assertEquals("0小时5分钟", text(R.id.time_times));
    }

    @Test
    public void detailPanelsOpenTheDayChartsAndProgressCircles() {
        bandRecordsHalfAnHourFromTen();
        signUp("13800000103");

        // Each detail button is paired by index with the chart it opens.
        int[] charts = {R.id.chart_step, R.id.chart_calories, R.id.chart_distance};
        int[] buttons = {R.id.ll_btn_step, R.id.ll_btn_calorie, R.id.ll_btn_distance};
        for (int i = 0; i < charts.length; i++) {
            host.click(buttons[i]);
            host.advance(1000);
            ChartView chart = (ChartView) host.view(charts[i]);
            assertEquals(View.VISIBLE, chart.getVisibility());
            // progress is expected at 1 after one second, so the bars are fully drawn.
            assertEquals(1f, chart.progress, 0f);
            Bitmap drawn = draw(chart);
            // 一天 72 格，每格 20 分钟：10:00 一格是慢跑，10:20 一格是快跑，前后的格子空着
            assertTrue(isBar(drawn, 30));
            assertTrue(isBar(drawn, 31));
            assertFalse(isBar(drawn, 29));
            assertFalse(isBar(drawn, 32));
            if (i == 0) {
                // Only the step chart is checked for different colors between slow and fast slots.
                assertNotEquals(isAnaerobic(drawn, 30), isAnaerobic(drawn, 31));
            }
        }
        // By now each chart was hidden when the next button opened its own chart.
        assertEquals(View.GONE, host.view(R.id.chart_step).getVisibility());
        assertEquals(View.GONE, host.view(R.id.chart_calories).getVisibility());

        host.click(R.id.ll_btn_time);
        host.advance(1000);
        assertEquals(View.GONE, host.view(R.id.chart_distance).getVisibility());
        assertEquals("0小时30分钟", text(R.id.time_progress_tv));
        Bitmap time = draw(host.view(R.id.time_progressView));
        // 一半：从 12 点顺时针到 6 点
        assertTrue(ringProgressAt(time, 90));
        assertFalse(ringProgressAt(time, 225));

        host.click(R.id.ll_btn_total_progress);
        host.advance(1000);
        assertEquals(View.GONE, host.view(R.id.time_progress_ll).getVisibility());
        assertEquals("75%", text(R.id.total_progress_tv));
        Bitmap total = draw(host.view(R.id.total_progress_progressView));
        // 75% reaches 270°, so 225° is green and 315° is gray.
        assertTrue(ringProgressAt(total, 225));
        assertFalse(ringProgressAt(total, 315));

        host.click(R.id.ll_btn_total_progress);
        // A second tap on the same button closes its panel again.
        assertEquals(View.GONE, host.view(R.id.total_progress_ll).getVisibility());
    }

    @Test
    public void calorieChartOfMorningRecordsStartsAtLocalMidnight() {
        // 北京时间 10:00 是 UTC 的同一天 02:00：柱子仍落在当天的第 30 格
        int ten = todayAt(10);
        // One record from 10:00 to 10:20, built and laid out outside any activity.
        List<SportStatisticsData> records = new ArrayList<>();
        records.add(new SportStatisticsData(ten, ten + 1200, 1000, 1));
        CaloriesChartView chart = new CaloriesChartView(host.app);
        chart.setSportStatisticsDatas(records, 400);
        // progress is set to 1 so the chart draws its bars in full.
        chart.progress = 1;
        chart.layout(0, 0, 720, 400);
        Bitmap drawn = draw(chart);
        assertTrue(isBar(drawn, 30));
        assertFalse(isBar(drawn, 29));
        assertFalse(isBar(drawn, 31));
    }

    @Test
    public void chartsDrawnBeforeTheyGetTheirRecordsStayBlank() {
        ChartView[] charts = {new StepsChartView(host.app), new CaloriesChartView(host.app), new DistanceChartView(host.app)};
        for (ChartView chart : charts) {
            chart.layout(0, 0, 720, 400);
            Bitmap drawn = draw(chart);
            // x=360 and y=400-44 lie on the chart's axis line; a pixel value of 0 means nothing
            // was drawn there at all.
            assertEquals(0, drawn.getPixel(360, 400 - 400 / 9));
        }
    }

    @Test
    public void backHomeAndScreenOffUploadTheDayToTheServer() throws Exception {
        int ten = bandRecordsHalfAnHourFromTen();
        signUp("13800000104");
        String token = XUserManage.getToken(host.app);

        // Back on the main screen goes to the home screen, shown by the last outgoing intent, and
        // the day is expected to be uploaded then.
        host.back();
        assertTrue(host.outside.get(host.outside.size() - 1).hasCategory(Intent.CATEGORY_HOME));
        // Minute 25 is a fast run, so the server holds 0x1000|150 for it, while minute 0 holds
        // plain 150.
        host.waitFor(() -> serverMinute(token, ten + 25 * 60) == (0x1000 | 150));
        assertEquals(150, serverMinute(token, ten));

        host.bringToFront();
        host.band.sendRealTime(ten + 3600, true, 120);
        host.settle();
        host.home();
        // A fast minute at 11:00 is uploaded on the home action, raising the day to 4500+120=4620.
        host.waitFor(() -> serverMinute(token, ten + 3600) == (0x1000 | 120));
        host.waitFor(() -> serverDaySteps(token) == 4620);

        host.bringToFront();
        host.band.sendRealTime(ten + 7200, false, 90);
        host.settle();
        // Screen off triggers an upload too: a slow 90-step minute at 12:00 makes the day
        // 4620+90=4710.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.waitFor(() -> serverMinute(token, ten + 7200) == 90);
        host.waitFor(() -> serverDaySteps(token) == 4710);
    }

    /** 服务器上那一分钟的记录（快跑为 0x1000|步数），没有那天时为 -1 */
    private int serverMinute(String token, int time) {
        String date = DateTools.divideToYMD(time);
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        // Requests one day of detail, using the same date for start and end.
        HttpManager.getSportDetail(token, date, date, reply::set);
        host.waitFor(() -> reply.get() != null);
        try {
            if (reply.get().getRetstring() == null) {
                return -1;
            }
            // detail holds one comma-separated value per minute from the Beijing day start, so
            // 10:25 reads index 625.
            String[] detail = new JSONArray(reply.get().getRetstring()).getJSONObject(0).getString("detail").split(",");
            return Integer.parseInt(detail[(time - NspParamsFactory.getBeijingDayStartTimeSec(time)) / 60]);
        } catch (Exception e) {
            // Bad JSON or a missing index fails the test, not a silent -1.
            throw new AssertionError(e);
        }
    }

    /** 服务器按上传的每天统计排出的今天自己的步数 */
    private int serverDaySteps(String token) {
        AtomicReference<List<RankItemEntity>> rank = new AtomicReference<>();
        HttpManager.getRank(token, "1", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankItemEntities) {
                rank.set(rankItemEntities);
            }

            @Override
            public void onFail() {
                // An empty list on failure still ends the wait below and returns -1.
                rank.set(new ArrayList<RankItemEntity>());
            }
        });
        host.waitFor(() -> rank.get() != null);
        // The first rank item is taken as this user's own day total.
        return rank.get().isEmpty() ? -1 : rank.get().get(0).getRecord();
    }

    @Test
    public void aNewerAppVersionIsOfferedOnMainAndFromAboutAndItsApkGoesToTheInstaller() throws Exception {
        // Robolectric gives each test its own external storage; FileUtils took its folder in this class's
        // first test, FileProvider takes the current one
        ReflectionHelpers.setStaticField(FileUtils.class, "mPath",
                Environment.getExternalStorageDirectory().getPath() + "/" + host.app.getPackageName() + "/");
        byte[] apk = "the apk of V1.1.0".getBytes(StandardCharsets.UTF_8);
        // The server offers V1.1.0 with its APK bytes and a JSON description; the dialog text is
        // built from versionname, size and newadd.
        host.server.putVersion("1", "V1.1.0", "fd010_V1.1.0.apk", apk,
                new JSONObject().put("versionname", "V1.1.0").put("size", "8M").put("newadd", "周排行").toString());
        signUp("13800000105");
        // The offer reuses the dialog layout, so its appearance is detected by the content view's
        // id.
        host.waitFor(() -> host.view(R.id.dialog_factory_reset_content) != null);
        assertTrue(text(R.id.dialog_factory_reset_content).startsWith("版本号:V1.1.0\n版本大小:8M\n更新说明："));
        // 不再提示此版本：每天的检查跳过它，关于页里点检查更新仍然提示
        host.click(R.id.dialog_apk_version_check_tv);
        host.click(R.id.dialog_cancel);

        openDrawer();
        host.click(R.id.main_broadside_btn_about);
        host.waitFor(AboutActivity.class);
        host.advance(2000);
        // After the skip, opening About must not offer the version again on its own, even after
        // two seconds.
        assertNull(host.view(R.id.dialog_factory_reset_content));
        host.click(R.id.about_check_version_tv);
        host.waitFor(() -> host.view(R.id.dialog_factory_reset_content) != null);
        host.click(R.id.dialog_ok);
        // Confirming downloads the APK and sends an install intent, recorded in host.outside.
        host.waitFor(() -> !host.outside.isEmpty());

        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Android 7 起安装包以 content:// 交给安装程序，并授权它读取
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes read through the content URI must equal the APK that the server served.
        assertArrayEquals(apk, host.app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutSaysTheAppIsNewestWhenTheServerHasNothingNewer() throws Exception {
        host.server.putVersion("1", "V1.0.0", "fd010_V1.0.0.apk", new byte[1], "{}");
        signUp("13800000106");
        openDrawer();
        host.click(R.id.main_broadside_btn_about);
        host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The toast from opening About is cleared, so the second wait needs a toast from the
        // explicit check.
        ShadowToast.reset();
        host.click(R.id.about_check_version_tv);
        host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing newer there is no download, and no intent leaves the app.
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void wechatSportOpensTheOfficialAccountWithTheBandsQrCode() {
        signUp("13800000107");
        openDrawer();
        host.click(R.id.main_broadside_btn_wechat_sport);
        host.waitFor(() -> !host.outside.isEmpty());
        Intent profile = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The drawer button must open this exact URL, which is built for the bound band.
        assertEquals("https://weixin.vendor.example/qr/C80F10A1B2C3#C80F10A1B2C3", profile.getDataString());
    }

    @Test
    public void theDrawerTellsHowManyTheWeeklyRankIsBeyond() throws Exception {
        // Two users are placed on the server: 9000 steps is ahead of this user's 4500, and 100 is
        // behind.
        otherUserWalked("qq-far", 9000);
        otherUserWalked("qq-near", 100);
        bandRecordsHalfAnHourFromTen();
        signUp("13800000108");
        openDrawer();
        // The notice stays hidden until the weekly rank has been opened once.
        assertEquals(View.INVISIBLE, host.view(R.id.main_broadside_nickname_notice).getVisibility());

        // 好友排行的周排名记下自己的名次
        host.click(R.id.main_broadside_btn_friend);
        host.waitFor(MomentsActivity.class);
        host.waitFor(() -> ((ListView) host.view(R.id.moments_lv_rank_day)).getCount() == 2);
        // The week tab must load its list before back, so the rank is recorded.
        host.click(R.id.moments_rb_rank_week);
        host.waitFor(() -> ((ListView) host.view(R.id.moments_lv_rank_week)).getCount() == 2);
        host.back();
        host.waitFor(MainActivity.class);
        openDrawer();
        // Only the 100-step user is beaten, so the count is 1.
        assertEquals("本周超越了1人", text(R.id.main_broadside_nickname_notice));
    }

    /** 另一位用户今天走了 steps 步，统计已上传 */
    private static void otherUserWalked(String userid, int steps) throws Exception {
        String token = Await.signIn(userid);
        Calendar today = Calendar.getInstance();
        // Day start in seconds for today's date; month is passed zero-based, as Calendar returns
        // it.
        int day = DateTools.getTimeSec(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        // Every statistic is derived from steps by fixed factors, so only the steps matter to the
        // ranking.
        HttpManager.submitSportStatistics(token, new MySportStatistics(steps, 0, steps / 25f, 0, steps * 0.7f, steps / 100,
                steps / 60, day), reply::set);
        Await.result(reply);
        // The token in app preferences is cleared, so the sign-up that follows does not start as
        // this user.
        XUserManage.setToken(BandApplication.getAppContext(), null);
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 图表横轴上第 slot 个 20 分钟格子的柱子（横轴占宽度的 1/20 到 19/20，每格右边留 8 分钟空隙） */
    private static int slotX(Bitmap chart, int slot) {
        // For width 720: offset 36, 648 px over 1440 minutes is 0.45 px per minute, so slot 30
        // gives 36+(600+6)×0.45≈308, six minutes into the bar.
        return (int) (chart.getWidth() / 20 + (slot * 20 + 6) * (chart.getWidth() * 18f / 20 / 1440));
    }

    private static int slotBottom(Bitmap chart, int slot) {
        // Samples 8 px above the axis, which sits one ninth of the height up from the bottom: for
        // height 400, y=400-44-8=348.
        return chart.getPixel(slotX(chart, slot), chart.getHeight() - chart.getHeight() / 9 - 8);
    }

    /** 柱子是红、粉或橙色，图表底色是深绿 */
    private static boolean isBar(Bitmap chart, int slot) {
        // Any bar color has red above 150, while the dark green background does not.
        return Color.red(slotBottom(chart, slot)) > 150;
    }

    private static boolean isAnaerobic(Bitmap chart, int slot) {
        // Separates the bar colors of the step chart by their blue channel.
        return Color.blue(slotBottom(chart, slot)) > 90;
    }

    /** 圆环上从 12 点顺时针 degrees 度处是进度色（绿），不是底色（灰） */
    private static boolean ringProgressAt(Bitmap circle, double degrees) {
        // 87% of the half size is taken as a radius that lands on the ring's stroke.
        double radius = Math.min(circle.getWidth(), circle.getHeight()) / 2.0 * 0.87;
        double angle = Math.toRadians(degrees);
        // The sine for x and the minus cosine for y put 0° at 12 o'clock and turn clockwise in
        // screen coordinates.
        int pixel = circle.getPixel((int) (circle.getWidth() / 2.0 + radius * Math.sin(angle)),
                (int) (circle.getHeight() / 2.0 - radius * Math.cos(angle)));
        // Progress green must beat red by more than 50, which rules out the gray background, whose
        // channels are about equal.
        return Color.green(pixel) > Color.red(pixel) + 50;
    }

    /** 手指在视图上从左向右划过（日历翻到上个月） */
    private void swipeRight(int id) {
        View view = host.view(id);
        float y = view.getHeight() / 2f;
        // Moves across 80% of the width at mid-height, enough to be taken as a swipe.
        touch(view, view.getWidth() * 0.1f, y, view.getWidth() * 0.9f, y);
    }

    /**
     * 点日历上 month 那一月的某天：星期行（两倍于 12sp 的字高）下面是 6 行 7 列的日期格，周日在第一列
     */
    private void tapDay(Calendar month, int day) {
        View calendar = host.view(R.id.calendar_view);
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the weekday offset of the 1st plus day-1: if the 1st is a Wednesday
        // (offset 3), day 15 is cell 17, row 2 and column 3.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // At xhdpi, 12sp is 24 px, so the weekday header is 48 px tall at default font scale.
        float names = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, host.app.getResources().getDisplayMetrics());
        float row = (calendar.getHeight() - names) / 6;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = names + row * (cell / 7 + 0.5f);
        // Equal start and end points turn the gesture into a tap at the cell's center.
        touch(calendar, x, y, x, y);
    }

    private void touch(View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        // The coordinates are made window-relative, since the events go to the root view.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // Down, move to the midpoint and up, 100 ms apart on the event clock; settle then lets the
        // handlers run.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, at[1] + (fromY + toY) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        host.settle();
    }
}
