/*
 * Robolectric tests of the profile screen, using the app's HttpManager against the test server as
 * another phone would. The first test edits gender, height, weight and birth through wheel dialogs
 * and the nickname through its EditText. It then checks the list, the local UserInfoDB row and,
 * after the screen closes, the server's copy. The second uploads an avatar and profile for an
 * outside account, logs in, and checks the downloaded bitmap. The third submits steps for two
 * accounts and checks the weekly rank notice on the profile and target pages. Private helpers wrap
 * wheel drags, account creation, step upload and login with band binding.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.ui.view.wheel.WheelView;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.Await;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22 编辑资料，J23 头像的下载，J27 每周排名（资料页和目标页） */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    private static final String PASSWORD = "secret1";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        XUserManage.saveHaveGuide(BandApplication.getAppContext(), true);
        host.launch(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void profileEditsAreStoredAndTheServerHasThemAfterMineCloses() throws Exception {
        host.signUpAndBind("13800000201", PASSWORD);
        openMine();

        host.click(R.id.mine_list_rl_btn_gender);
        // Turns are relative to each wheel's starting value, so the expected "男 162cm 55kg
        // 1980/03" depends on those defaults: gender back one, height on two, weight on five, year
        // back five, month on two.
        turn(R.id.dialog_wheelview, -1);
        host.click(R.id.dialog_ok);
        host.click(R.id.mine_list_rl_btn_height);
        turn(R.id.dialog_wheelview, 2);
        host.click(R.id.dialog_ok);
        host.click(R.id.mine_list_rl_btn_weight);
        turn(R.id.dialog_wheelview, 5);
        host.click(R.id.dialog_ok);
        host.click(R.id.mine_list_rl_btn_birth);
        turn(R.id.dialog_wheelview_year, -5);
        turn(R.id.dialog_wheelview_month, 2);
        host.click(R.id.dialog_ok);
        // 空昵称不保存，原来的回来
        host.click(R.id.head_nickname);
        // A single space is typed and focus leaves via the header. The blank name is refused with
        // a toast and the previous nickname comes back.
        host.type(R.id.head_nickname, " ");
        host.click(R.id.head_rl);
        assertEquals(host.app.getString(R.string.toast_nick_name_cannot_be_null), ShadowToast.getTextOfLatestToast());
        assertEquals("昵称", text(R.id.head_nickname));
        host.click(R.id.head_nickname);
        // 昵称宽度以 700 像素为限：多打的一个字或输入法一次上屏的两个字被删掉
        EditText nick = (EditText) host.view(R.id.head_nickname);
        // Builds the longest run of one character whose width, measured with the field's own
        // paint, stays at most 700 pixels; one more would exceed it.
        StringBuilder fits = new StringBuilder();
        while (nick.getPaint().measureText(fits + "好") <= 700) {
            fits.append("好");
        }
        // Each case fills the field with the fitting text, puts the cursor at the end and inserts
        // one or two characters at once. The field must still hold exactly the fitting text, so a
        // single keystroke and a two-character commit are both removed whole.
        for (String typed : new String[]{"好", "好好"}) {
            host.type(R.id.head_nickname, fits.toString());
            nick.setSelection(fits.length());
            nick.getText().insert(fits.length(), typed);
            assertEquals(fits.toString(), text(R.id.head_nickname));
        }
        host.type(R.id.head_nickname, "小红");
        host.click(R.id.head_rl);

        assertEquals("男 162cm 55kg 1980/03", text(R.id.mine_list_item_tv_gender) + " " + text(R.id.mine_list_item_tv_height)
                + " " + text(R.id.mine_list_item_tv_weight) + " " + text(R.id.mine_list_item_tv_birth));
        FD010UserInfoData stored = UserInfoDB.getInstance().queryData();
        // The stored height is masked with 0xFF because, as a byte, values above 127 read
        // negative; 162 reads as -94, and -94 & 0xFF gives 162. Gender 0 matches the 男 on screen.
        assertEquals("小红 0 162 55 1980/03", stored.getUserName() + " " + stored.getGender() + " " + (stored.getHeight() & 0xFF)
                + " " + stored.getWeight() + " " + stored.getBirth());

        // Closing the screen leads to the upload. The wait polls the preference entry for
        // submitted profile data until it holds the new nickname, then the server is queried
        // directly.
        host.click(R.id.topbar_btn_back);
        host.waitFor(() -> String.valueOf(SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(),
                SharedPreferencesUtils.NET_SUBMIT_USER_INFO)).contains("小红"));
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.getUserInfo(XUserManage.getToken(BandApplication.getAppContext()), reply::set);
        host.waitFor(() -> reply.get() != null);
        // The retstring is a JSON array; its first object holds username and gender, while height,
        // weight and birthday sit in personalSetting, a nested JSON string. The server writes the
        // birthday with a dash where the local copy uses a slash.
        JSONObject onServer = new org.json.JSONArray(reply.get().getRetstring()).getJSONObject(0);
        JSONObject setting = new JSONObject(onServer.getString("personalSetting"));
        assertEquals("小红 0 162 55 1980-03", onServer.getString("username") + " " + onServer.getInt("gender") + " "
                + setting.getInt("height") + " " + setting.getInt("weight") + " " + setting.getString("birthday"));
    }

    @Test
    public void theAvatarOnTheServerIsDownloadedWhenMineOpensAfterLogin() throws Exception {
        String token = accountMadeElsewhere("13800000202");
        File png = new File(host.app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 37×23 PNG has unequal sides, so the checks below can tell the downloaded bitmap's
            // width and height apart.
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<String> uploaded = new AtomicReference<>();
        HttpManager.upLoadImageByNsp(token, png.getPath(), png.getName(), uploaded::set);
        host.waitFor(() -> uploaded.get() != null);
        MyUserInfo profile = new MyUserInfo(new IUserInfo.Birth(1990, 6), (byte) 175, (byte) 70);
        profile.setUserName("小蓝");
        AtomicReference<BaseHttpRespone> submitted = new AtomicReference<>();
        HttpManager.submitUserInfo(token, profile, submitted::set);
        host.waitFor(() -> submitted.get() != null);

        logInAndBind("13800000202");
        // Polls the local row until the avatar bitmap is stored, then checks width 37 there and
        // height 23 on the shown ImageView.
        host.waitFor(() -> UserInfoDB.getInstance().queryData().getHeadImgBitmap() != null);
        assertEquals(37, UserInfoDB.getInstance().queryData().getHeadImgBitmap().getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.view(R.id.head_head_portrait)).getDrawable()).getBitmap();
        assertEquals(23, shown.getHeight());
    }

    @Test
    public void theWeeklyRankShowsInMineAndTarget() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // Both accounts submit with the same seconds timestamp, 9000 and 5000 steps, and the app
        // then logs in as the 5000-step account.
        submitSteps(accountMadeElsewhere("13800000203"), 9000, now);
        submitSteps(accountMadeElsewhere("13800000204"), 5000, now);

        logInAndBind("13800000204");
        // The rank arrives after the screen opens, so the notice is polled until it contains 1
        // before the exact text is compared.
        host.waitFor(() -> text(R.id.head_nickname_notice).contains("1"));
        assertEquals("本周超越了1人", text(R.id.head_nickname_notice));
        host.click(R.id.mine_list_next_btn);
        host.waitFor(MainActivity.class);
        openMine();
        host.click(R.id.mine_list_rl_btn_target);
        assertEquals("本周超越了1人", text(R.id.head_nickname_notice));
    }

    /** 从主页的侧边栏打开资料页 */
    private void openMine() {
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_mine_entry);
    }

    /** 转动对话框里的滚轮 n 格（正数向后） */
    private void turn(int wheel, int items) {
        // Drags vertically by items × TEXT_SIZE × 2 × display density, negated so a positive count
        // drags upward; with TEXT_SIZE 20 and density 1, two items drag -80 pixels.
        host.drag(wheel, 0, -items * ((WheelView) host.view(wheel)).TEXT_SIZE * 2
                * host.app.getResources().getDisplayMetrics().density);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** 在别的手机上注册的帐号，返回它的 access token */
    private String accountMadeElsewhere(String phone) throws Exception {
        AtomicReference<TokenRespone> reply = new AtomicReference<>();
        // Registers through HttpManager, waits for the reply, then Await turns the reply into a
        // user id and that id into an access token.
        HttpManager.regiest(phone, PASSWORD, reply::set);
        host.waitFor(() -> reply.get() != null);
        return Await.accessToken(Await.userId(reply.get()));
    }

    private void submitSteps(String token, int steps, int datetime) {
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        // The other fields are derived from steps: 9000 steps give 360 for the third value, 6300
        // for the fifth, and 90 and 112 for the next two by integer division.
        HttpManager.submitSportStatistics(token, new MySportStatistics(steps, 0, steps / 25f, 0, steps * 0.7f, steps / 100,
                steps / 80, datetime), reply::set);
        host.waitFor(() -> reply.get() != null);
    }

    /** 在登录页登录已有的帐号，连上手环，到资料页 */
    private void logInAndBind(String phone) {
        host.waitFor(LoginActivity.class);
        host.type(R.id.ed_login_account, phone);
        host.type(R.id.ed_login_password, PASSWORD);
        host.click(R.id.bt_login_login);
        host.waitFor(BleScanActivity.class);
        // Search, eight seconds of scanning, the MAC button and three more seconds bind the band;
        // the flow must then reach the profile screen.
        host.click(R.id.scan_btn_ble_search);
        host.advance(8000);
        host.click(R.id.scan_btn_mac);
        host.advance(3000);
        assertNotNull(host.waitFor(MineActivity.class));
    }
}
