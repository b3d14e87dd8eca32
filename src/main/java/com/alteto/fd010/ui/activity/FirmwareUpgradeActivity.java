/*
 * Checks the connected band's Bluetooth firmware against the server's newest version and, if it
 * differs, downloads the image and flashes it over BLE. Once the service binds, a version callback
 * is registered and a version command is sent. The reported version goes to the server: a matching
 * reply closes the screen, and a different one fills url and fileName and shows release notes. The
 * upgrade button then downloads the image and starts the OTA. The OTA's progress and result
 * listeners post messages that baseHandler turns into dialog updates, toasts and a final
 * disconnect. A download that ends without a path sends a not-OTA command, user info and a time
 * sync instead.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.ota.OTAManager;
import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.net.UpdateVersionDialog;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyVersionJson;
import com.zensatix.net.entity.MyVersionNote;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.utils.AppUpdateUtil;
import com.alteto.fd010.utils.DialogUpdateUtil;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.MD5Util;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpgradeActivity extends BaseActivity {
    private static final String TAG = "FirmwareUpgradeActivity";
    
    /**
     * Message codes for baseHandler. The OTA progress message carries the percent in arg1. The OTA
     * result message carries the flag in arg1 and the info text in obj. The user-info code
     * triggers a resend of the user profile.
     */
    private static final int MSG_OTA_PROCESS = 0;
    private static final int MSG_OTA_RESULT = 1;
    private static final int MSG_USER_INFO_SEND = 2;
    
    private String otaFileName = "FD010.img";
    private String otaFilePath;
    
    /**
     * Set while a server version query is in flight, so a repeated version callback does not start
     * a second request. It is cleared when the response arrives, whatever its outcome.
     */
    private boolean isRequestingNewVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_firmware_update);
        setTitle(R.string.firmware_update_title);
        
        otaFilePath = FileUtils.getFolderPath() + "ota/" + otaFileName;
    }
    
    @Override
    protected void onBindSuccess() {
        // Nothing is queried unless the band is connected; otherwise only a toast is shown and the
        // screen stays open.
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            CustomProgressDialog.showProgessDialog(FirmwareUpgradeActivity.this, "正在检查版本...");
            // The version callback is registered before the version command is written, so a
            // listener is already in place for the band's answer.
            binder.getDeviceAllVersion(iDeviceAllVersionCallback);
            binder.sendCommand(new FD010VersionData().getBytes());
        } else {
            Toast.makeText(FirmwareUpgradeActivity.this, R.string.toast_ble_not_connect, Toast.LENGTH_SHORT).show();
        }
        super.onBindSuccess();
    }
    
    @Override
    protected void onDestroy() {
        CustomProgressDialog.closeProgessDialog();
        // Passing null replaces the registered version callback on the binder before the activity
        // goes away.
        binder.getDeviceAllVersion(null);
        super.onDestroy();
    }

    private IDeviceAllVersionCallback iDeviceAllVersionCallback = new IDeviceAllVersionCallback() {
        
        @Override
        public void onReceivedStVersion(String stVersion, int syncErrorCode) {
        }
        
        @Override
        public void onReceivedBtVersion(String bluetoothVersion, int syncErrorCode) {
            LogUtils.i(TAG, "Current ble version:" + bluetoothVersion);
            // V is prefixed before both the query and the later comparison with the server's
            // version, e.g. 1.2 becomes V1.2.
            requestNewBtVersion("V" + bluetoothVersion);
        }
    };
    
    private void requestNewBtVersion(String version) {
        if (!isRequestingNewVersion) {
            isRequestingNewVersion = true;
            String token = AppUpdateUtil.getUpdateToken();
            String xid = AppUpdateUtil.getUpdateMac();
            String requestObject = AppUpdateUtil.getVersionJsonString(FirmwareUpgradeActivity.this, version);
            // The request carries the update token, xid and a JSON body built from the prefixed
            // version. The listener below is the only place the in-flight flag is reset and the
            // progress dialog closed.
            HttpManager.getVersion(token, NspParamsFactory.versionType.NEW_BT_VERSION, xid, requestObject, new HttpAsynTask.HttpResultListener() {

                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    CustomProgressDialog.closeProgessDialog();
                    isRequestingNewVersion = false;
                    if(httpBaseRespone != null && httpBaseRespone.getRetstring() != null) {
                        try {
                            LogUtils.i(TAG, "getVersion 返回: " + httpBaseRespone.toString());
                            // Only the first element of the returned JSON array is read, and its
                            // note field is itself a JSON string, parsed again into release notes.
                            MyVersionJson versionBean = (new MyVersionJson(new JSONArray(httpBaseRespone.getRetstring()).getJSONObject(0)));
                            MyVersionNote versionNote = new MyVersionNote(new JSONObject(versionBean.getNote()));
                            if (versionBean != null && versionNote != null) {
                                // Equal versions mean the band is current: the new-version
                                // preference is cleared and the screen closes. Any other version,
                                // older or newer, is treated as an update and sets the preference.
                                if (version.equals(versionBean.getVersion())) {
                                    SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), 
                                            SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, false);
                                    Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_is_newest, Toast.LENGTH_SHORT).show();
                                    FirmwareUpgradeActivity.this.finish();
                                    return;
                                } else {
                                    SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), 
                                            SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, true);
                                }
                                // These two fields are what enable the upgrade button. The local
                                // name embeds the server version, so a server version V1.3 gives
                                // fd010_bt_V1.3.img.
                                fileName = "fd010_bt_" + versionBean.getVersion() + ".img";
                                url = versionBean.getUrl();
                                showNewVersionMsg(versionNote);
                                // Returning here keeps the activity open. Every other path,
                                // including parse failures and a missing response, falls through
                                // to finish().
                                return;
                            } else {
                                Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_parse_img_fail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_parse_img_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.i(TAG, "getVersion 返回: 访问失败");
                        Toast.makeText(FirmwareUpgradeActivity.this, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                    FirmwareUpgradeActivity.this.finish();
                }
            });
        }
    }
    
    /**
     * Builds the release-note text. Version and size lines appear only when present, followed by
     * up to four indented note sections, with embedded newlines re-indented so continued lines
     * align. Example: a debug note a\nb yields the section header, then a and b each on its own
     * eight-space-indented line. If none of the four sections has text, a placeholder line is
     * written instead.
     */
    private void showNewVersionMsg(MyVersionNote message) {
        StringBuilder sbBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(message.getVersionname())) {
            sbBuilder.append("[新版本号] V").append(message.getVersionname()).append("\n");
        }
        if (!TextUtils.isEmpty(message.getSize())) {
            sbBuilder.append("[固件大小] ").append(message.getSize()).append("\n");
        }
        sbBuilder.append("[更新要点]").append("\n");
        boolean isUpdate = false;
        if (!TextUtils.isEmpty(message.getDebug())) {
            isUpdate = true;
            sbBuilder.append("    修复:").append("\n        ").append(message.getDebug().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(message.getUpdate())) {
            isUpdate = true;
            sbBuilder.append("    更新:").append("\n        ").append(message.getUpdate().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(message.getNewadd())) {
            isUpdate = true;
            sbBuilder.append("    新增:").append("\n        ").append(message.getNewadd().replace("\n", "\n        ")).append("\n");
        }
        if (!TextUtils.isEmpty(message.getOther())) {
            isUpdate = true;
            // Unlike the other sections, this one appends no trailing newline.
            sbBuilder.append("    其它:").append("\n        ").append(message.getOther().replace("\n", "\n        "));
        }
        if (!isUpdate) {
            sbBuilder.append("    无");
        }
        
        ((TextView) findViewById(R.id.fireware_update_new_version_msg)).setText(sbBuilder.toString());
    }
    
    /**
     * Only one download dialog is kept at a time; starting a new download dismisses the previous
     * dialog first.
     */
    private UpdateVersionDialog updateVersionDialog = null;
    /**
     * Set from the server reply only when the versions differ. Otherwise fileName stays null, and
     * the upgrade button does nothing.
     */
    private String url = null;
    private String fileName = null;
    
    private void downloadImg(String url , String fileName) {
        if (updateVersionDialog != null) {
            updateVersionDialog.dismiss();
        }
        updateVersionDialog = new UpdateVersionDialog(FirmwareUpgradeActivity.this, url, fileName, new UpdateVersionDialog.DownloadListener() {

            @Override
            public void downloadSuccess(String filePath) {
                LogUtils.i(TAG, "UpdateVersionDialog==filePath:" + filePath);
                // An empty path does not start an upgrade; the band is instead sent the not-OTA
                // command followed by user info and time sync.
                if (TextUtils.isEmpty(filePath)) {
                    sendNotOtaCommand();
                } else {
                    try {
                        // The MD5 is only logged. If hashing throws, the exception is printed and
                        // the OTA still starts from the same path.
                        String md5 = MD5Util.getFileMD5String(filePath);
                        LogUtils.i(TAG, "apk md5:" + md5);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }                    
                    startOta(filePath);
                    updateVersionDialog.dismiss();
                    Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_download_success, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1, 1, R.layout.dialog_layout_apk_download);
        updateVersionDialog.show();
    }
    
    /**
     * Sends the stored user profile to the band, or a default profile when the database returns
     * none. Does nothing while disconnected.
     */
    private void sendUserInfo() {
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            FD010UserInfoData userInfoData = UserInfoDB.getInstance().queryData();
            if (userInfoData != null) {
                userInfoData.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);
                binder.sendCommand(userInfoData.getBytes());
            } else {
                FD010UserInfoData defaultUserInfo = FD010UserInfoData.createDefaultUserInfoData();
                defaultUserInfo.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);
                binder.sendCommand(defaultUserInfo.getBytes());
            }
        }
    }
    
    /**
     * Sends the current sync data at once, then schedules a user-info resend at the next whole
     * minute. Example: at 15000 ms past the minute the delay becomes 60000 - 15000 = 45000.
     * Exactly on the minute the remainder is 0, so the post runs without delay.
     */
    private void syncTimeStamp() {
        binder.sendCommand(FD010SyncData.getInstance().getBytes());
        long delayMill = System.currentTimeMillis() % 60000;
        if (delayMill != 0) {
            delayMill = 60000 - delayMill;
        }
        baseHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                baseHandler.obtainMessage(MSG_USER_INFO_SEND).sendToTarget();
            }
        }, delayMill);
    }
    
    /**
     * Sends the single not-OTA byte, then the profile, then the time sync, which resends the
     * profile once more at the next minute.
     */
    private void sendNotOtaCommand() {
        binder.sendCommand(new byte[]{FD010MessageType.NOT_OTA});
        sendUserInfo();
        syncTimeStamp();
    }
    
    /**
     * Last percent reported by the OTA listener. It is read when a result of 101 arrives, to
     * decide whether the transfer had already completed.
     */
    private int curProgress = 0;
    @Override
    protected void baseHandler(Message msg) {
        if (msg.what == MSG_OTA_RESULT) {
            int resultFlag = msg.arg1;
            // A result of 100 is handled as success: the update dialog is marked finished and the
            // new-version preference is cleared.
            if (resultFlag == 100) {
                DialogUpdateUtil.getInstance().setUpdateFinished();
                SharedPreferencesUtils.setSharedBooleanData(BandApplication.getAppContext(), 
                        SharedPreferencesUtils.IS_FW_HAS_NEW_VERSION, false);
            } else {
                DialogUpdateUtil.getInstance().dismiss();
                if (resultFlag == 101) {
                    // A 101 that arrives after progress reached 100 is re-posted as a 100 result,
                    // so it ends as a success. Both the original and the re-posted message pass
                    // through the disconnect below.
                    if (curProgress == 100) {
                        baseHandler.obtainMessage(MSG_OTA_RESULT, 100, 0).sendToTarget();
                    } else {
                        Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_stop_ble_disconnected, Toast.LENGTH_SHORT).show();
                    }
                } else if (resultFlag == 102) {
                    Toast.makeText(FirmwareUpgradeActivity.this, R.string.firmware_update_toast_stop_file_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other flag is shown in a toast together with the listener's info text.
                    String resultInfo = (String) msg.obj;
                    String toastStr = "升级失败, resultFlag:" + resultFlag + ", resultInfo:" + resultInfo;
                    Toast.makeText(FirmwareUpgradeActivity.this, toastStr, Toast.LENGTH_SHORT).show();
                }
            }
            // Every OTA result, success or not, ends by disconnecting the band.
            binder.disconnect();
        } else if (msg.what == MSG_OTA_PROCESS) {
            // Progress is stored as well as displayed, for the 101 check above.
            curProgress = msg.arg1;
            DialogUpdateUtil.getInstance().setProgress(msg.arg1);
        } else if (msg.what == MSG_USER_INFO_SEND) {
            sendUserInfo();
        }
        super.baseHandler(msg);
    }
    
    /**
     * Shows the update dialog and starts the BLE OTA only while connected. The dialog's callback
     * stops the OTA on a failure result and closes this screen on success.
     */
    private void startOta(String otaFilePath) {
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            DialogUpdateUtil.getInstance().showDialog(FirmwareUpgradeActivity.this, new DialogUpdateUtil.UpdateResultCallback() {
                
                @Override
                public void onResult(boolean isSuccess) {
                    if (!isSuccess) {
                        BleOtaManager.getInstance().stopOta(FirmwareUpgradeActivity.this);
                    } else {
                        finish();
                    }
                }
            });
            BleOtaManager.getInstance().startOta(FirmwareUpgradeActivity.this, otaFilePath, mOnDFUListner);
        } else {
            Toast.makeText(FirmwareUpgradeActivity.this, R.string.toast_ble_not_connect, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Of these callbacks, only onResult and onProgram do more than log. They post messages, so the
     * dialog and toast work happens in baseHandler.
     */
    private OTAManager.OnDFUListner mOnDFUListner = new OTAManager.OnDFUListner() {
        @Override
        public void onStarting() {
            LogUtils.i(TAG, "OTA--onStarting()==onStarting");
        }
        
        @Override
        public void onStep(int step, String stepInfo) {
            LogUtils.i(TAG, "OTA--onStep()==step:" + step + ", stepInfo:" + stepInfo);
        }
        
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
        public void onProgram(int percent) {
            LogUtils.i(TAG, "OTA--onProgram()==program:" + percent);
            baseHandler.obtainMessage(MSG_OTA_PROCESS, percent, 0).sendToTarget();
        }
        
        @Override
        public void onConnectingDFU() {
            LogUtils.i(TAG, "OTA--onConnectingDFU()==");
        }
    };
    
    /**
     * Back and cancel both close the screen. Upgrade starts a download only after a differing
     * server version has set fileName.
     */
    public void viewOnClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_btn_back:
        case R.id.fireware_update_cancel:
            finish();
            break;
        case R.id.fireware_update_upgrade:
            if(!TextUtils.isEmpty(fileName)){
                downloadImg(url, fileName);
            }
            break;
        }
    }
}
