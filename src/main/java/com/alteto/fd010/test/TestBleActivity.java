/*
 * A test screen for a BLE health device. Once the base activity's service binding succeeds, it
 * registers a connection-state callback, a sync-data listener and a version callback on the
 * binder. It also hands a weak handler to the connection manager so raw characteristic bytes reach
 * the screen. State changes go through a main-looper handler that picks which of three buttons is
 * visible. Button clicks send hex text or prebuilt command packets through the binder, or open the
 * scan and firmware upgrade screens. All text shown ends up in msgArrayList, which backs the
 * adapter.
 */
package com.alteto.fd010.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.ExerciseData;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.BaseActivity;
import com.alteto.fd010.ui.activity.FirmwareUpgradeActivity;
import com.alteto.fd010.utils.FirmwareUpdateUtil;
import com.alteto.fd010.utils.WeakHandler;
import com.alteto.fd010sdk.ble.connection.BleconnectionManager;
import com.alteto.fd010sdk.entity.FD010RecoveryData;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TestBleActivity extends BaseActivity {
    private static final String TAG = "TestBleActivity";

    private ListView msgShowListView;
    private ArrayAdapter<String> msgArrayAdapter = null;
    /**
     * Same list instance the adapter was built with, so adding here and calling
     * notifyDataSetChanged is what refreshes the screen.
     */
    private ArrayList<String> msgArrayList = null;
    private EditText sendEditText;

    /**
     * Stays null until onBindSuccess; it is then registered with BleconnectionManager and cleared
     * from it in onDestroy.
     */
    private BleMsgHandler mBleMsgHandler = null;

    /**
     * Joins the two version replies into one line. Whichever arrives first starts the pending
     * string, and the second appends and prints it. Pairing is by arrival order only, not by which
     * method fired.
     */
    private IDeviceAllVersionCallback iDeviceAllVersionCallback = new IDeviceAllVersionCallback() {
        private String version;

        @Override
        public void onReceivedStVersion(String masterVersion, int resultState) {
            // A null value means no half-built line is pending.
            if (null == version) {
                version = "硬件版本:" + masterVersion + ",  ";
            } else {
                version += "硬件版本:" + masterVersion;
                putMsgToListView(version);
                // Reset so the next version request starts a new line instead of appending to an
                // old one.
                version = null;
            }
        }

        @Override
        public void onReceivedBtVersion(String btVersion, int resultState) {
            if (null == version) {
                version = "蓝牙软件版本：" + btVersion + ",  ";
            } else {
                version += "蓝牙软件版本：" + btVersion;
                putMsgToListView(version);
                version = null;
            }
        }

    };

    private OnSyncDataListener mOnSyncDataListener = new OnSyncDataListener() {
        @Override
        public void onReceivedStepData(int totalSteps, int totalCalorie, int totalDistance, List<SportData> sportDataList) {
            // Entries with zero steps are neither displayed nor counted in the totals below.
            if (sportDataList != null && sportDataList.size() > 0) { // 只处理非0运动数据
                List<String> showStringList = new ArrayList<String>();
                int length = sportDataList.size();
                int stepTotal = 0;
                // This sum is a float, so the printed total has a decimal part, for example
                // "1234.0米", unlike the int step and calorie totals.
                float distanceTotal = 0;
                int calorieTotal = 0;
                for (int i = 0; i < length; i++) {
                    SportData stepData = sportDataList.get(i);
                    if (stepData.getSteps() != 0) {
                        stepTotal += stepData.getSteps();
                        calorieTotal += stepData.getHCal();
                        distanceTotal += stepData.getDistance();
                        StringBuilder sb = new StringBuilder();
                        // The time value is treated as seconds. The long literal makes the product
                        // long, so a value near 1,700,000,000 times 1000 does not wrap as int
                        // arithmetic would.
                        sb.append(DateConvertUtils.convertUTCToUser(stepData.getTime() * 1000L, "yyyy/MM/dd HH:mm:ss")).append(", ");
                        // 运动类型 1 为有氧运动
                        if (stepData.getSportType() == 1) {
                            sb.append("有氧运动, ");
                        } else {
                            sb.append("无氧运动, ");
                        }
                        sb.append(stepData.getSteps()).append("步, ").append(stepData.getHCal()).append("卡路里, ");
                        sb.append(stepData.getDistance()).append("米");
                        showStringList.add(sb.toString());
                    }
                }

                // The list can be non-empty while every entry has zero steps. In that case the raw
                // list is printed instead of totals.
                if (showStringList.size() > 0) {
                    putMsgToListView("---------接收到运动数据：----------");
                    putMsgArrayToListView(showStringList);
                    StringBuilder sb = new StringBuilder();
                    sb.append("总步数：").append(stepTotal).append("步\n");
                    sb.append("总卡路里:").append(calorieTotal).append("卡路里\n");
                    sb.append("总距离:").append(distanceTotal).append("米");

                    putMsgToListView(sb.toString());
                    putMsgToListView("---------End----------");
                } else {
                    putMsgToListView("无同步数据!");
                    putMsgToListView("无同步具体数据1:" + sportDataList.toString());
                }

            } else {
                // Covers both a null list and an empty one; the second line tells them apart.
                putMsgToListView("无同步数据!");
                if (sportDataList != null) {
                    putMsgToListView("无同步具体数据2:" + "stepList.size()==0");
                } else {
                    putMsgToListView("无同步具体数据2:" + "null == stepList");
                }
            }

        }

        // Sleep and exercise results are ignored on this screen.
        @Override
        public void onReceivedSleepData(int syncStartTime, int syncEndTime, int deepSleep, int lightSleep, int awake, List<SleepData> sleepDataList) {
        }

        @Override
        public void onReceivedExerciseData(int totalFastMinute, int totalSlowMinute, int totalStaticMinute, int totalSteps, int totalCalorie, int totalDistance, List<ExerciseData> exerciseDataList) {
        }

        @Override
        public void onError(int resultState) {
            // Treated as a status code: 1 reports success, -1 reports failure, and any other value
            // prints nothing.
            if (resultState == 1) {
                putMsgToListView("同步运动数据成功");
            } else if (resultState == -1) {
                // 同步运动数据失败，请稍后重试。
                putMsgToListView("同步运动数据失败");
            }
        }
    };

    private IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState connectionState) {
            LogUtils.i(TAG, "connection state changed:" + connectionState);
            // Passes the state as the message object so the view update runs on the main looper.
            // mHandler is read when the callback fires, not when this field is initialised.
            mHandler.obtainMessage(0, connectionState).sendToTarget();

            if(connectionState == ConnectionState.STATE_CONNECTED){
                // On every new connection, a fresh FirmwareUpdateUtil sends its non-OTA command
                // with a null argument.
                new FirmwareUpdateUtil(TestBleActivity.this, binder).sendNotOtaCommand(null);

            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the connection callback being the only sender to this handler.
            ConnectionState state = (ConnectionState) msg.obj;
            setIsBleConnected(state);
            super.handleMessage(msg);
        }
    };

    private Button bleConnectButton;
    private Button bleDisconnectButton;
    private Button bleConnectingButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_test_ble);
        initView();
    }

    private void initView() {
        msgShowListView = (ListView) findViewById(R.id.test_ble_listview);
        msgArrayList = new ArrayList<String>();
        msgArrayAdapter = new ArrayAdapter<String>(TestBleActivity.this, R.layout.list_item_layout_test_blemsg, msgArrayList);
        msgShowListView.setAdapter(msgArrayAdapter);

        sendEditText = (EditText) findViewById(R.id.test_edit_send);

        bleConnectButton = (Button) findViewById(R.id.test_btn_ble_connect);
        bleDisconnectButton = (Button) findViewById(R.id.test_btn_ble_disconnect);
        bleConnectingButton = (Button) findViewById(R.id.test_btn_ble_connecting);
    }

    /**
     * Any state other than connected or connecting, including null, falls through to showing only
     * the connect button.
     */
    private void setIsBleConnected(ConnectionState state) {
        if (ConnectionState.STATE_CONNECTED == state) {
            bleConnectButton.setVisibility(View.GONE);
            bleDisconnectButton.setVisibility(View.VISIBLE);
            bleConnectingButton.setVisibility(View.GONE);
        } else if (ConnectionState.STATE_CONNECTING == state) {
            bleConnectButton.setVisibility(View.GONE);
            bleDisconnectButton.setVisibility(View.GONE);
            bleConnectingButton.setVisibility(View.VISIBLE);

        } else {
            bleConnectButton.setVisibility(View.VISIBLE);
            bleDisconnectButton.setVisibility(View.GONE);
            bleConnectingButton.setVisibility(View.GONE);
        }
    }

    /**
     * The binder is only usable from here on. Showing the current state before registering means
     * later changes update a screen that is already in step.
     */
    @Override
    protected void onBindSuccess() {
        setIsBleConnected(binder.getConnectionState());
        binder.register(iHealthDeviceCallback);
        binder.setOnSyncDataListener(mOnSyncDataListener);
        binder.getDeviceAllVersion(iDeviceAllVersionCallback);

        mBleMsgHandler = new BleMsgHandler(TestBleActivity.this);
        BleconnectionManager.mainRightFragmentHandler(mBleMsgHandler);
        super.onBindSuccess();
    }

    @Override
    protected void onDestroy() {

        // Detaches the static hook first so the manager stops posting raw data to this activity,
        // then unregisters and disconnects.
        BleconnectionManager.mainRightFragmentHandler(null);
        binder.unregister(iHealthDeviceCallback);
        binder.disconnect();
        super.onDestroy();
    }

    private void putMsgToListView(String msg) {
        msgArrayList.add(msg);
        msgArrayAdapter.notifyDataSetChanged();
    }

    private void putMsgArrayToListView(List<String> msgList) {

        msgArrayList.addAll(msgList);
        msgArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Button的点击事件
     *
     * @param view
     */
    public void viewOnClick(View view) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.test_btn_send:
                String upWord = sendEditText.getText().toString().trim();
                // Two hex characters make one byte, so "A1B2" sends two bytes while "A1B" is
                // rejected. The characters themselves are not checked to be hex here.
                if (upWord.length() > 0 && upWord.length() % 2 == 0) {
                    binder.sendCommand(SdkUtils.hexStringToByteArray(upWord));

                }else{
                    putMsgToListView("编辑框字符串不符合规则，请重新输入！");
                }
            break;
            case R.id.test_btn_clear:
                msgArrayList.clear();
                msgArrayAdapter.notifyDataSetChanged();
            break;
            case R.id.test_btn_ble_connect:
                // Connecting is done from the scan screen; connection changes come back through
                // iHealthDeviceCallback.
                Intent intent = new Intent(TestBleActivity.this, TestBleScanActivity.class);
                startActivity(intent);
            break;
            case R.id.test_btn_ble_disconnect:
                binder.disconnect();
            break;
            case R.id.test_ble_btn_sport_data_sync:
                // The sync packet comes from a shared FD010SyncData instance; results arrive in
                // mOnSyncDataListener.
                binder.sendCommand(FD010SyncData.getInstance().getBytes());
            break;
            case R.id.test_ble_btn_version_power_request:
                binder.sendCommand(new FD010VersionData().getBytes());
            break;
            case R.id.test_ble_btn_user_factory_reset:
                binder.sendCommand(new FD010RecoveryData().getBytes());
            break;
            case R.id.test_ble_btn_user_info_send:
                FD010UserInfoData userInfoData = new FD010UserInfoData();
                userInfoData.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);

                // Sends a fixed test profile: gender 0, age 25, height 171, weight 54.
                userInfoData.setGender((byte)0);
                userInfoData.setAge((byte)25);
                int height = 171;
                // The mask keeps the low 8 bits. 171 becomes the signed byte -85, which reads back
                // as 171 when treated as unsigned. A value above 255 would wrap, for example 300
                // becomes 44.
                userInfoData.setHeight((byte)(height&0x000000ff));
                int weight = 54;
                userInfoData.setWeight((byte)(weight&0x000000ff));

                binder.sendCommand(userInfoData.getBytes());
                break;
            case R.id.test_ble_btn_ota_1:
                startOtaActivity(1);
                break;
            case R.id.test_ble_btn_ota_2:
                startOtaActivity(2);
                break;
        }
    }

    /**
     * Passes 1 or 2 under "otaIndex" so the upgrade screen knows which button started it.
     */
    private void startOtaActivity(int otaIndex){
        Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
        intent.putExtra("otaIndex", otaIndex);
        startActivity(intent);
    }

    /**
     * Declared static so it holds no implicit reference to the activity; WeakHandler supplies the
     * activity to each handleMessage call.
     */
    private static class BleMsgHandler extends WeakHandler<TestBleActivity> {

        public BleMsgHandler(TestBleActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(TestBleActivity activity, Message msg) {
            // Messages without a byte array under EXTRA_VALUE are dropped. The others are shown as
            // hex, tagged by whether the bytes were read from or written to the device.
            Bundle bundle = msg.getData();

            if (null != bundle) {
                byte[] data = bundle.getByteArray(BleconnectionManager.EXTRA_VALUE);
                if (data != null){
                    String lastRawMessage = SdkUtils.byteArrayToHexString(data);

                    // Message types other than characteristic read and write are ignored even when
                    // they carry data.
                    switch (msg.what) {
                        case BleconnectionManager.MESSAGE_CHARACTERISTIC_READ: // 收到数据
                            activity.putMsgToListView("Received:" + lastRawMessage);
                            break;
                        case BleconnectionManager.MESSAGE_CHARACTERISTIC_WRITE: // 已发送数据
                            activity.putMsgToListView("Send:" + lastRawMessage);

                            break;
                    }
                }
            }

        }

    }
}
