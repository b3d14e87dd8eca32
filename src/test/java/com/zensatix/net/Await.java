/*
 * Test helpers that wait for background work while running the Robolectric main looper, plus a
 * sign-in done the way the login screen does it. until polls a condition, idling the main looper
 * between checks so callbacks posted to it can run, and fails after about 10 seconds. result waits
 * for an AtomicReference to be set. signIn calls HttpManager.thirdLogin, reads the userid from the
 * decrypted token, builds an access_token from it and stores it with XUserManage.
 */
package com.zensatix.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.util.AESUtils;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** 测试用: 等待后台任务的结果(其间空转主线程 looper)，以及按登录页的做法登录、做出 access_token */
public class Await {

    public static void until(BooleanSupplier done) {
        // Wall-clock deadline of 10000 ms; the 5 ms sleep each round keeps the loop from spinning
        // while background threads work.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Posted callbacks run only when the paused main looper is idled, so without this a
            // reply delivered on the main thread would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> T result(AtomicReference<T> result) {
        // A null value counts as not yet set, so a callback that stores null waits out the full
        // timeout and fails.
        until(() -> result.get() != null);
        return result.get();
    }

    /** 三方登录(无帐号时建立)，把 access_token 存入 XUserManage 并返回 */
    public static String signIn(String userid) throws Exception {
        AtomicReference<TokenRespone> reply = new AtomicReference<>();
        HttpManager.thirdLogin(userid, reply::set);
        assertNotNull(result(reply).getToken());
        String token = accessToken(userId(reply.get()));
        XUserManage.setToken(BandApplication.getAppContext(), token);
        return token;
    }

    /** 登录、注册答复的 token 里的 userid */
    public static String userId(TokenRespone reply) throws Exception {
        // The token is decrypted to JSON and its userid field returned; a token without that field
        // throws JSONException.
        return new JSONObject(AESUtils.TOKEN_RET_AESCBCNoPaddingDecrypt(reply.getToken())).getString("userid");
    }

    /** 按登录页的做法由 userid 做出 access_token */
    public static String accessToken(String userid) throws Exception {
        // The appid and userid JSON is built by concatenation, and its UTF-8 bytes are encrypted
        // and encoded by AESCBCNoPaddingAddZero.
        return AESUtils.AESCBCNoPaddingAddZero(("{\"appid\":\"YOUR_APP_ID\",\"userid\":\"" + userid + "\"}").getBytes("utf-8"));
    }
}
