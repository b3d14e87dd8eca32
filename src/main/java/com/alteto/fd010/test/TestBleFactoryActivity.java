/*
 * A factory-test screen for a Bluetooth LE wearable that sends commands to the device through the
 * inherited service `binder` and shows each result as a line in a list. `onBindSuccess` wires
 * everything up: it registers the connection, sync, version and step callbacks and hands
 * `logHandler` to `BleconnectionManager`. From then on, raw characteristic reads and writes arrive
 * at `logHandler` as hex lines, sync results arrive at `mOnSyncDataListener`, and connection
 * changes go through `mHandler` to switch the connect buttons. Button presses reach `viewOnClick`,
 * which turns each one into a byte command. `onDestroy` undoes the wiring in reverse.
 */
package com.alteto.fd010.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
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
import com.zensatix.healthdata.provider.ITotalStepsCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.ui.activity.BaseActivity;
import com.alteto.fd010sdk.ble.connection.BleconnectionManager;
import com.alteto.fd010sdk.ble.gattattributes.GattCharacteristic;
import com.alteto.fd010sdk.ble.gattattributes.GattService;
import com.alteto.fd010sdk.entity.FD010RecoveryData;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestBleFactoryActivity extends BaseActivity{
    private static final String TAG = "TestBleActivity";
    //进出工厂模式命令
    private static final byte FACTORY_MODE_ENTER = 0x51;
    private static final byte FACTORY_MODE_EXIT = 0x52;
    //蓝灯
    private static final byte TEST_LED_BLUE_ON = 0x53;
    private static final byte TEST_LED_BLUE_OFF = 0x54;
    //黄色灯
    private static final byte TEST_LED_YELLOW_ON = 0x55;
    private static final byte TEST_LED_YELLOW_OFF = 0x56;

    /**
     * Takes the hex text sent by the send button.
     */
    private EditText sendEditText;
    /**
     * Optional MAC filter passed to the scan screen, upper-cased.
     */
    private EditText macFilterEditText;
    private ListView msgShowListView;
    private ArrayAdapter<String> msgArrayAdapter=null;
    /**
     * Backs `msgArrayAdapter`; every log line is appended here, and the adapter is then notified.
     */
    private ArrayList<String> msgArrayList=null;
    /**
     * Exactly one of these three is visible at a time, chosen by `setIsBleConnected`.
     */
    private Button bleConnectButton,bleDisconnectButton,bleConnectingButton;

    /**
     * Receives the raw traffic messages that `BleconnectionManager` posts once this handler is
     * registered in `onBindSuccess`. A message without an `EXTRA_VALUE` byte array is dropped, and
     * `super.handleMessage` is not reached for it.
     */
    private Handler logHandler=new Handler() {
        @Override
		public void handleMessage(Message msg) {
            Bundle data =msg.getData();
            if(data!=null			
                    && data.getByteArray(BleconnectionManager.EXTRA_VALUE) !=null) {
                byte[] cvalue = data.getByteArray(BleconnectionManager.EXTRA_VALUE);
                // Both branches log this hex text: reads are prefixed "Received:" and writes
                // "Send:".
                String strLog= SdkUtils.byteArrayToHexString(cvalue);
                if(msg.what== BleconnectionManager.MESSAGE_CHARACTERISTIC_READ){
                    ParcelUuid SERVUuid= data.getParcelable(BleconnectionManager.EXTRA_SERVICE_UUID);
                    ParcelUuid CHARUuid= data.getParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID);
                    // Only reads from the Nordic RX service's data characteristic are treated as
                    // device responses; reads from any other characteristic are ignored.
                    if(SERVUuid.getUuid().equals(GattService.NORDIC_RX_SERVICE)
                            &&CHARUuid.getUuid().equals(GattCharacteristic.NORDIC_RX_DATA)) {
                        // A response needs at least two bytes and the response header first. For
                        // example, `[RESPONSE_HEADER, 0x51]` logs the hex and then the
                        // entered-factory-mode line. An unmatched second byte logs only the
                        // "Received:" line.
                        if(cvalue!=null
                                && cvalue.length>1
                                && cvalue[0]==FD010MessageType.RESPONSE_HEADER) {
                            putMsgToListView("Received:" + strLog);
                            if(cvalue[1]==FACTORY_MODE_ENTER) {
                                putMsgToListView("成功进入工厂测试模式!!");
                            }else if(cvalue[1]==FACTORY_MODE_EXIT) {
                                putMsgToListView("成功退出工厂测试模式!!");
                            }else if(cvalue[1]==FD010MessageType.RECOVERY) {
                                putMsgToListView("恢复出厂成功!!!");
                            }else if(cvalue[1]==TEST_LED_BLUE_ON) {
                                putMsgToListView("已点亮蓝灯");
                            }else if(cvalue[1]==TEST_LED_BLUE_OFF) {
                                putMsgToListView("已熄灭蓝灯");
                            }else if(cvalue[1]==TEST_LED_YELLOW_ON) {
                                putMsgToListView("已点亮黄灯");
                            }else if(cvalue[1]==TEST_LED_YELLOW_OFF) {
                                putMsgToListView("已熄灭黄灯");
                            }
                        }
                    }
                }else if(msg.what== BleconnectionManager.MESSAGE_CHARACTERISTIC_WRITE) {
                    putMsgToListView("Send:" + strLog);
                }
                super.handleMessage(msg);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only inflates the views; the binder calls wait until `onBindSuccess`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_test_ble_factory);

        initView();

    }

    /**
     * Builds the list adapter over `msgArrayList` so the put methods can append lines and refresh
     * it.
     */
    private void initView() {
        msgShowListView= (ListView) findViewById(R.id.test_ble_listview);
        msgArrayList=new ArrayList<String>();
        msgArrayAdapter=new ArrayAdapter<String>(TestBleFactoryActivity.this,
                R.layout.list_item_layout_test_blemsg, msgArrayList);
        msgShowListView.setAdapter(msgArrayAdapter);

        sendEditText= (EditText) findViewById(R.id.test_edit_send);
        macFilterEditText= (EditText) findViewById(R.id.test_edit_filter_mac);
        bleConnectButton= (Button) findViewById(R.id.test_btn_ble_connect);
        bleDisconnectButton= (Button) findViewById(R.id.test_btn_ble_disconnect);
        bleConnectingButton = findViewById(R.id.test_btn_ble_connecting);

    }
    /**
     * Any state other than connected or connecting, including null, shows the connect button.
     */
    private void setIsBleConnected(ConnectionState state){
        if(state == ConnectionState.STATE_CONNECTED){
            bleConnectButton.setVisibility(View.GONE);
            bleDisconnectButton.setVisibility(View.VISIBLE);
            bleConnectingButton.setVisibility(View.GONE);
        }else if (state == ConnectionState.STATE_CONNECTING){
            bleConnectButton.setVisibility(View.GONE);
            bleDisconnectButton.setVisibility(View.GONE);
            bleConnectingButton.setVisibility(View.VISIBLE);
        }else{
            bleConnectButton.setVisibility(View.VISIBLE);
            bleDisconnectButton.setVisibility(View.GONE);
            bleConnectingButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindSuccess() {
        // The initial visibility comes from the binder's current state, because the registered
        // callback reports only later changes.
        setIsBleConnected(binder.getConnectionState());
        binder.register(iHealthDeviceCallback);
        binder.setOnSyncDataListener(mOnSyncDataListener);
        // Its two answers are joined by `iDeviceAllVersionCallback` into one line.
        binder.getDeviceAllVersion(iDeviceAllVersionCallback);
        // Without this, no Send or Received lines appear, since `logHandler` is fed only through
        // this registration.
        BleconnectionManager.mainRightFragmentHandler(logHandler);
        super.onBindSuccess();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's handler from `BleconnectionManager` first, so no further traffic
        // is posted to the list views during teardown.
        BleconnectionManager.mainRightFragmentHandler(null);
        binder.unregister(iHealthDeviceCallback);
        // Leaving this screen also drops the BLE link.
        binder.disconnect();
        super.onDestroy();
    }


    private void putMsgToListView(String msg) {
        msgArrayList.add(msg);
        msgArrayAdapter.notifyDataSetChanged();
    }
    /**
     * Appends many lines with a single adapter refresh, rather than one refresh per line.
     */
    private void putMsgArrayToListView(List<String> msgList) {
        msgArrayList.addAll(msgList);
        msgArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches by view id, so each button must carry one of these ids. Most cases only send
     * bytes; replies arrive later through `logHandler` or the callbacks.
     */
    public void viewOnClick(View view) {
        int viewId=view.getId();
        switch (viewId){
            case R.id.test_btn_ble_disconnect:
                binder.disconnect();
                break;
            case R.id.test_ble_btn_version_power_request:{
                FD010VersionData cmdData=new FD010VersionData();
                binder.sendCommand(cmdData.getBytes());
            }
            break;
            case R.id.test_ble_btn_total_steps_clear:
				//清空总步数
				binder.sendCommand(new byte[]{FD010MessageType.SPORT_DATA_CLEAR});
                break;
            case R.id.test_ble_btn_get_total_steps:
                binder.getTotalSteps(iTotalStepsCallback);
                break;
            case R.id.test_ble_btn_get_history:{
            	// Requests a history sync; the result is delivered to
            	// `mOnSyncDataListener.onReceivedStepData`.
            	binder.sendCommand(FD010SyncData.getInstance().getBytes());
            }
            break;
            case R.id.test_ble_btn_factory_mode_enter:
                //进入工厂模式
                binder.sendCommand(new byte[]{FACTORY_MODE_ENTER});
                break;
            case R.id.test_ble_btn_factory_mode_exit:
                //退出工厂模式
                binder.sendCommand(new byte[]{FACTORY_MODE_EXIT});
                break;
            case R.id.test_ble_btn_factory_recovery: {
				// 恢复出厂设置
				binder.sendCommand(new FD010RecoveryData().getBytes());
				// 清除运动数据：删除库中数据
				SportDB.getInstance().deleteAll();
			}
            break;
            case R.id.test_ble_btn_led_blue_on:
                binder.sendCommand(new byte[]{TEST_LED_BLUE_ON});
                break;
            case R.id.test_ble_btn_led_blue_off:
                binder.sendCommand(new byte[]{TEST_LED_BLUE_OFF});
                break;
            case R.id.test_ble_btn_led_yellow_on:
                binder.sendCommand(new byte[]{TEST_LED_YELLOW_ON});
                break;
            case R.id.test_ble_btn_led_yellow_off:
                binder.sendCommand(new byte[]{TEST_LED_YELLOW_OFF});
                break;
            case R.id.test_btn_clear:
                msgArrayList.clear();
                msgArrayAdapter.notifyDataSetChanged();
                break;
            case R.id.test_btn_send:{
                // Only an even, non-zero length is checked here, since two hex characters make one
                // byte: "0A1B" gives 2 bytes, while "ABC" is rejected. Parsing is left to
                // `SdkUtils.hexStringToByteArray`.
                String strSendHex=sendEditText.getText().toString().trim();
                if(strSendHex.length()>0
                        &&strSendHex.length()%2 ==0) {
                    byte[] sendHex= SdkUtils.hexStringToByteArray(strSendHex);
                    binder.sendCommand(sendHex);
                }else {
                    putMsgToListView("编辑框字符串不符合规则，请重新输入！");
                }}

                break;
            case R.id.test_btn_ble_connect:
                // Connecting happens on the scan screen. The filter extra is added only when the
                // field holds more than whitespace.
                Intent intentScan=new Intent(TestBleFactoryActivity.this,TestBleScanActivity.class);
                String macFilter=macFilterEditText.getText().toString();
                if(!TextUtils.isEmpty(macFilter)
                        &&!TextUtils.isEmpty(macFilter.trim()))
                    intentScan.putExtra("macFilter",macFilter.toUpperCase(Locale.getDefault()));
                startActivity(intentScan);
                break;
        }
    }

    /**
     * Formats synced sport records into list lines and totals. The sleep and exercise callbacks do
     * nothing here.
     */
    private OnSyncDataListener mOnSyncDataListener = new OnSyncDataListener() {
        @Override
        public void onReceivedStepData(int totalSteps, int totalCalorie, int totalDistance, final List<SportData> stepList) {
            if(stepList!=null
                    && stepList.size()>0){
                List<String> showStringList=new ArrayList<String>();

                int stepSum=0;
                int calorieSum=0;
                float distanceSum=0;
                // Entries with zero steps are skipped, so they add nothing to the totals or lines.
                // Steps and calories sum as ints, and distance sums as a float.
                for(int i=0,l=stepList.size();i<l;i++) {
                    SportData  sportInfoBean=stepList.get(i);
                    if (0 == sportInfoBean.getSteps()) {
                        continue;
                    }
                    stepSum+=sportInfoBean.getSteps();
                    calorieSum+=sportInfoBean.getHCal();
                    distanceSum+=sportInfoBean.getDistance();

                    StringBuilder sb=new StringBuilder();
                    // The record time is in seconds, and multiplying by `1000L` keeps the
                    // milliseconds in long arithmetic. For example, 3,000,000 s gives
                    // 3,000,000,000 ms, which is above the int maximum of 2,147,483,647.
                    sb.append(DateConvertUtils.convertUTCToUser(sportInfoBean.getTime()*1000L, "yyyy/MM/dd HH:mm:ss")).append(", ");
                    // A sport type of 1 is labelled aerobic; every other value is labelled
                    // anaerobic.
                    if(sportInfoBean.getSportType()==1){
                        sb.append("有氧运动, ");
                    }else{
                        sb.append("无氧运动, ");
                    }
                    sb.append(sportInfoBean.getSteps()).append("步, ");
                    sb.append(sportInfoBean.getHCal()).append("卡路里, ");
                    sb.append(sportInfoBean.getDistance()).append("米");

                    showStringList.add(sb.toString());
                }

                if(showStringList.size()>0) {
                    putMsgToListView("---------接收到运动数据：----------");
                    putMsgArrayToListView(showStringList);

                    StringBuilder sb=new StringBuilder();
					sb.append("总步数：").append(stepSum).append("步\n");
					sb.append("总卡路里:").append(calorieSum).append("卡路里\n");
					sb.append("总距离:").append(distanceSum).append("米");
					putMsgToListView(sb.toString());
                    putMsgToListView("---------End----------");

                }else{
                    putMsgToListView("无同步数据!");
                    putMsgToListView("无同步具体数据1:"+ stepList.toString());
                }
            }else{
                putMsgToListView("无同步数据!");
                if (null != stepList) {
                    putMsgToListView("无同步具体数据2:stepList.size()==0");
                } else {
                    putMsgToListView("无同步具体数据2:null == stepList");
                }
            }

        }

        @Override
        public void onReceivedSleepData(int fallAsleepDate, int getUpDate, int deepSleepTime, int lightSleepTime, int awakeTime, List<SleepData> sleepList) {

        }

        @Override
        public void onReceivedExerciseData(int totalFastMinute, int totalSlowMinute, int totalStaticMinute, int totalSteps, int totalCalorie, int totalDistance, List<ExerciseData> exerciseList) {

        }

        // Only 1 (success) and -1 (failure) produce a line; other codes are silent.
        @Override
        public void onError(int resultState) {
            if (resultState == 1) {
                putMsgToListView("同步运动数据成功");
            } else if (resultState ==-1) {
                putMsgToListView("同步运动数据失败");
            }
        }
    };

    /**
     * Joins the two version answers into one line, whichever order they arrive in. The first
     * answer is stored with a trailing separator; the second appends to it, posts the line and
     * resets to null. For example, hardware "1.0" then Bluetooth "2.1" gives "硬件版本:1.0,
     * 蓝牙软件版本：2.1". Two answers of the same kind in a row are joined the same way.
     */
    private IDeviceAllVersionCallback iDeviceAllVersionCallback = new IDeviceAllVersionCallback() {
        private String version;
        @Override
        public void onReceivedStVersion(String version, int errorCode) {
            if(this.version == null)
                this.version = "硬件版本:" + version + ",  ";
            else {
                this.version += "硬件版本:" + version;
                putMsgToListView(this.version);
                this.version = null;
            }
        }

        @Override
        public void onReceivedBtVersion(String version, int errorCode) {
            if(this.version == null)
                this.version = "蓝牙软件版本：" + version + ",  ";
            else {
                this.version += "蓝牙软件版本：" + version;
                putMsgToListView(this.version);
                this.version = null;
            }

        }

    };

    /**
     * Shows the device's total step count requested by the get-total-steps button.
     */
    private ITotalStepsCallback iTotalStepsCallback = new ITotalStepsCallback() {
        @Override
        public void onResult(int steps) {
            putMsgToListView("总步数：" + steps);
        }
    };

    private IHealthDeviceCallback iHealthDeviceCallback=new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState connectionState) {
            LogUtils.i(TAG,"connection state changed:"+connectionState);
            // Forwards the state through `mHandler` instead of touching the buttons directly.
            mHandler.obtainMessage(0,connectionState).sendToTarget();
        }
    };
    /**
     * Bound to the main looper, so `setIsBleConnected` changes views on the main thread whatever
     * thread delivered the connection callback. `msg.obj` must be a `ConnectionState`.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            setIsBleConnected((ConnectionState) msg.obj);
            super.handleMessage(msg);
        }
    };

}
