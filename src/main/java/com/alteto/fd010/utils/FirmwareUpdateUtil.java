/*
 * Runs the firmware-update flow for a connected band. sendCommands sends user info, and its send
 * callback starts a sport-data sync behind a blocking progress dialog. The sync-complete broadcast
 * triggers a server query for the newest Bluetooth firmware. If that version is newer and the
 * network is not 2G, the image is fetched with DownloadManager, and a successful download opens an
 * update dialog whose confirm button starts OTA. OTA listener callbacks are posted to a
 * main-looper Handler, which drives the progress dialog and the final result. State shared across
 * these steps: btVersion and mReconnectCallback from sendCommands, fileName and mVersionNote from
 * the version check, mDownloadId for the download receiver, and curProgress for result handling.
 */
package com.alteto.fd010.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.ota.OTAManager;
import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.ISendCallback;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyVersionJson;
import com.zensatix.net.entity.MyVersionNote;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.HttpClientHelp;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.Constants;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.service.BandService;
import com.alteto.fd010.ui.activity.MainActivity;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateUtil {

    private static final String TAG = "FirmwareUpdateUtil";
    private Activity mContext = null;
    /**
     * Set when requestNewBtVersion sends its query and cleared when the server result arrives;
     * while it is true, sendCommands does nothing.
     */
    private boolean isRequestingNewVersion = false;

    /**
     * Stored by sendCommands and passed to ReconnectBleUtil only after the update dialog reports a
     * successful update.
     */
    private ReconnectBleUtil.ReconnectCallback mReconnectCallback;

    private BandService.BandServiceBinder binder = null;

    private String url = null;
    private String fileDir = FileUtils.getFolderPath();
    private String fileName = null;

    /**
     * Firmware version reported by the band, stored by sendCommands; it goes into the server query
     * and is compared with the server's version string.
     */
    private String btVersion = null;
    /**
     * Release notes for the image being downloaded, kept so the download-complete receiver can
     * show them in the update dialog.
     */
    private MyVersionNote mVersionNote = null;

    public FirmwareUpdateUtil(Activity context, BandService.BandServiceBinder binder) {
        this.mContext = context;
        this.binder = binder;
        this.mVersionNote = null;
        this.btVersion = null;

    }

    private BroadcastReceiver mSyncSportCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so each registration handles exactly one sync
            // completion and the next sync can register it again.
            if (intent != null && Constants.ACTION_BROADCAST_SYNC_SPORT_CMPLETE.equals(intent.getAction())) {
                unregisterSyncSportCompleteReceiver();
                LogUtils.i(TAG, "closeProgessDialog(), mContext:" + mContext);
                CustomProgressDialog.closeProgessDialog();

                // Only a MainActivity host refreshes its views and continues to the server version
                // check; with any other activity the flow ends once the dialog is closed.
                if (mContext != null && mContext instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) mContext;
                    mainActivity.refreshViews();
                    mainActivity.getCurrentMinuteSteps();
                    requestNewBtVersion();
                }
            }
        }
    };

    /**
     * Sends the sync command, then shows the dialog and registers the receiver;
     * mSyncSportCompleteReceiver later closes that dialog and unregisters itself.
     */
    private void requestSportDatas() {
        binder.sendCommand(FD010SyncData.getInstance().getBytes());
        showSyncProgressDialog();
        registerSyncSportCompleteReceiver();
    }

    private void showSyncProgressDialog() {
        LogUtils.i(TAG, "showSyncProgressDialog, mContext:" + mContext);
        if (mContext != null) {
            // Closes any progress dialog already showing, so only one is on screen.
            CustomProgressDialog.closeProgessDialog();
            String txt = mContext.getResources().getString(R.string.main_sync_sport_data);
            Dialog progessDialog = CustomProgressDialog.showProgessDialog(mContext, txt);
            // The dialog cannot be cancelled, so it stays up until the sync-complete broadcast
            // closes it.
            progessDialog.setCancelable(false);
        }
    }

    private void registerSyncSportCompleteReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter(Constants.ACTION_BROADCAST_SYNC_SPORT_CMPLETE);
            mContext.registerReceiver(mSyncSportCompleteReceiver, filter);
        }
    }

    private void unregisterSyncSportCompleteReceiver() {
        if (mContext != null) {
            mContext.unregisterReceiver(mSyncSportCompleteReceiver);
        }
    }

    /**
     * Acts only while the band is connected; otherwise the callback is never invoked, so the sync
     * and version check chained in sendCommands never start.
     */
    public void sendUserInfoAndTimeStamp(ISendCallback callback) {
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            FD010UserInfoData userInfo = UserInfoDB.getInstance().queryData();
            if (userInfo == null) {
                // With no stored user record, default user info is sent instead, so the chain
                // still proceeds.
                userInfo = FD010UserInfoData.createDefaultUserInfoData();
            }
            userInfo.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);
            binder.sendCommand(userInfo.getBytes(), callback);
        }
    }

    /**
     * Sends a single-byte message; requestNewBtVersion, downloadFile, the download receiver and
     * the dialog's cancel button send it whenever the flow stops without starting an update.
     */
    public void sendNotOtaCommand(ISendCallback callback) {
        binder.sendCommand(new byte[]{FD010MessageType.NOT_OTA}, callback);
    }

    /**
     * Entry point of the whole chain: user info is sent, and its send callback starts the sport
     * sync.
     */
    public void sendCommands(final String btVersion, ReconnectBleUtil.ReconnectCallback callback) {
        if (!isRequestingNewVersion) {
            this.mReconnectCallback = callback;
            this.btVersion = btVersion;

            sendUserInfoAndTimeStamp(new ISendCallback() {
                @Override
                public void onResult(byte[] result) {
                    requestSportDatas();
                }
            });
        }
    }

    /**
     * Returns true when no update is needed. For example, "v1.2.3" against "v1.3.0" becomes
     * [1,2,3] and [1,3,0]; the first parts are equal, and 2 < 3 returns false. Identical versions
     * return true.
     */
    public static boolean isLocalVersionNewest(String localVersion, String serverVersion) {
        boolean isNewest = true;
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion)
                || localVersion.length() <= 1 || localVersion.length() <= 1) {
            LogUtils.e(TAG, "localVersion:" + localVersion + ", serverVersion:" + serverVersion);
            return isNewest;
        }

        // substring(1) drops the first character, such as a leading letter, before splitting on
        // dots.
        String[] localVersionArray = localVersion.substring(1).split("\\.");
        String[] serverVersionArray = serverVersion.substring(1).split("\\.");

        // Versions with fewer than three dot-separated parts are treated as already newest, so no
        // download starts.
        if (localVersionArray == null || serverVersionArray == null
                || localVersionArray.length < 3 || serverVersionArray.length < 3) {
            LogUtils.e(TAG, "localVersionArray:" + localVersionArray + ", serverVersionArray:" + serverVersionArray);
            return isNewest;
        }

        LogUtils.i(TAG, "localVersionArray.length:" + localVersionArray.length);

        // Parts are compared as integers, left to right, and the first unequal part decides. For
        // example, "v1.2.10" against "v1.2.9" gives 10 > 9 and returns true, where a text
        // comparison would not.
        for (int i = 0; i < localVersionArray.length && i < serverVersionArray.length; i++) {
            int localIntVersion = Integer.parseInt(localVersionArray[i]);
            int serverIntVersion = Integer.parseInt(serverVersionArray[i]);
            if (localIntVersion < serverIntVersion) {
                return false;
            } else if (localIntVersion > serverIntVersion) {
                return isNewest;
            }
        }

        return isNewest;
    }

    public void requestNewBtVersion() {
        isRequestingNewVersion = true;
        final String token = AppUpdateUtil.getUpdateToken();
        final String mac = AppUpdateUtil.getUpdateMac();
        String versionJsonString = AppUpdateUtil.getVersionJsonString(mContext, btVersion);

        HttpManager.getVersion(token, NspParamsFactory.versionType.NEW_BT_VERSION, mac, versionJsonString, new HttpAsynTask.HttpResultListener() {
            @Override
            public void onResult(BaseHttpRespone result) {
                // Closes any progress dialog still open, whatever the outcome of the request.
                CustomProgressDialog.closeProgessDialog();
                isRequestingNewVersion = false;
                if (result != null && result.getRetstring() != null) {
                    try {
                        LogUtils.i(TAG, "getVersion 返回: " + result.toString());
                        JSONArray jsonArray = new JSONArray(result.getRetstring());
                        // Only the first element of the server's JSON array is used; its note
                        // field is itself a JSON string parsed into MyVersionNote.
                        MyVersionJson versionJson = new MyVersionJson(jsonArray.getJSONObject(0));
                        MyVersionNote note = new MyVersionNote(new JSONObject(versionJson.getNote()));

                        if (versionJson != null && note != null) {
                            // When the band is current, the stored new-version flag is cleared,
                            // and the method falls through to sendNotOtaCommand.
                            if (isLocalVersionNewest(btVersion, versionJson.getVersion())) {
                                SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, false);
                                LogUtils.i(TAG, "当前蓝牙已是最新版本");
                            } else {
                                // On a 2G connection nothing is downloaded, the stored flag is
                                // left as it was, and the band gets NOT_OTA below.
                                if (!"2G".equals(NetWorkUtils.getNetworkType(mContext))) {
                                    SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, true);

                                    // Example: server version "V1.3.0" gives fileName
                                    // "fd010_bt_V1.3.0.img"; showNewVersionDialog later passes
                                    // fileDir + fileName to startOta.
                                    fileName = "fd010_bt_" + versionJson.getVersion() + ".img";
                                    url = "https://firmware.example:8203/php" + versionJson.getUrl();
                                    mVersionNote = note;
                                    downloadFile(url, fileName);

                                    // The early return skips sendNotOtaCommand, because the
                                    // download receiver later decides between the update dialog
                                    // and NOT_OTA.
                                    return;
                                }
                            }
                        } else {
                            LogUtils.i(TAG, "版本解析错误");
                        }
                    } catch (JSONException e) {
                        LogUtils.i(TAG, "版本解析错误");
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.i(TAG, "getVersion 返回: 访问失败");
                }

                // Reached after a failed request, a parse error, an up-to-date band or a 2G
                // connection.
                sendNotOtaCommand(null);
            }
        });
    }

    /**
     * Builds the dialog text: a version line and a size line when present, then one indented
     * section for each non-empty note field.
     */
    private String getNewVersionMsg(MyVersionNote message) {
        StringBuilder sbBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(message.getVersionname())) {
            sbBuilder.append("版本号:" + message.getVersionname() + "\n");
        }
        if (!TextUtils.isEmpty(message.getSize())) {
            sbBuilder.append("版本大小:" + message.getSize() + "\n");
        }
        sbBuilder.append("更新说明：\n");
        boolean hasUpdateNote = false;
        if (!TextUtils.isEmpty(message.getDebug())) {
            hasUpdateNote = true;
            // Each newline in a note is followed by eight spaces, so "a\nb" is printed with both
            // lines indented under its heading.
            sbBuilder.append("    修复:\n        " + message.getDebug().replace("\n", "\n        ") + "\n");
        }
        if (!TextUtils.isEmpty(message.getUpdate())) {
            hasUpdateNote = true;
            sbBuilder.append("    更新:\n        " + message.getUpdate().replace("\n", "\n        ") + "\n");
        }
        if (!TextUtils.isEmpty(message.getNewadd())) {
            hasUpdateNote = true;
            sbBuilder.append("    新增:\n        " + message.getNewadd().replace("\n", "\n        ") + "\n");
        }
        if (!TextUtils.isEmpty(message.getOther())) {
            hasUpdateNote = true;
            sbBuilder.append("    其它:\n        " + message.getOther().replace("\n", "\n        "));
        }
        // When every note field is empty, a single indented placeholder follows the heading, so
        // the heading is never left bare.
        if (!hasUpdateNote) {
            sbBuilder.append("    无");
        }
        return sbBuilder.toString();
    }

    /**
     * Non-null only while the update dialog is showing; the dismiss listener resets it to null.
     */
    private Dialog newFirmewareVersionDialog = null;

    private IHealthDeviceCallback iHealthDeviceCallback = null;

    /**
     * Shows the downloaded version's notes. Confirming starts OTA on the downloaded file; any
     * other button sends NOT_OTA.
     */
    private void showNewVersionDialog(MyVersionNote message) {
        newFirmewareVersionDialog = DialogUtil.getInstance().showNewFirmewareVersionDialog(mContext, message.getVersionname(), getNewVersionMsg(message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    startOta(fileDir + fileName);
                } else {
                    sendNotOtaCommand(null);
                }
            }
        });
        // Each dismissal, whether from a button or from a disconnect, unregisters the connection
        // callback and clears both fields, so a later dialog starts clean.
        newFirmewareVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                binder.unregister(iHealthDeviceCallback);
                iHealthDeviceCallback = null;
                newFirmewareVersionDialog = null;
            }
        });

        // If the band disconnects while the dialog is open, the dialog is dismissed, because OTA
        // cannot start without a connection; the dismiss listener then removes this callback.
        iHealthDeviceCallback = new IHealthDeviceCallback() {
            @Override
            public void onDeviceConnectionStateChanged(ConnectionState connectionState) {
                if (ConnectionState.STATE_DISCONNECTED.equals(connectionState)) {
                    if (newFirmewareVersionDialog != null) {
                        newFirmewareVersionDialog.dismiss();
                    }
                }
            }
        };
        binder.register(iHealthDeviceCallback);
    }


    /**
     * Downloads the firmware image to fileDir + fileName. Every failure to enqueue ends the flow
     * with NOT_OTA.
     */
    private void downloadFile(String url, String fileName) {
        LogUtils.i(TAG, "fileDir + fileName:" + fileDir + fileName);
        //目标文件,已存在则先删除
        File file = new File(fileDir + fileName);
        // Any earlier file with the same name is removed, so the path handed to startOta holds
        // only this download.
        if (file.exists()) {
            file.delete();
        }
        // The URL passes through HttpClientHelp.toServerUrl before it is parsed.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpClientHelp.toServerUrl(url)));
        //指定下载路径和下载文件名
        request.setDestinationUri(Uri.fromFile(file));
        //允许WiFi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setTitle(mContext.getString(R.string.app_name));
        request.setDescription("正在下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The download shows a notification but is hidden from the system downloads list.
        request.setVisibleInDownloadsUi(false);
        // The download is enqueued only when DownloadManagerUtil.resolve reports the download
        // manager usable; otherwise the band is told no update follows.
        if (DownloadManagerUtil.resolve(mContext)) {
            //获取下载管理器
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is stored before the receiver is registered, so the receiver can match the
            // completion broadcast against it.
            mDownloadId = downloadManager.enqueue(request);

            registerDownLoadCompleteReceiver();
        } else {
            LogUtils.w(TAG, "Download Manager is not enabled!");
            sendNotOtaCommand(null);
        }
    }

    private DownLoadCompleteReceiver mDownLoadCompleteReceiver = null;
    /**
     * Id of the current download, -1 until enqueue returns.
     */
    private long mDownloadId = -1;

    /**
     * A new receiver is created for each download, and it unregisters itself after handling its
     * matching broadcast.
     */
    private void registerDownLoadCompleteReceiver() {
        mDownLoadCompleteReceiver = new DownLoadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(mDownLoadCompleteReceiver, filter);
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for every download in the system, so the receiver
     * first checks that the broadcast's download id equals mDownloadId.
     */
    private class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // 只认本次的下载；失败或取消的下载不提示升级
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                    return;
                }
                // Looks up the download's status. A missing row or any status other than
                // STATUS_SUCCESSFUL counts as failure and sends NOT_OTA.
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
                boolean isSuccessful = cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                if (cursor != null) {
                    cursor.close();
                }
                if (isSuccessful) {
                    showNewVersionDialog(mVersionNote);
                } else {
                    sendNotOtaCommand(null);
                }
                // Unregisters after handling the matching id, whether the download succeeded or
                // failed.
                unregisterDownLoadCompleteReceiver();
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            }
        }
    }

    private void unregisterDownLoadCompleteReceiver() {
        mContext.unregisterReceiver(mDownLoadCompleteReceiver);
    }

    /**
     * MSG: ota process
     */
    private static final int MSG_OTA_PROCESS = 0;
    /**
     * MSG: ota result
     */
    private static final int MSG_OTA_RESULT = 1;
    /**
     * MSG: 发送userInfo command
     */
    private static final int MSG_USER_INFO_SEND = 2;
    /**
     * ota 监听接口*
     */
    private OTAManager.OnDFUListner mOnDFUListner = new OTAManager.OnDFUListner() {
        @Override
        public void onStep(int step, String stepInfo) {
            LogUtils.i(TAG, "OTA--onStep()==step:" + step + ", stepInfo:" + stepInfo);
        }

        @Override
        public void onStarting() {
            LogUtils.i(TAG, "OTA--onStarting()==onStarting");
        }

        // The result code goes in arg1 and the text in obj, posted to baseHandler on the main
        // looper so that toasts and dialogs are updated from the main thread.
        @Override
        public void onResult(int resultFlag, String resultInfo) {
            LogUtils.i(TAG, "OTA--onResult()==resultFlag:" + resultFlag + ", resultInfo:" + resultInfo);
            baseHandler.obtainMessage(MSG_OTA_RESULT, resultFlag, 0, resultInfo).sendToTarget();
        }

        @Override
        public void onReadyDFU() {
            LogUtils.i(TAG, "OTA--onReadyDFU()==");
        }

        @Override
        public void onProgram(int program) {
            LogUtils.i(TAG, "OTA--onProgram()==program:" + program);
            baseHandler.obtainMessage(MSG_OTA_PROCESS, program, 0).sendToTarget();
        }

        @Override
        public void onConnectingDFU() {
            LogUtils.i(TAG, "OTA--onConnectingDFU()==");
        }
    };

    /**
     * cur progress*
     */
    private int curProgress = 0;

    /**
     * 开始ota
     **/
    private void startOta(String otaFilePath) {
        // Without a connection, only a toast is shown; no dialog, OTA or NOT_OTA follows.
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            // Any earlier update dialog is dismissed before a new one is shown.
            DialogUpdateUtil.getInstance().dismiss();
            DialogUpdateUtil.getInstance().showDialog(mContext, new DialogUpdateUtil.UpdateResultCallback() {
                @Override
                public void onResult(boolean isUpdateSuccess) {
                    if (!isUpdateSuccess) {
                        BleOtaManager.getInstance().stopOta(mContext);
                    } else {
                        ReconnectBleUtil.getInstance().tryReconnectBle(mContext, mReconnectCallback);
                    }
                }
            });

            // The dialog is shown before OTA starts, so progress messages posted by mOnDFUListner
            // have a dialog to update.
            BleOtaManager.getInstance().startOta(mContext, otaFilePath, mOnDFUListner);
        } else {
            Toast.makeText(mContext, R.string.toast_ble_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * handler
     */
    private Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Result 100 marks the update finished, sets the disconnect type to true and clears
            // the stored new-version flag. Any other result dismisses the dialog and shows a toast
            // matching the code.
            if (msg.what == MSG_OTA_RESULT) {
                int resultFlag = msg.arg1;
                if (resultFlag == 100) {
                    DialogUpdateUtil.getInstance().setUpdateFinished();
                    ReconnectBleUtil.setDisconnectType(true);
                    SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, false);
                } else {
                    DialogUpdateUtil.getInstance().dismiss();
                    if (resultFlag == 101) {
                        // Example: a 101 result arriving after progress has reached 100 is
                        // re-posted as 100, so that disconnect is handled as a success rather than
                        // a failure.
                        if (curProgress == 100) {
                            baseHandler.obtainMessage(MSG_OTA_RESULT, 100, 0).sendToTarget();
                        } else {
                            Toast.makeText(mContext, R.string.firmware_update_toast_stop_ble_disconnected, Toast.LENGTH_SHORT).show();
                        }
                    } else if (resultFlag == 102) {
                        Toast.makeText(mContext, R.string.firmware_update_toast_stop_file_not_found, Toast.LENGTH_SHORT).show();
                    } else if (resultFlag == 103) {
                        Toast.makeText(mContext, R.string.firmware_update_toast_stop_time_out, Toast.LENGTH_SHORT).show();
                    } else {
                        String resultInfo = (String) msg.obj;
                        String text = "升级失败, resultFlag:" + resultFlag + ", resultInfo:" + resultInfo;
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    }
                }
                // The band is disconnected after every OTA result, success or failure.
                binder.disconnect();
            } else if (msg.what == MSG_OTA_PROCESS) {
                // Keeps the last reported progress so the 101 branch can tell whether the transfer
                // had finished.
                curProgress = msg.arg1;
                DialogUpdateUtil.getInstance().setProgress(msg.arg1);
            } else if (msg.what == MSG_USER_INFO_SEND) {
                // Resends user info without a callback, so no sport sync follows.
                sendUserInfoAndTimeStamp(null);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the stored band version and MAC from preferences, puts them in a rounded, padded,
     * centred TextView and shows it as a toast centred on screen.
     */
    public static void showFirmwareVersionToast(Context context) {
        LogUtils.i(TAG, "showFirmwareVersionToast()");
        String version = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.SERVICE_BAND_VERSION);
        String mac = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC);

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.toast_round_corner);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.toast_version_padding);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(context.getString(R.string.main_broadside_firmware_detail, version, mac));
        ToastUtil toastUtil = new ToastUtil(context, textView);
        toastUtil.getToast().setGravity(Gravity.CENTER, 0, 0);
        toastUtil.show();
    }
}
