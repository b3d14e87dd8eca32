/*
 * Static entry points that turn each client request into an encrypted service call and start it on
 * a new task object, with results going to a listener the caller supplies. Most public methods
 * take a service id from BaseUrls and a plain parameter string from NspParamsFactory. They then
 * pass both to one of two private helpers or build the request body themselves. Token and account
 * calls use the token cipher and attach an MD5 fingerprint instead of an access token. Data calls
 * use the other cipher and carry the access token with no fingerprint. No state is kept between
 * calls apart from the log tag.
 */
package com.zensatix.net.manager;

import android.util.Log;

import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.HttpCheckVersionAsynTask;
import com.zensatix.net.net.account.HttpAccountAsynTask;
import com.zensatix.net.net.headimage.DownImageAsynTask;
import com.zensatix.net.net.headimage.DownImageByUrlAsynTask;
import com.zensatix.net.net.headimage.UpImageAsynTask;
import com.zensatix.net.net.headimage.UpImageByNspAsynTask;
import com.zensatix.net.net.token.TokenAsynTask;
import com.zensatix.net.net.verify.VerifyAsynTask;
import com.zensatix.net.util.AESUtils;
import com.zensatix.net.util.JsonReader;
import com.zensatix.net.util.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpManager {

    /**
     * Log tag shared by the image-upload and rank-parsing log lines.
     */
    private static final String TAG = "HttpManager";

    /**
     * 获取token
     */
    public static void getToken(String userid, String password, TokenAsynTask.HttpTokenResultListener listener) {

        // getToken and login build exactly the same request: same service, same login parameters,
        // same encrypt-and-fingerprint path.
        String nsp_svc = BaseUrls.MODULE_TOKEN;
        String nsp_params = NspParamsFactory.createLoginParamsString(userid, password);
        executeTokenAsynTask(nsp_svc, nsp_params, listener);
    }


    /**
     * 登录请求，获取access_token
     */
    public static void login(String userid, String password, TokenAsynTask.HttpTokenResultListener listener) {

        String nsp_svc = BaseUrls.MODULE_TOKEN;
        String nsp_params = NspParamsFactory.createLoginParamsString(userid, password);
        executeTokenAsynTask(nsp_svc, nsp_params, listener);
    }


    /**
     * 三方登录
     */
    public static void thirdLogin(String userid, TokenAsynTask.HttpTokenResultListener listener) {

        String nsp_svc = BaseUrls.MODULE_TOKEN;
        // Only the user id goes into the parameters here; no password is sent, unlike login and
        // regiest.
        String nsp_params = NspParamsFactory.createThirdLoginParamsString(userid);
        executeTokenAsynTask(nsp_svc, nsp_params, listener);
    }


    /**
     * 注册请求
     */
    public static void regiest(String userid, String password, TokenAsynTask.HttpTokenResultListener listener) {

        String nsp_svc = BaseUrls.MODULE_TOKEN;
        // Shares the token service and the encryption path with login; only the parameter string
        // from the factory differs.
        String nsp_params = NspParamsFactory.createRegisterParamsString(userid, password);
        executeTokenAsynTask(nsp_svc, nsp_params, listener);
    }

    /**
     * 验证手机号码
     */
    public static void verify(String appKey, String phone, String zone, String code, VerifyAsynTask.HttpVerifyResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SECURITY_CODE;
        // appKey, phone, zone and code all go into one parameter string, which is then encrypted
        // as a whole.
        String nsp_params = NspParamsFactory.createVerifyParamsString(appKey, phone, zone, code);
        // Stays null if encoding or encryption throws, because it is only assigned after
        // encryption succeeds; the request is then sent with a null fingerprint.
        String finger_print = null;
        try {
            // Uses the token cipher, as the login calls do, and strips newline characters from the
            // cipher output before it is used as a parameter and hashed.
            nsp_params = AESUtils.TOKENAESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
            // Unlike executeTokenAsynTask, this hashes the URL-encoded (UTF-8) ciphertext, so
            // characters such as + and = are hashed in escaped form; e.g. a ciphertext ending
            // "a+b=" is hashed as "a%2Bb%3D".
            finger_print = MD5Utils.MD5(URLEncoder.encode(nsp_params, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Constructor slots in order: service, parameters, no access token, two null slots, then
        // the fingerprint.
        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, null, null, null, finger_print);
        // The outcome reaches the caller through listener, not through a return value.
        new VerifyAsynTask(listener).execute(httpBody);
    }


    /**
     * Shared by getToken, login, thirdLogin and regiest: encrypts the parameters with the token
     * cipher, hashes the result and starts a TokenAsynTask.
     */
    private static void executeTokenAsynTask(String nsp_svc, String nsp_params, TokenAsynTask.HttpTokenResultListener listener) {

        try {
            // If encoding or encryption throws, the stack trace is printed and nsp_params keeps
            // the plain value it was passed in with.
            nsp_params = AESUtils.TOKENAESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Computed outside the try, so a fingerprint is always produced from whatever nsp_params
        // holds; the raw ciphertext is hashed, not the URL-encoded form used in verify.
        String finger_print = MD5Utils.MD5(nsp_params);

        // Token requests carry the fingerprint in place of an access token.
        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, null, null, null, finger_print);
        new TokenAsynTask(listener).execute(httpBody);
    }


    /**
     * fota升级结果提交
     */
    public static void submitUpgradeReslut(String token, HttpAsynTask.HttpResultListener listener) {
        // The token argument is forwarded as the access token, and the parameters come from the
        // same factory call that submitUserSetting uses.
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createSubmitUserSettingParamsString();
        executeHttpAsynTask(nsp_svc, nsp_params, token, listener);
    }


    /**
     * 重置密码
     */
    public static void reSetPassword(String userid, String newpasswd, HttpAccountAsynTask.HttpAccountResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_ACCOUNT_NEW;
        // Unlike changePassword, no old password goes into the parameters.
        String nsp_params = NspParamsFactory.createResetPasswordParamsString(userid, newpasswd);
        try {
            nsp_params = AESUtils.TOKENAESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One-argument URLEncoder.encode uses the platform default charset, so this matches
        // verify's UTF-8 hashing only where that default is UTF-8.
        String finger_print = MD5Utils.MD5(URLEncoder.encode(nsp_params));

        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, null, null, null, finger_print);
        // Account requests run through HttpAccountAsynTask rather than TokenAsynTask, though the
        // body has the same shape as a token request.
        new HttpAccountAsynTask(listener).execute(httpBody);

    }


    /**
     * 修改密码
     */
    public static void changePassword(String userid, String oldpasswd, String newpasswd,
                                      HttpAccountAsynTask.HttpAccountResultListener listener) {

        String nsp_svc = BaseUrls.MODULE_ACCOUNT_NEW;
        String nsp_params = NspParamsFactory.createChangePasswordParamsString(userid, oldpasswd, newpasswd);

        try {
            nsp_params = AESUtils.TOKENAESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MD5 of the raw ciphertext, as in executeTokenAsynTask, not of its URL-encoded form as in
        // reSetPassword.
        String finger_print = MD5Utils.MD5(nsp_params);

        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, null, null, null, finger_print);

        new HttpAccountAsynTask(listener).execute(httpBody);
    }

    /**
     * 提交用户信息
     */
    public static void submitUserInfo(String access_token, MyUserInfo userInfo, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        // The factory turns the user info object into the parameter string; this method only picks
        // the setting service.
        String nsp_params = NspParamsFactory.createSubmitUserInfoParamsString(userInfo);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);

    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createGetUserInfoParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 提交用户目标
     */
    public static void submitUserTarget(String access_token, MyTargetInfo targetInfo, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createSubmitUserTargetParamsString(targetInfo);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 获取用户目标
     */
    public static void getUserTarget(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createGetUserTargetParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交用户设置
     */
    public static void submitUserSetting(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        // No settings argument is taken; the factory supplies the whole parameter content.
        String nsp_params = NspParamsFactory.createSubmitUserSettingParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取用户设置
     */
    public static void getUserSetting(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createGetUserSettingParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 绑定手环
     */
    public static void bindDevice(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createBindDeviceParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    public static void bindDevice2(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        // Differs from bindDevice only in the factory method that builds the parameters.
        String nsp_params = NspParamsFactory.createBindDeviceParamsString2();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 解绑手环
     */
    public static void disBindDevice(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createDisbindDeviceParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 绑定状态查询
     */
    public static void getDeviceBindStatus(String access_token, String mac, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        // The MAC address reaches the factory as given; no format check happens here.
        String nsp_params = NspParamsFactory.createCheckbindDeviceParamsString(mac);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 直接解绑
     */
    public static void directUnbindDevice(String access_token, String mac, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SETTING;
        String nsp_params = NspParamsFactory.createDirectUnbindDeviceParamsString(mac);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交每日总步数
     */
    public static void submitSportTotalStatistics(String access_token, int totalStep, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SPORT;
        // Factory overload taking a bare step count, separate from the MySportStatistics overload
        // used by submitSportStatistics.
        String nsp_params = NspParamsFactory.createSubmitSportStatisticsParamsString(totalStep);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }



    /**
     * 提交用户运动统计数据
     */
    public static void submitSportStatistics(String access_token, MySportStatistics sportStatistics, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SPORT;
        String nsp_params = NspParamsFactory.createSubmitSportStatisticsParamsString(sportStatistics);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取用户运动统计数据
     */
    public static void getSportStatistics(String access_token, String datebegin, String dateend, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SPORT;
        // No parsing or validation of datebegin and dateend happens here; they go to the factory
        // as given.
        String nsp_params = NspParamsFactory.createGetSportStatisticsParamsString(datebegin, dateend);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交运动详情（每天
     */
    public static void submitSportDetail(String access_token, List<SportData> sportDatas, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SPORT;
        // The whole list becomes one parameter string, so a single request carries every SportData
        // entry passed in.
        String nsp_params = NspParamsFactory.createSubmitSportDetailParamsString(sportDatas);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取运动详情（每天
     */
    public static void getSportDetail(String access_token, String datebegin, String dateend, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SPORT;
        String nsp_params = NspParamsFactory.createGetSportDetailParamsString(datebegin, dateend);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交用户最近一次睡眠统计数据
     */
    public static void submitSleepStatistics(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SLEEP;
        // Takes no data argument; whatever is submitted comes from the factory method itself.
        String nsp_params = NspParamsFactory.createSubmitSleepStatisticsParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取用户最近一次睡眠统计数据
     */
    public static void getSleepStatistics(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SLEEP;
        String nsp_params = NspParamsFactory.createGetSleepStatisticsParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交用户最近一次睡眠详细数据
     */
    public static void submitSleepDetail(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SLEEP;
        String nsp_params = NspParamsFactory.createSubmitSleepDetailParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 提交fota升级信息回执
     */
    public static void submitUpgradeResult(String access_token, boolean isSuccessed, boolean isBluetooth, HttpAsynTask.HttpResultListener listener) {
        // The service id here is a literal instead of a BaseUrls constant like the other calls.
        String nsp_svc = "5";
        // Both flags go to the factory, which decides how they appear in the parameters.
        String nsp_params = NspParamsFactory.createSubmitUpgradeResultParamsString(isSuccessed, isBluetooth);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取用户最近一次睡眠详细数据
     */
    public static void getSleepDetail(String access_token, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SLEEP;
        String nsp_params = NspParamsFactory.createGetSleepDetailParamsString();

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 异步真正执行的方法
     */
    private static void executeHttpAsynTask(String nsp_svc, String nsp_params, String access_token,
                                            HttpAsynTask.HttpResultListener listener) {

        // Data calls use AESCBCNoPaddingAddZero, not the token cipher of the login and account
        // calls; on an exception the stack trace is printed and nsp_params keeps its plain value.
        try {
            nsp_params = AESUtils.AESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Carries the access token with a null fingerprint, the reverse of token and account
        // requests.
        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, access_token, null, null, null);
        // A new task object is created for every request, so no task instance is reused.
        new HttpAsynTask(listener).execute(httpBody);
    }


    /**
     * 查询升级版本信息
     */
    public static void getVersion(String access_token, NspParamsFactory.versionType type, String mac, String versionJson, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_CHECK_VERSION;
        // Version checks bypass executeHttpAsynTask: the parameter string is sent without AES
        // encryption and runs through HttpCheckVersionAsynTask, though the listener type is the
        // same as other data calls.
        String nsp_params = NspParamsFactory.createCheckVerisonParamsString(type, mac, versionJson);
        BaseHttpBody httpBody = new BaseHttpBody(nsp_svc, nsp_params, access_token, null, null, null);
        new HttpCheckVersionAsynTask(listener).execute(httpBody);
    }


    /**
     * 上传图片
     */
    public static void upLoadImage(String access_token, String fileUri, String fileName, UpImageAsynTask.HttpImageResultListener listener) {
        Log.d(TAG, "upLoadImage: filePath= " + fileUri);
        // Nothing is encrypted here; the task receives three strings in the order token, file
        // path, file name.
        new UpImageAsynTask(listener).execute(access_token, fileUri, fileName);
    }

    /**
     * 后台下载图片
     */
    public static void dowloadLoadImage(String access_token, DownImageAsynTask.HttpDownImageResultListener listener) {
        // Only the access token is handed to the task.
        new DownImageAsynTask(listener).execute(access_token);
    }


    /**
     * 上传图片
     */
    public static void upLoadImageByNsp(String access_token, String fileUri, String fileName, UpImageByNspAsynTask.HttpImageResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_IMAGE;
        String nsp_params = NspParamsFactory.createUploadFileParamsString(fileName);
        try {
            // Only the parameter string naming the file is encrypted, with the data-call cipher
            // rather than the token cipher.
            nsp_params = AESUtils.AESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged after encryption, so the parameter line shows ciphertext unless encryption threw.
        Log.i(TAG, "upLoadImage: nsp_svc = " + nsp_svc);
        Log.i(TAG, "upLoadImage: nsp_params = " + nsp_params);

        Log.d(TAG, "upLoadImage: filePath= " + fileUri);
        // Five positional strings: service, encrypted parameters, token, file path, file name.
        new UpImageByNspAsynTask(listener).execute(nsp_svc, nsp_params, access_token, fileUri, fileName);
    }

    /**
     * 后台下载图片
     */
    public static void dowloadLoadImageByUrl(String url, DownImageByUrlAsynTask.HttpDownImageResultListener listener) {
        // No token is passed; the URL is the task's only input.
        new DownImageByUrlAsynTask(listener).execute(url);
    }


    /**
     * 获取friend data
     */
    public static void getFriendData(String access_token, String friendid, String select, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SOCIAL;
        // friendid and select reach the factory unchanged.
        String nsp_params = NspParamsFactory.createGetFriendDataParamsString(friendid, select);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 获取排名
     */
    public static void getRank(String access_token, String select, final GetRankCallBack getRankCallBack) {
        String nsp_svc = BaseUrls.MODULE_SOCIAL;
        // The caller's GetRankCallBack is wrapped in a HttpResultListener, so callers receive
        // parsed RankItemEntity objects instead of the raw response.
        String nsp_params = NspParamsFactory.createGetRankParamsString(select);
        HttpAsynTask.HttpResultListener listener = new HttpAsynTask.HttpResultListener() {

            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                // onFail is chosen for a null response, a null retstring, or a JSONException while
                // parsing.
                if (httpBaseRespone != null) {
                    String retString = httpBaseRespone.getRetstring();
                    if (retString != null) {
                        // Built fresh for each response; if parsing fails partway, the list is
                        // dropped and onSuccess never sees a partial list.
                        ArrayList<RankItemEntity> rankItemEntityList = new ArrayList<>();
                        try {
                            // retString must be a top-level JSON array; an array of two objects
                            // yields a list of two entities, while "[]" yields an empty list
                            // passed to onSuccess, not onFail.
                            JSONArray jsonArray = new JSONArray(retString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString returns each element as text, which JsonReader parses
                                // into one RankItemEntity; list order follows array order.
                                rankItemEntityList.add(JsonReader.parseRankItemEntity(jsonArray.getString(i)));
                            }
                            getRankCallBack.onSuccess(rankItemEntityList);
                        } catch (JSONException e) {
                            // The callback gets no detail about the error; only the log line
                            // records it.
                            getRankCallBack.onFail();
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        getRankCallBack.onFail();
                    }
                } else {
                    getRankCallBack.onFail();
                }
            }
        };
        // Uses the shared helper, so the rank request is encrypted and carries the token like
        // other data calls.
        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 朋友点赞
     */
    public static void submitLikeButton(String access_token, String flag, String friendid, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SOCIAL;
        // flag and friendid reach the factory unchanged.
        String nsp_params = NspParamsFactory.createLikeButtonParamsString(flag, friendid);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }


    /**
     * 搜索朋友
     */
    public static void searchFriend(String access_token, String nickname, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_SOCIAL;
        // There is no trimming or empty check here; the nickname is passed as given.
        String nsp_params = NspParamsFactory.createSearchFriendParamsString(nickname);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

    /**
     * 获取广告推送
     */
    public static void getAdPush(String access_token, String resolution, HttpAsynTask.HttpResultListener listener) {
        String nsp_svc = BaseUrls.MODULE_AD_PUSH;
        // resolution is forwarded to the factory unchanged as a string.
        String nsp_params = NspParamsFactory.createGetAdPushParamsString(resolution);

        executeHttpAsynTask(nsp_svc, nsp_params, access_token, listener);
    }

}
