/*
 * Robolectric tests of the friend-ranking screen against the test server. Other users are made
 * through the app's own HttpManager with a third-party login, a nickname and today's statistics,
 * while the app user signs up and binds the band. The tests check the day, week and month lists
 * with the own row shown apart, and the no-network and failed-refresh toasts. They also check
 * liking and unliking an entry on the server, the my-detail page, and an avatar request that must
 * neither crash nor set an image. rows settles the UI before every list read, and row joins a
 * row's visible texts. openMoments and otherUser are static and take the host as an argument.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.alteto.fd010.utils.BitmapUtils;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.Await;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28 好友排行（含 J19 排行页的上传），J29 点赞，J31 我的详情 */
@RunWith(RobolectricTestRunner.class)
public class MomentsActivityTest {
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
    public void rankingsUploadOwnStepsAndShowOwnRowFirstForDayWeekAndMonth() throws Exception {
        otherUser(host, "qq-strong", "小强", 9000);
        otherUser(host, "qq-red", "小红", 100);
        host.signUpAndBind("13800000101", "secret1");
        // 主页打开后手环才有今天的步数：只有排行页的上传能把它交给服务器
        host.band.addRecord((int) (System.currentTimeMillis() / 60000 * 60), false, 150);
        host.click(R.id.tv_today);
        host.advance(1000);

        openMoments();
        // 150 steps fall between 9000 and 100, so the own row is second and the list holds the
        // other two rows, ranked 1 and 3.
        assertEquals("150步", text(R.id.moments_rl_my_rank_day, R.id.rank_item_tv_steps));
        assertEquals("第2名", text(R.id.moments_rl_my_rank_day, R.id.rank_item_tv_rank));
        assertEquals(2, rows(R.id.moments_lv_rank_day).getChildCount());
        assertEquals("小强 9000步 第1名", row(R.id.moments_lv_rank_day, 0));
        assertEquals("小红 100步 第3名", row(R.id.moments_lv_rank_day, 1));

        host.click(R.id.moments_rb_rank_week);
        // Week and month lists load when their tab is chosen, so each is polled until it has two
        // rows. In the week list the 9000-step user shows one reached target and the own row none.
        host.waitFor(() -> rows(R.id.moments_lv_rank_week).getChildCount() == 2);
        assertEquals("达标0次", text(R.id.moments_rl_my_rank_week, R.id.rank_item_tv_reacheds));
        assertEquals("小强 9000步 第1名 达标1次", row(R.id.moments_lv_rank_week, 0));
        host.click(R.id.moments_rb_rank_month);
        host.waitFor(() -> rows(R.id.moments_lv_rank_month).getChildCount() == 2);
        assertEquals("第2名", text(R.id.moments_rl_my_rank_month, R.id.rank_item_tv_rank));
        assertEquals("小红 100步 第3名 达标0次", row(R.id.moments_lv_rank_month, 1));

        // A new 20000-step user appears only after a pull-to-refresh. The list then has three rows
        // and the own rank drops to third.
        otherUser(host, "qq-strongest", "大力", 20000);
        host.click(R.id.moments_rb_rank_day);
        host.pullDown(R.id.moments_swipe_refresh_layout_day);
        host.waitFor(() -> rows(R.id.moments_lv_rank_day).getChildCount() == 3);
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("第3名", text(R.id.moments_rl_my_rank_day, R.id.rank_item_tv_rank));
        assertEquals("大力 20000步 第1名", row(R.id.moments_lv_rank_day, 0));
    }

    @Test
    public void withoutNetworkTheDrawerStaysAndAFailedRefreshSaysSo() {
        host.signUpAndBind("13800000102", "secret1");
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the no-network check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_btn_friend);
        // With no active network, the drawer entry shows a toast and MainActivity stays on top.
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MainActivity);

        shadowOf(cm).setActiveNetworkInfo(network);
        openMoments();
        // Stopping the test server makes the next pull-down fail. The test waits for the failure
        // toast and checks the ranking screen is still open.
        host.server.stop();
        host.pullDown(R.id.moments_swipe_refresh_layout_day);
        host.waitFor(() -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof MomentsActivity);
    }

    @Test
    public void likeAndUnlikeADayRankEntry() throws Exception {
        String friend = otherUser(host, "qq-liked", "小强", 9000);
        host.signUpAndBind("13800000103", "secret1");
        openMoments();
        // The like checkbox of the first day row, the only other user; its text is the like count.
        CheckBox like = (CheckBox) rows(R.id.moments_lv_rank_day).getChildAt(0).findViewById(R.id.rank_item_im_like_button);

        like.performClick();
        host.waitFor(() -> "1".equals(like.getText().toString()));
        assertTrue(like.isChecked());
        // Each toggle is checked both in the UI and on the server, by fetching the day rank as the
        // app user; flag and count follow the clicks, 1 and then 0.
        RankItemEntity onServer = dayRankEntry(friend);
        assertTrue(onServer.isFlag());
        assertEquals(1, onServer.getCount());

        like.performClick();
        host.waitFor(() -> "0".equals(like.getText().toString()));
        assertFalse(like.isChecked());
        onServer = dayRankEntry(friend);
        assertFalse(onServer.isFlag());
        assertEquals(0, onServer.getCount());
    }

    @Test
    public void myDetailOpensFromThePopupAndFromTheOwnRow() {
        // The 150 record is added before sign-up, and both routes into the detail page must show a
        // total containing 150 steps.
        host.band.addRecord((int) (System.currentTimeMillis() / 60000 * 60), false, 150);
        host.signUpAndBind("13800000104", "secret1");
        openMoments();

        // The detail page is opened two ways, from the settings popup and from the own day row.
        // Each time the test waits until the total distance text is filled.
        host.click(R.id.moments_iv_settings);
        host.click(R.id.moments_popup_ll_settings_my_detail);
        host.waitFor(MyDetailActivity.class);
        host.waitFor(() -> ((TextView) host.view(R.id.friend_detail_total_distance)).length() > 0);
        assertEquals("我的详情", ((TextView) host.view(R.id.topbar_title)).getText().toString());
        assertEquals("昵称", ((TextView) host.view(R.id.my_detail_tv_nickname)).getText().toString());
        assertTrue(((TextView) host.view(R.id.friend_detail_total_distance)).getText().toString().contains("150步"));

        host.click(R.id.topbar_btn_back);
        host.click(R.id.moments_rl_my_rank_day);
        host.waitFor(MyDetailActivity.class);
        host.waitFor(() -> ((TextView) host.view(R.id.friend_detail_total_distance)).length() > 0);
        assertTrue(((TextView) host.view(R.id.friend_detail_total_distance)).getText().toString().contains("150步"));
    }

    @Test
    public void anAvatarRequestedBeforeAnyProfileIsStoredSetsNothingAndDoesNotCrash() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler records exceptions from any thread instead of letting them escape. The
        // finally block puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            ImageView avatar = new ImageView(host.app);
            BitmapUtils.displayImage(host.app, "https://api.example:8202/avatar/1.png", avatar, true);
            // Polls up to 100 times at 20 ms, about two seconds, stopping early on a crash, then
            // gives the main looper 100 ms for posted work.
            for (int i = 0; i < 100 && crash.get() == null; i++) {
                Thread.sleep(20);
            }
            host.advance(100);
            // The crash's text is the assert message, so a failure shows the exception.
            assertNull(String.valueOf(crash.get()), crash.get());
            assertNull(avatar.getDrawable());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private void openMoments() {
        openMoments(host);
    }

    /** 从主页的侧边栏进入好友排行，等日榜显示 */
    static void openMoments(AppHost host) {
        host.click(R.id.iv_settings);
        host.advance(1000);
        host.click(R.id.main_broadside_btn_friend);
        host.waitFor(MomentsActivity.class);
        // The own day row's steps text is filled only once the day rank has loaded, so it marks
        // the screen as ready.
        host.waitFor(() -> ((TextView) host.view(R.id.moments_rl_my_rank_day).findViewById(R.id.rank_item_tv_steps)).length() > 0);
    }

    private ListView rows(int listId) {
        // Settles before every read so the list's children reflect finished loads.
        host.settle();
        return (ListView) host.view(listId);
    }

    /** 列表一行里看得见的文字，以空格分开 */
    private String row(int listId, int position) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] { R.id.rank_item_tv_username, R.id.rank_item_tv_steps, R.id.rank_item_tv_rank,
                R.id.rank_item_tv_reacheds }) {
            TextView text = (TextView) rows(listId).getChildAt(position).findViewById(id);
            // Views missing from a layout are skipped, so day rows give three fields and week and
            // month rows four.
            if (text != null) {
                sb.append(sb.length() > 0 ? " " : "").append(text.getText());
            }
        }
        return sb.toString();
    }

    private String text(int layoutId, int id) {
        return ((TextView) host.view(layoutId).findViewById(id)).getText().toString();
    }

    /** 服务器上今天日榜里 userid 的一项（以 App 用户的身份取） */
    private RankItemEntity dayRankEntry(String userid) {
        AtomicReference<List<RankItemEntity>> rank = new AtomicReference<>();
        // Success stores the list that the wait below polls for; onFail throws an AssertionError
        // from the callback.
        HttpManager.getRank(XUserManage.getToken(BandApplication.getAppContext()), "1", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankItemEntities) {
                rank.set(rankItemEntities);
            }

            @Override
            public void onFail() {
                throw new AssertionError("getRank failed");
            }
        });
        host.waitFor(() -> rank.get() != null);
        for (RankItemEntity entity : rank.get()) {
            if (entity.getUserid().equals(userid)) {
                return entity;
            }
        }
        // If no entry has the user id, the test fails naming that id.
        throw new AssertionError(userid + " not in the day rank");
    }

    /**
     * 另一个用户：用 App 自己的 HttpManager 以他的身份三方登录，提交昵称（男）和今天的统计
     * （距离 0.7 米一步，卡路里 0.04 千卡一步，目标 8000 步）；返回他的 userid
     */
    static String otherUser(AppHost host, String openid, String nickname, int steps) throws Exception {
        AtomicReference<TokenRespone> login = new AtomicReference<>();
        HttpManager.thirdLogin(openid, login::set);
        host.waitFor(() -> login.get() != null);
        String userid = Await.userId(login.get());
        String token = Await.accessToken(userid);
        MyUserInfo info = new MyUserInfo(new IUserInfo.Birth(1990, 1), (byte) 170, (byte) 60);
        info.setUserName(nickname);
        AtomicReference<BaseHttpRespone> reply = new AtomicReference<>();
        HttpManager.submitUserInfo(token, info, reply::set);
        host.waitFor(() -> reply.get() != null);
        // The reply is cleared so the next wait sees only the statistics reply.
        reply.set(null);
        // Fields are derived from steps: 9000 steps give 360 for the third value, 6300 for the
        // fifth, 90 for the sixth and 9000 × 100 / 8000 = 112 for the seventh; the timestamp is in
        // seconds.
        HttpManager.submitSportStatistics(token, new MySportStatistics(steps, 0, steps * 0.04f, 0, steps * 0.7f,
                steps / 100, steps * 100 / 8000, (int) (System.currentTimeMillis() / 1000)), reply::set);
        host.waitFor(() -> reply.get() != null);
        return userid;
    }
}
