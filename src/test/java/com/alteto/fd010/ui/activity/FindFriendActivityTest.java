/*
 * Checks the nickname search screen, opened from the menu in the moments screen. Another user with
 * 9000 steps is created before signing up. A partial nickname lists that user in one row, and
 * tapping the row opens a detail screen with the user's totals. Unknown and blank nicknames are
 * checked by their toasts.
 */
package com.alteto.fd010.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.host.AppHost;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30 按昵称查找好友，看好友详情 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {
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
    public void aFriendFoundByNicknameShowsHisTotals() throws Exception {
        // This user exists on the server before the signed-in user is created, so the search can
        // find them.
        MomentsActivityTest.otherUser(host, "qq-hood", "小红帽", 9000);
        host.signUpAndBind("13800000201", "secret1");
        openFindFriend();

        // One character of the nickname is enough to match.
        host.type(R.id.edt_nick_name, "红");
        host.click(R.id.iv_find_friend);
        // The wait lasts until exactly one row is laid out, because text() reads child 0.
        host.waitFor(() -> results().getChildCount() == 1);
        assertEquals("小红帽", text(R.id.rank_item_tv_username));
        assertEquals("男", text(R.id.rank_item_tv_gender));

        results().getChildAt(0).performClick();
        host.waitFor(FriendDetailActivity.class);
        // The detail fields fill in after the screen opens, so the test waits for the nickname
        // before reading any field.
        host.waitFor(() -> ((TextView) host.view(R.id.my_detail_tv_nickname)).length() > 0);
        assertEquals("小红帽", ((TextView) host.view(R.id.my_detail_tv_nickname)).getText().toString());
        // Every total comes from the single 9000-step record made by otherUser, which is why the
        // record and amount counts are both 1.
        assertEquals("360.0千卡  9000步  6.3km", ((TextView) host.view(R.id.friend_detail_total_distance)).getText().toString());
        assertEquals("1", ((TextView) host.view(R.id.tv_record)).getText().toString());
        assertEquals("1", ((TextView) host.view(R.id.tv_amount)).getText().toString());
        assertEquals("6.3km", ((TextView) host.view(R.id.tv_total_distance)).getText().toString());
        assertEquals("6.3km", ((TextView) host.view(R.id.tv_day)).getText().toString());
    }

    @Test
    public void anUnknownOrEmptyNicknameSaysSo() {
        host.signUpAndBind("13800000202", "secret1");
        openFindFriend();

        host.type(R.id.edt_nick_name, "没有这个人");
        host.click(R.id.iv_find_friend);
        host.waitFor(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match leaves the list without any adapter.
        assertNull(results().getAdapter());

        // A nickname of only spaces counts as empty, and its toast is read at once without
        // waiting.
        host.type(R.id.edt_nick_name, "  ");
        host.click(R.id.iv_find_friend);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** 好友排行右上角的菜单里点查找好友 */
    private void openFindFriend() {
        MomentsActivityTest.openMoments(host);
        host.click(R.id.moments_iv_settings);
        host.click(R.id.moments_popup_ll_settings_find_friend);
        host.waitFor(FindFriendActivity.class);
    }

    private ListView results() {
        return (ListView) host.view(R.id.lv_find_friend);
    }

    private String text(int id) {
        // Reads from the first laid-out row only.
        return ((TextView) results().getChildAt(0).findViewById(id)).getText().toString();
    }
}
