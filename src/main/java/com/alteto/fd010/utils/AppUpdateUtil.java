/*
 * Checks the server for a newer Android app version and, when one exists, offers a dialog that
 * downloads and installs the APK. requestNewAppVersion builds the token, device MAC and version
 * JSON from the static helpers and sends them through HttpManager.getVersion. In the callback it
 * compares the local versionName with the returned version; an older local version leads to
 * showTwoBtnDialogInMain, whose confirm button opens UpdateVersionDialog and, on success, calls
 * installApk. saveCheckAppVersionTime and shouldCheckNewAppVersion share two SharedPreferences
 * timestamps so callers can limit automatic checks to one per day, with a Wi-Fi check also
 * counting on other networks.
 */
package com.alteto.fd010.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zensatix.net.UpdateVersionDialog;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.entity.MyVersionJson;
import com.zensatix.net.entity.MyVersionNote;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.R;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.MD5Util;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateUtil {
    private static final String TAG = "AppUpdateUtil";
    
    /**
     * Preference key for the time of the last check made while the network type was WIFI.
     */
    private static final String LAST_TIME_CHECK_APP_VERSION_WIFI = "LAST_TIME_CHECK_APP_VERSION_WIFI";    
    /**
     * Preference key for the time of the last check on any network that returned a body.
     */
    private static final String LAST_TIME_CHECK_APP_VERSION = "LAST_TIME_CHECK_APP_VERSION";    
    
    
    /**
     * Set before the request and cleared first thing in the callback, so a second call before the
     * callback runs is rejected and logged.
     */
    private boolean isRequestingNewVersion = false;
    /**
     * Supplies the context, the toasts and the dialogs, and launches the installer; the instance
     * is tied to this one Activity.
     */
    private Activity mActivity = null;
    private UpdateVersionDialog updateVersionDialog = null;
    

    public AppUpdateUtil(Activity activity) {
        this.mActivity = activity;
    }
    
    /**
     * Returns the installed versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context context)
    {
        String appVersion = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
    
    /**
     * Fills four fields keyed by BaseUrls.PARAMS_VERSION[0] to [3]: the app version, an empty
     * iosVerison, the given btVersion and an empty stVersion. On a fresh object accumulate acts
     * like put as long as the four keys differ; a repeated key would turn its value into an array.
     */
    public static String getVersionJsonString(Context context, String btVersion)
    {
        String androidVersion = getAppVersion(context);
        String iosVerison = "";
        String stVersion = "";

        JSONObject json = new JSONObject();
        try {
            json.accumulate(BaseUrls.PARAMS_VERSION[0], androidVersion);
            json.accumulate(BaseUrls.PARAMS_VERSION[1], iosVerison);
            json.accumulate(BaseUrls.PARAMS_VERSION[2], btVersion);
            json.accumulate(BaseUrls.PARAMS_VERSION[3], stVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        return json.toString();
    }    
    
    public static String getUpdateToken()
    {
        String appid = "YOUR_APP_ID";
        String token = "{\"appid\":\"" + appid + "\",\"userid\":\"456\"}";

        LogUtils.i(TAG, "token:" + token);
        return token;
    }
    
    /**
     * Uses the MAC saved in preferences, or FD010VersionData.createDefaultMac() when the saved
     * value is null or empty.
     */
    public static String getUpdateMac()
    {
        String fd010Mac = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC);
        if (TextUtils.isEmpty(fd010Mac)) {
            fd010Mac = FD010VersionData.createDefaultMac();
        }
        return fd010Mac;
    }
    
    /**
     * When ignoreSpecVersion is true, a version the user stored as not-to-update gets no dialog.
     * showToast decides whether each outcome also shows a toast, so a silent background check can
     * pass false.
     */
    public void requestNewAppVersion(final boolean ignoreSpecVersion, final boolean showToast) {
        if (isRequestingNewVersion) {
            LogUtils.e(TAG, "requestNewAppVersion failed: It has beening requesting...");
            return;
        }
        isRequestingNewVersion = true;
        String token = getUpdateToken();
        String clientMac = getUpdateMac();
        String versionStr = getVersionJsonString(mActivity, "");
        
        HttpManager.getVersion(token, 
            NspParamsFactory.versionType.ANDROID_APP_VERSION, clientMac, versionStr, new HttpAsynTask.HttpResultListener() {
                
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    // Cleared before any other work so that every return path below, including the
                    // JSONException one, allows the next request.
                    isRequestingNewVersion = false;
                    if (httpBaseRespone != null && httpBaseRespone.getRetstring() != null) {
                        // 记录最后检测时间
                        saveCheckAppVersionTime();
                        try {
                            // 解析返回的jsonstring
                            LogUtils.i(TAG, "getNewAppDetail 返回: " + httpBaseRespone.toString());
                            // The body must be a JSON array whose first element describes the
                            // version, and that element's note field is itself a JSON string
                            // parsed into MyVersionNote. An empty array or malformed text throws
                            // JSONException, which is only printed below, with no toast.
                            MyVersionJson myVersionJson = new MyVersionJson(new JSONArray(httpBaseRespone.getRetstring()).getJSONObject(0));
                            MyVersionNote myVersionNote = new MyVersionNote(new JSONObject(myVersionJson.getNote()));
                            if (myVersionJson == null || myVersionNote == null) {
                                if (showToast) {
                                    ToastUtil.makeText(mActivity, R.string.about_check_version_toast_parse_apk_fail, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            
                            String btVersion = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), 
                                                   SharedPreferencesUtils.SERVICE_BAND_VERSION);;
                            LogUtils.i(TAG, "btVersion:" + btVersion);
                            //判断app是否是最新版本
                            if (FirmwareUpdateUtil.isLocalVersionNewest(getAppVersion(mActivity), myVersionJson.getVersion())) {
                                //已经是最新版本
                                if (showToast) {
                                    ToastUtil.makeText(mActivity, R.string.about_check_version_toast_app_is_newest, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {
                                // The skip key is APP_VERSION_NOT_UPDATE followed by the decimal
                                // resource id of about_check_version_app_update, so the stored
                                // ignored version is looked up under that numeric id.
                                String key = SharedPreferencesUtils.APP_VERSION_NOT_UPDATE + String.valueOf(R.string.about_check_version_app_update);
                                String ignoreVersion = SharedPreferencesUtils.getSharedStringData(
                                        BandApplication.getAppContext(), key);
                                // Example: ignored version 1.2.0 and server version 1.2.0 give no
                                // dialog when ignoreSpecVersion is true, but show it when it is
                                // false. A null ignoreVersion never equals the server version, so
                                // the dialog appears.
                                if (!myVersionJson.getVersion().equals(ignoreVersion) || !ignoreSpecVersion) {
                                    // The download is saved under a name built from the server
                                    // version, for example fd010_1.3.0.apk for version 1.3.0.
                                    String apkFileName = "fd010_" + myVersionJson.getVersion() + ".apk";
                                    
                                    // The callback can arrive after the Activity has begun
                                    // finishing, and a dialog on a window that is going away
                                    // fails, so the offer is dropped in that case.
                                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                        showTwoBtnDialogInMain(myVersionJson.getUrl(), 
                                            apkFileName, myVersionNote);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.i(TAG, "getVersion 返回: 访问失败");
                        if (httpBaseRespone != null) {
                            String retCodeStr = httpBaseRespone.getRetcode();
                            if (retCodeStr != null) {
                                retCodeStr = retCodeStr.trim();
                                // These return codes get the same result as an up-to-date version.
                                // Any other code, a null code, a null response or a response
                                // without a body falls through to the network-unavailable toast.
                                if ("10001".equals(retCodeStr)
                                        || "10002".equals(retCodeStr)
                                        || "10003".equals(retCodeStr)
                                        || "10004".equals(retCodeStr)
                                        || "10014".equals(retCodeStr)
                                        || "10015".equals(retCodeStr)
                                        || "11000".equals(retCodeStr)
                                        || "10041".equals(retCodeStr)) {
                                    // 已经是最新版本
                                    if (showToast) {
                                        ToastUtil.makeText(mActivity, R.string.about_check_version_toast_app_is_newest, Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    return;
                                }
                            }
                        }
                        if (showToast) {
                            ToastUtil.makeText(mActivity, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });
    }
    
    /**
     * 弹出新版本对话框
     */
    private void showTwoBtnDialogInMain(final String url,final String fileName,  MyVersionNote versionNote) {
        // Builds the dialog text: optional version-name and size lines, a notes heading, then up
        // to four sections. Each section is re-indented by replacing every newline with a newline
        // plus eight spaces. Example: a debug value of "a\nb" becomes the fix heading followed by
        // "        a" and "        b". With no sections, one placeholder line is added instead.
        StringBuilder sbBuilder = new StringBuilder();
        boolean hasUpdateNote = false;
        if (!TextUtils.isEmpty(versionNote.getVersionname())) {
            sbBuilder.append("版本号:").append(versionNote.getVersionname()).append("\n");
        }
        if (!TextUtils.isEmpty(versionNote.getSize())) {
            sbBuilder.append("版本大小:").append(versionNote.getSize()).append("\n");
        }
        sbBuilder.append("更新说明：\n");
        
        if (!TextUtils.isEmpty(versionNote.getDebug())) {
            hasUpdateNote = true;
            sbBuilder.append("    修复:\n        ")
                    .append(versionNote.getDebug().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(versionNote.getUpdate())) {
            hasUpdateNote = true;
            sbBuilder.append("    更新:\n        ")
                    .append(versionNote.getUpdate().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(versionNote.getNewadd())) {
            hasUpdateNote = true;
            sbBuilder.append("    新增:\n        ")
                    .append(versionNote.getNewadd().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(versionNote.getOther())) {
            hasUpdateNote = true;
            sbBuilder.append("    其它:\n        ")
                    .append(versionNote.getOther().replace("\n", "\n        "));
        }
        
        if (!hasUpdateNote) {
            sbBuilder.append("    无");
        }
        
        // The version name also goes to DialogUtil as a separate argument alongside the built
        // text.
        DialogUtil.getInstance().showNewAppVersionDialog(mActivity, versionNote.getVersionname(), sbBuilder.toString(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts a download; any other button does
                        // nothing here.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Log.e("MianActivity", "btnConfirm - onClick");
                            // The dialog is kept in updateVersionDialog. Its downloadSuccess
                            // result is used as the local APK path, which is hashed for the log
                            // and then handed to installApk.
                            updateVersionDialog = new UpdateVersionDialog(mActivity, url, 
                                fileName, new UpdateVersionDialog.DownloadListener() {
                                    
                                    @Override
                                    public void downloadSuccess(String result) {
                                        if (result != null) {
                                            //下载成功
                                            try {
                                                // The MD5 is only logged and not compared with
                                                // anything; if reading the file throws IOException,
                                                // installation still goes ahead.
                                                String md5 = MD5Util.getFileMD5String(result);
                                                LogUtils.i(TAG, "apk md5:" + md5);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            installApk(result);
                                            
                                            Toast.makeText(mActivity, R.string.about_check_version_toast_download_success, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                
                            }, 1, 1, R.layout.dialog_layout_apk_download);

                            updateVersionDialog.show();
                        }
                    }

                  });
    }
    
    /**
     * Opens the system package installer on the APK at path by sending an ACTION_VIEW intent with
     * the APK MIME type.
     */
    private void installApk(final String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(path));
        // Android 7 起不能把 file:// 交给别的 App，经 FileProvider 以 content:// 交出并授权读取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri,  "application/vnd.android.package-archive");
        mActivity.startActivity(intent); 
    }
    
    /**
     * Compares calendar days as yyyy/MM/dd strings in the user's time zone. On Wi-Fi only the
     * Wi-Fi timestamp counts; off Wi-Fi, a check today on either timestamp blocks another.
     * Example: last mobile check today and last Wi-Fi check yesterday gives true on Wi-Fi and
     * false on mobile.
     */
    public static boolean shouldCheckNewAppVersion() {
        boolean shouldCheckNewVersion = false;
        
        Context context = BandApplication.getAppContext();
        String curDay = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd");
        long lastTimeStampWifi = SharedPreferencesUtils.getSharedlongData(BandApplication.getAppContext(), 
            AppUpdateUtil.LAST_TIME_CHECK_APP_VERSION_WIFI);
        if ("WIFI".equals(NetWorkUtils.getNetworkType(context))) {
            String lastDay = DateConvertUtils.convertUTCToUser(lastTimeStampWifi, "yyyy/MM/dd");
            if (curDay.equals(lastDay)) {
                shouldCheckNewVersion = false;
            } else {
                shouldCheckNewVersion = true;
            }
        } else {
            long lastTimeStamp = SharedPreferencesUtils.getSharedlongData(BandApplication.getAppContext(), 
                AppUpdateUtil.LAST_TIME_CHECK_APP_VERSION);
            String lastDay = DateConvertUtils.convertUTCToUser(lastTimeStamp, "yyyy/MM/dd");
            String lastDayWifi = DateConvertUtils.convertUTCToUser(lastTimeStampWifi, "yyyy/MM/dd");
            if (curDay.equals(lastDay) || curDay.equals(lastDayWifi)) {
                shouldCheckNewVersion = false;
            } else {
                shouldCheckNewVersion = true;
            }
        }
        
        return shouldCheckNewVersion;
    }
    
    /**
     * Always updates the any-network time, and the Wi-Fi time only when the current network type
     * is WIFI, which is what lets shouldCheckNewAppVersion treat the two differently.
     */
    private static void saveCheckAppVersionTime() {
        Context context = BandApplication.getAppContext();
        SharedPreferencesUtils.setSharedLongData(context, AppUpdateUtil.LAST_TIME_CHECK_APP_VERSION, 
            System.currentTimeMillis());
        if ("WIFI".equals(NetWorkUtils.getNetworkType(context))) {
            SharedPreferencesUtils.setSharedLongData(context, 
                AppUpdateUtil.LAST_TIME_CHECK_APP_VERSION_WIFI, 
                System.currentTimeMillis());
        }
    }
}
