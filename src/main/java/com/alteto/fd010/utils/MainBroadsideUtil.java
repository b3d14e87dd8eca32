/*
 * Drives the main screen's side drawer. It fills the drawer header from the stored user profile,
 * routes drawer clicks to other activities or band actions, and shows the connected or
 * disconnected indicator. Band access goes through the BandService binder handed in by
 * onBindSuccess, which must run before any click or state change that uses binder. Firmware
 * version replies arrive through a callback that stores the version and, after a connected state
 * has been seen, starts a firmware update. Results from background work and from the version
 * callback reach the UI through a main-looper Handler.
 */
package com.alteto.fd010.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.net.net.HttpClientHelp;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.service.BandService;
import com.alteto.fd010.ui.activity.AboutActivity;
import com.alteto.fd010.ui.activity.BleScanActivity;
import com.alteto.fd010.ui.activity.MainActivity;
import com.alteto.fd010.ui.activity.MapTrackActivity;
import com.alteto.fd010.ui.activity.MineActivity;
import com.alteto.fd010.ui.activity.MomentsActivity;
import com.alteto.fd010.ui.activity.ShareActivity;
import com.alteto.fd010sdk.entity.FD010RecoveryData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.wechatsharesdk.WechatBizProfile;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.Calendar;

public class MainBroadsideUtil {

    private static final String TAG = "MainBroadsideUtil";

    /**
     * The owning activity; all view lookups, dialogs and started activities go through it.
     */
    private final MainActivity mActivity;
    private ImageView portraitImageView;
    private TextView nickNameTextView, rankTextView;

    /**
     * Null until onBindSuccess runs, and every use below dereferences it without a check.
     */
    private BandService.BandServiceBinder binder;
    /**
     * Passed on to FirmwareUpdateUtil.sendCommands when the version callback starts an update.
     */
    private final ReconnectBleUtil.ReconnectCallback mReconnectCallback;

    private static final int MSG_GET_QRCODE_URL = 1;
    private static final int MSG_SHOW_FW_VERSION = 2;

    /**
     * Cleared by the show-version message; while it is set, a version reply posts that message.
     */
    private boolean isRequesetingShowFWVersion = false;
    /**
     * Set by onBleStateChanged on a connected state; while it is set, every Bt version reply
     * starts a firmware update command.
     */
    private boolean isRequesetingFWVersionForOta = false;

    public MainBroadsideUtil(MainActivity activity, ReconnectBleUtil.ReconnectCallback reconnectCallback) {
        mActivity = activity;
        mReconnectCallback = reconnectCallback;
        initViews();
        isRequesetingShowFWVersion = false;
        isRequesetingFWVersionForOta = false;
    }

    /**
     * Looks up the header views once, so the activity's layout must already be set when the
     * constructor runs, or these lookups return null.
     */
    private void initViews() {
        portraitImageView = (ImageView) mActivity.findViewById(R.id.main_broadside_portrait);
        nickNameTextView = (TextView) mActivity.findViewById(R.id.main_broadside_nickname);
        rankTextView = (TextView) mActivity.findViewById(R.id.main_broadside_nickname_notice);
    }

    /**
     * Keeps the binder and immediately asks the band for its versions, so the stored firmware
     * version is refreshed on every bind.
     */
    public void onBindSuccess(BandService.BandServiceBinder binder) {
        this.binder = binder;
        this.binder.getDeviceAllVersion(iDeviceAllVersionCallback);
    }

    /**
     * Exactly one of the two indicators is shown. The visible one is made clickable so its click
     * reaches viewOnClick: connected means disconnect, and disconnected opens scanning.
     */
    public void enableBleConnStatus(boolean enable) {
        if (enable) {
            View connected = mActivity.findViewById(R.id.main_broadside_ble_connected);
            connected.setVisibility(View.VISIBLE);
            connected.setClickable(true);
            mActivity.findViewById(R.id.main_broadside_ble_disconnected).setVisibility(View.GONE);
        } else {
            mActivity.findViewById(R.id.main_broadside_ble_connected).setVisibility(View.GONE);
            View disconnected = mActivity.findViewById(R.id.main_broadside_ble_disconnected);
            disconnected.setVisibility(View.VISIBLE);
            disconnected.setClickable(true);
        }
    }

    /**
     * When nothing is stored yet, a default profile is created and written back with updateData
     * before it is displayed.
     */
    public void refreshUserInfo() {
        FD010UserInfoData userInfoData = UserInfoDB.getInstance().queryData();
        if (userInfoData == null) {
            userInfoData = FD010UserInfoData.createDefaultUserInfoData();
            UserInfoDB.getInstance().updateData(userInfoData);
        }
        // Without a head image, the current portrait stays as it is.
        if (userInfoData.getHeadImgBitmap() != null)
            portraitImageView.setImageBitmap(ImageUtils
                    .getRoundedCornerBitmap(userInfoData.getHeadImgBitmap()));
        nickNameTextView.setText(userInfoData.getUserName());
        int rankMe = SharedPreferencesUtils.getSharedIntData(
                BandApplication.getAppContext(), SharedPreferencesUtils.RANK_ME);
        // A rank of zero or less hides the line with INVISIBLE, so it still holds its space.
        // Otherwise the text shows rank minus one; for example, a stored rank of 5 displays 4.
        if (rankMe <= 0) {
            rankTextView.setVisibility(View.INVISIBLE);
        } else {
            rankTextView.setVisibility(View.VISIBLE);
            rankTextView.setText(mActivity.getString(R.string.head_beyond_me_per_week, (rankMe - 1)));
        }
    }

    /**
     * Dispatches drawer clicks by view id, and ids not listed here are ignored.
     */
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.main_broadside_back: {
                mActivity.closeDrawer();
                break;
            }
            case R.id.main_broadside_mine_entry: {
                mActivity.startActivity(new Intent(mActivity, MineActivity.class));
                break;
            }
            case R.id.main_broadside_btn_friend: {
                if (isNetworkAvailable()) {
                    mActivity.startActivity(new Intent(mActivity, MomentsActivity.class));
                }
                break;
            }
            case R.id.main_broadside_btn_wechat_sport: {
                // A stored MAC is required; with none saved, the click does nothing.
                String MAC = SharedPreferencesUtils.getSharedStringData(mActivity, SharedPreferencesUtils.MAC);
                if (MAC != null && !"".equals(MAC)) {
                    // Colons are removed, so "01:23:45" becomes "012345", and this form is sent as
                    // the request parameter.
                    final String mac = MAC.replace(":", "");
                    // The HTTP request runs on a worker thread, and its result is handed to
                    // baseHandler so the profile jump happens on the main thread.
                    new Thread(new Runnable() {

                        public void run() {
                            String url = "http://weixin.vendor.example/app/getqrcode.php";
                            String params = "mac=" + mac;
                            String qrCodeUrl = HttpClientHelp.sendGet(url, params);
                            Message message = new Message();
                            message.what = MSG_GET_QRCODE_URL;
                            // The response and the MAC are joined with "#" into one string, which
                            // the handler passes on unchanged.
                            message.obj = qrCodeUrl + "#" + mac;
                            baseHandler.sendMessage(message);
                        }
                    }).start();
                }
                break;
            }
            case R.id.main_broadside_btn_trajectory: {
                mActivity.startActivity(new Intent(mActivity, MapTrackActivity.class));
                break;
            }
            case R.id.main_broadside_btn_share: {
                startShareActivity();
                break;
            }
            case R.id.main_broadside_btn_reset: {
                factoryReset();
                break;
            }
            case R.id.main_broadside_btn_about: {
                mActivity.startActivity(new Intent(mActivity, AboutActivity.class));
                break;
            }
            case R.id.main_broadside_ble_connected: {
                // Disconnects the band and records the disconnect type with ReconnectBleUtil.
                binder.disconnect();
                ReconnectBleUtil.setDisconnectType(true);
                break;
            }
            case R.id.main_broadside_ble_disconnected: {
                mActivity.startActivity(new Intent(mActivity, BleScanActivity.class));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Bound to the main looper, so messages sent from the worker thread or the version callback
     * are handled on the UI thread.
     */
    private final Handler baseHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GET_QRCODE_URL: {
                    String qrCodeUrl = (String) msg.obj;
                    WechatBizProfile wechatBizProfile = WechatBizProfile.getWechatBizProfile(mActivity);
                    wechatBizProfile.jumpToHodoPublic(qrCodeUrl);
                    break;
                }
                case MSG_SHOW_FW_VERSION: {
                    // Clears the request flag before showing the toast, which appears only if
                    // checkBleStatus passes.
                    isRequesetingShowFWVersion = false;
                    if (mActivity.checkBleStatus()) {
                        FirmwareUpdateUtil.showFirmwareVersionToast(mActivity);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private final IDeviceAllVersionCallback iDeviceAllVersionCallback = new IDeviceAllVersionCallback() {

        @Override
        public void onReceivedStVersion(String stVersion, int syncErrorCode) {
        }

        @Override
        public void onReceivedBtVersion(String version, int result) {
            LogUtils.i(TAG, "Received fw version:" + version + ", isRequesetingShowFWVersion:" + isRequesetingShowFWVersion);
            // The version is saved first, whichever flags are set.
            SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(),
                    SharedPreferencesUtils.SERVICE_BAND_VERSION, version);
            if (isRequesetingFWVersionForOta) {
                FirmwareUpdateUtil firmwareUpdateUtil = new FirmwareUpdateUtil(mActivity, binder);
                // Prefixes the version with "V" before handing it to the update helper, so "1.2"
                // becomes "V1.2".
                firmwareUpdateUtil.sendCommands("V" + version, mReconnectCallback);
            }
            if (isRequesetingShowFWVersion) {
                baseHandler.obtainMessage(MSG_SHOW_FW_VERSION).sendToTarget();
            }
        }
    };

    /**
     * Shows a toast when offline, so callers only need to branch on the result.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = NetWorkUtils.isNetworkAvailable(mActivity);
        if (!isAvailable)
            Toast.makeText(mActivity, R.string.toast_network_unavailable,
                    Toast.LENGTH_SHORT).show();
        return isAvailable;
    }

    private void startShareActivity() {
        if (isNetworkAvailable()) {
            Intent intent = new Intent(mActivity, ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so March is passed as 2.
            bundle.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
            bundle.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Does nothing unless checkBleStatus passes. Otherwise it asks for confirmation and acts only
     * on the positive button.
     */
    private void factoryReset() {
        if (!mActivity.checkBleStatus()) {
            return;
        }
        DialogUtil.getInstance().showFactoryResetDialog(mActivity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Checks the live connection state again at confirm time, because it
                            // may have changed while the dialog was open.
                            if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
                                binder.sendCommand(new FD010RecoveryData().getBytes());
                                // The recovery command is sent first, and the disconnect follows
                                // 1000 ms later on the main handler instead of right away.
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReconnectBleUtil.setDisconnectType(true);
                                        binder.disconnect();
                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(mActivity,
                                        R.string.myband_toast_ble_not_connect,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Every state change requests the versions again. A connected state also sets the update flag,
     * so the next reply triggers FirmwareUpdateUtil.
     */
    public void onBleStateChanged(int newState) {
        binder.getDeviceAllVersion(iDeviceAllVersionCallback);
        if (newState == ConnectionState.STATE_CONNECTED.getValue()) {
            isRequesetingFWVersionForOta = true;
        }
    }

}
