/*
 * Drives the app's login screen end to end under Robolectric: registration, password reset,
 * account and password login with its error toasts, and the third-party login buttons. Each test
 * starts a fresh AppHost in setUp, marks the guide as already seen and launches WelcomeActivity.
 * It then works the UI through host clicks, typing and waits, and stops the host in tearDown.
 * Server state is prepared straight through HttpManager, with replies collected in
 * AtomicReferences that the register and put helpers wait on. Assertions then read the toasts, the
 * XUserManage preferences and the local databases that a login fills.
 */
package com.alteto.fd010.ui.activity;

import static com.zensatix.net.Await.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.talvatro.QQAccountManager;
import com.tencent.tauth.UiError;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.Await;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3 注册，J4 重置密码，J5 帐号密码登录及其错误提示，J6 QQ、微信、微博登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Seconds in one day, 86400, used to step across Beijing day starts, which are also in
     * seconds.
     */
    private static final int DAY = 24 * 3600;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // App 按北京时间划分每天（手机在东八区）
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Each test gets its own host, which setUp launches and tearDown stops, so no state is
        // shared between tests.
        host = AppHost.start();
        // With the guide flag set, the welcome screen is expected to lead to the login page.
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void registerReturnsToLoginWithTheAccountAndTheAccountCanLogIn() {
        // The first part registers a new number and checks that login works with it; the second
        // part registers the same number again and must fail.
        host.click(R.id.bt_login_register);
        submit("13800000003", "secret3");
        host.waitFor(LoginActivity.class);
        assertEquals(text(R.string.register_toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", ((TextView) host.view(R.id.ed_login_account)).getText().toString());
        AtomicReference<TokenRespone> login = new AtomicReference<>();
        // Logs in through HttpManager directly, not through the UI, to show that the server
        // accepted the new account.
        HttpManager.login("13800000003", "secret3", login::set);
        assertEquals(10000, result(login).getRetcode());

        host.click(R.id.bt_login_register);
        submit("13800000003", "other");
        // A duplicate registration reports failure by toast, and the user stays on
        // RegisterActivity, as the next line checks.
        host.waitFor(() -> text(R.string.register_toast_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(RegisterActivity.class, host.current().getClass());
    }

    @Test
    public void resetPasswordThenOnlyTheNewPasswordLogsIn() throws Exception {
        // The account is created on the server first, so the reset page has an existing number to
        // change.
        register("13800000004", "old4");
        host.click(R.id.bt_login_forget_password);
        submit("13800000004", "new4");
        host.waitFor(LoginActivity.class);
        assertEquals(text(R.string.reset_password_toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000004", ((TextView) host.view(R.id.ed_login_account)).getText().toString());

        // After the reset, the old password must give the wrong-password toast.
        host.type(R.id.ed_login_password, "old4");
        host.click(R.id.bt_login_login);
        host.waitFor(() -> text(R.string.login_toast_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        host.type(R.id.ed_login_password, "new4");
        ((TextView) host.view(R.id.ed_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor(BleScanActivity.class);
    }

    @Test
    public void logInStoresTheSessionGoalProfileAvatarAndAWeekOfMinutesThenOpensTheBandScan() throws Exception {
        // Everything the login must download is put on the server first, under the same access
        // token that the login page builds.
        String userId = register("13800000005", "secret5");
        // 用登录页同样做出的 access_token 在服务器上放好目标、资料、头像和每分钟数据
        String token = Await.accessToken(userId);
        put(done -> HttpManager.submitUserTarget(token, new MyTargetInfo(300, 5000, 9000, 60), done));
        MyUserInfo profile = new MyUserInfo(new IUserInfo.Birth(1990, 5), (byte) 175, (byte) 70);
        profile.setUserName("小五");
        profile.setGender((byte) 1);
        put(done -> HttpManager.submitUserInfo(token, profile, done));
        // A tiny file whose content is only a PNG-like header is uploaded as the avatar; its
        // server URL is read back from the reply JSON.
        File png = File.createTempFile("avatar", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        AtomicReference<String> avatar = new AtomicReference<>();
        HttpManager.upLoadImageByNsp(token, png.getPath(), "avatar.png", avatar::set);
        String avatarUrl = new JSONObject(BaseHttpRespone.reValue(result(avatar)).getRetstring()).getString("url");
        // The start of today's Beijing day in seconds; the time zone set in setUp makes the app
        // use the same day boundaries.
        int today = NspParamsFactory.getBeijingDayStartTimeSec((int) (System.currentTimeMillis() / 1000));
        // 今天走路、6 天前跑步、7 天前走路的一分钟
        int[][] minutes = {{today, 1, 120}, {today - 6 * DAY, 2, 300}, {today - 7 * DAY, 1, 500}};
        for (int[] minute : minutes) {
            // Adding 8 hours puts each record at 08:00 Beijing time, well inside its day.
            SportData data = new SportData(minute[0] + 8 * 3600, minute[2], 0, 0f);
            data.setSportType(minute[1]);
            put(done -> HttpManager.submitSportDetail(token, Collections.singletonList(data), done));
        }

        host.type(R.id.ed_login_account, "13800000005");
        host.type(R.id.ed_login_password, "secret5");
        host.click(R.id.bt_login_login);
        // A successful login ends on the band scan, marked as coming from LoginActivity.
        BleScanActivity scan = host.waitFor(BleScanActivity.class);

        assertEquals("LoginActivity", scan.getIntent().getStringExtra("fromActivity"));
        Context context = BandApplication.getAppContext();
        assertEquals(token, XUserManage.getToken(context));
        assertEquals(userId, XUserManage.getUserId(context));
        assertEquals(avatarUrl, XUserManage.getAvatarUrl(context));
        assertEquals(9000, GoalSportDB.getInstance().queryData(0).getGoalSteps());
        FD010UserInfoData user = UserInfoDB.getInstance().queryData();
        assertEquals("小五", user.getUserName());
        assertEquals(1, user.getGender());
        assertEquals((byte) 175, user.getHeight());
        // Each expected total covers one Beijing day: today gives 120 steps, and six days back
        // gives 300.
        assertEquals(120, SportDB.getInstance().queryStatistics(1, today, today + DAY).getSteps());
        assertEquals(300, SportDB.getInstance().queryStatistics(2, today - 6 * DAY, today - 5 * DAY).getSteps());
        // The minute seven days back must not be stored locally, so even the query with -1 sums to
        // 0.
        assertEquals(0, SportDB.getInstance().queryStatistics(-1, today - 7 * DAY, today - 6 * DAY).getSteps());
    }

    @Test
    public void logInAfterAPartialLocalWeekDownloadsTheDaysSinceTheNewestLocalDay() throws Exception {
        String userId = register("13800000007", "secret7");
        String token = Await.accessToken(userId);
        int today = NspParamsFactory.getBeijingDayStartTimeSec((int) (System.currentTimeMillis() / 1000));
        // 这个用户以前在本机登录过，本机存有他 3 天前的数据；服务器上有他的资料和今天、昨天的数据
        XUserManage.setUserId(BandApplication.getAppContext(), userId);
        MyUserInfo profile = new MyUserInfo(new IUserInfo.Birth(1990, 5), (byte) 170, (byte) 60);
        profile.setUserName("小七");
        put(done -> HttpManager.submitUserInfo(token, profile, done));
        // The only local row is three days old, so the login should fetch only the newer days:
        // yesterday and today.
        SportDB.getInstance().insertDataSet(Collections.singletonList(new SportData(today - 3 * DAY + 8 * 3600, 40, 0, 0f)));
        for (int[] minute : new int[][]{{today, 120}, {today - DAY, 300}}) {
            SportData data = new SportData(minute[0] + 8 * 3600, minute[1], 0, 0f);
            data.setSportType(1);
            put(done -> HttpManager.submitSportDetail(token, Collections.singletonList(data), done));
        }

        host.type(R.id.ed_login_account, "13800000007");
        host.type(R.id.ed_login_password, "secret7");
        host.click(R.id.bt_login_login);
        host.waitFor(BleScanActivity.class);

        // Both downloaded days must now be local with their server step counts.
        assertEquals(120, SportDB.getInstance().queryStatistics(-1, today, today + DAY).getSteps());
        assertEquals(300, SportDB.getInstance().queryStatistics(-1, today - DAY, today).getSteps());
        // 服务器给的某天详情为空串时，这一天没有数据，不出错
        List<SportData> none = LoginActivity.convertSportDataList("2024-05-01", "".split(","));
        assertTrue(none == null || none.isEmpty());
        // 登录页关了，进度框不再留着它
        Field activity = CustomProgressDialog.class.getDeclaredField("mActivity");
        activity.setAccessible(true);
        assertFalse(activity.get(null) instanceof LoginActivity);
    }

    @Test
    public void logInToastsEmptyFieldsUnknownAccountAndNoNetwork() {
        // Empty fields are checked before any network call, so these toasts can be asserted at
        // once, without waiting.
        host.click(R.id.bt_login_login);
        assertEquals(text(R.string.login_toast_account_empty), ShadowToast.getTextOfLatestToast());
        host.type(R.id.ed_login_account, "13800000006");
        host.click(R.id.bt_login_login);
        assertEquals(text(R.string.login_toast_password_empty), ShadowToast.getTextOfLatestToast());
        host.type(R.id.ed_login_password, "secret6");
        host.click(R.id.bt_login_login);
        // A number that was never registered is rejected by the server, and that reply comes back
        // asynchronously.
        host.waitFor(() -> text(R.string.login_toast_not_registered).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the shadow's active network makes the app see no connection on the next login
        // attempt.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.click(R.id.bt_login_login);
        host.waitFor(() -> text(R.string.toast_network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void logInWithQQ() {
        logInThrough(R.id.tv_login_qq, "qq-user");
    }

    /** QQAccountManager 的 QQ 登录：取消、出错、成功、会话有效时再登录，每次都把结果告诉调用方 */
    @Test
    public void theQQAccountManagerReportsEveryLoginResult() {
        // Each result is recorded as "ok nickname", so the expected list strings below give the
        // results in order.
        List<String> results = new ArrayList<>();
        QQAccountManager qq = QQAccountManager.getQQAccountManager(host.waitFor(LoginActivity.class));
        QQAccountManager.OnQQLoginListener listener = (ok, token, openId, nickname) -> results.add(ok + " " + nickname);
        qq.login(listener);
        host.settle();
        // 在 QQ 登录页按返回，QQ SDK 报告取消；登录出错；取昵称出错
        host.back();
        qq.getLoginListener().onCancel();
        qq.getLoginListener().onError(new UiError(-1, "network"));
        qq.getUserInfoListener().onError(new UiError(-1, "network"));
        assertEquals("[false null, false null, false null]", results.toString());

        qq.login(listener);
        host.settle();
        // The test login page takes an account in a text field and is confirmed with button1.
        host.type(android.R.id.edit, "qq-user");
        host.click(android.R.id.button1);
        assertEquals("[false null, false null, false null, true qq-user]", results.toString());
        // A third login, while the session is still valid, must report success again with no page
        // to fill.
        qq.login(listener);
        host.settle();
        assertEquals("[false null, false null, false null, true qq-user, true qq-user]", results.toString());
    }

    @Test
    public void logInWithWechat() {
        logInThrough(R.id.tv_login_wechat, "wechat-user");
    }

    @Test
    public void logInWithWeibo() {
        logInThrough(R.id.tv_login_weibo, "weibo-user");
    }

    /** 点三方登录，在它的登录页登录，然后像帐号登录一样进入手环搜索 */
    private void logInThrough(int button, String account) {
        // The user id before login is kept so that the login is shown to switch to another user.
        String userId = XUserManage.getUserId(BandApplication.getAppContext());
        host.click(button);
        host.type(android.R.id.edit, account);
        host.click(android.R.id.button1);
        BleScanActivity scan = host.waitFor(BleScanActivity.class);
        assertEquals("LoginActivity", scan.getIntent().getStringExtra("fromActivity"));
        assertFalse(TextUtils.isEmpty(XUserManage.getToken(BandApplication.getAppContext())));
        assertNotEquals(userId, XUserManage.getUserId(BandApplication.getAppContext()));
    }

    /** 在注册页或重置密码页填好并提交 */
    private void submit(String phone, String password) {
        // The register and reset pages share these view ids, so one helper fills both; the
        // verification code is a fixed value.
        host.type(R.id.ed_register_account, phone);
        host.type(R.id.ed_register_code, "1234");
        host.type(R.id.ed_register_password, password);
        host.click(R.id.bt_register_submit);
    }

    /** 用 App 的 HttpManager 注册帐号，返回服务器给的用户 id（按登录页的做法从 token 中取出） */
    private static String register(String phone, String password) throws Exception {
        AtomicReference<TokenRespone> reply = new AtomicReference<>();
        // Registers without the UI; Await.userId takes the user id out of the returned token
        // reply.
        HttpManager.regiest(phone, password, reply::set);
        return Await.userId(result(reply));
    }

    /** 等服务器答复 App 的一个 HttpManager 调用 */
    private static void put(Consumer<HttpAsynTask.HttpResultListener> call) {
        // Adapts any HttpManager call that reports a BaseHttpRespone, and does not return until
        // the reply is set.
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        call.accept(reply::set);
        result(reply);
    }

    private String text(int id) {
        // Resolves strings from the app, so expected toast texts follow its resources.
        return host.app.getString(id);
    }
}
