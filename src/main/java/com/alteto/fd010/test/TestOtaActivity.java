/*
 * Runs a repeated firmware-upgrade stress test. The entered count sets how many rounds to run.
 * Each round asks TestOtaConnectBlePresenter to scan and connect, then starts BleOtaManager with
 * the image under the app folder's ota/ directory. Progress and results from the DFU listener are
 * posted to baseHandler as MSG_OTA_PROCESS and MSG_OTA_RESULT; handling them updates the shared
 * progress dialog and the message list. A successful round disconnects, adds its time and starts
 * the next round through reconnectBleAndOta, while a failed round disconnects and ends the series.
 */
package com.alteto.fd010.test;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dialog.ota.OTAManager;
import com.zensatix.healthdata.entity.ConnectionState;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.BaseActivity;
import com.alteto.fd010.utils.DialogUpdateUtil;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TestOtaActivity extends BaseActivity {
    private TestOtaConnectBlePresenter mBlePresenter;
    private static final String TAG = "FirmwareUpgradeActivity";
    /**
     * Message codes for baseHandler: a progress message carries the percent in arg1, and a result
     * message carries the result flag in arg1 and the info text in obj.
     */
    private static final int MSG_OTA_PROCESS = 0;
    private static final int MSG_OTA_RESULT = 1;
    private EditText mEditText;
    private ListView msgShowListView;
    /**
     * Joined in onCreate with FileUtils.getFolderPath() and "ota/" to form otaFilePath, which
     * every round passes to BleOtaManager.
     */
    private String otaFileName = "FD010.img";
    private String otaFilePath;
    /**
     * Rounds requested and rounds succeeded; reconnectBleAndOta keeps looping while otaCounts is
     * below otaTotalCounts, and both are reset from the edit text on each start press.
     */
    private int otaTotalCounts = 1;
    private int otaCounts = 0;
    /**
     * Sum of the seconds of successful rounds only; startTimeMills marks when the current round's
     * OTA started, after scanning and connecting.
     */
    private float costTimeSec = 0;
    private long startTimeMills = 0;
    private ArrayAdapter<String> msgArrayAdapter = null;
    private ArrayList<String> msgArrayList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_test_ota);
        initView();

        // The presenter gets the service binder only later through onBindSuccess, and its connect
        // step needs it.
        mBlePresenter = new TestOtaConnectBlePresenter(this);
        mBlePresenter.onCreate();
        otaFilePath = FileUtils.getFolderPath() + "ota/" + otaFileName;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the presenter's dialogs and unregisters its device callback before the
        // activity goes away.
        mBlePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onBindSuccess() {
        // Hands the service binder to the presenter so it can register for connection-state
        // changes and connect to the scanned device.
        mBlePresenter.onBindSuccess(binder);
        super.onBindSuccess();
    }

    private void initView() {
        msgShowListView = findViewById(R.id.test_ble_listview);
        msgArrayList = new ArrayList<>();
        msgArrayAdapter = new ArrayAdapter<>(this, R.layout.list_item_layout_test_blemsg
                , msgArrayList);
        msgShowListView.setAdapter(msgArrayAdapter);
        mEditText = findViewById(R.id.test_edit_ota_num);
    }

    /**
     * The adapter shares msgArrayList, so each direct change to the list is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private void putMsgToListView(String msg) {
        msgArrayList.add(msg);
        msgArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to the newest list row. If the list was cleared meanwhile, the text becomes a new row.
     */
    private void addMsgToLast(String msg) {
        if (msgArrayList.isEmpty()) {
            putMsgToListView(msg);
            return;
        }
        int index = msgArrayList.size() - 1;
        msgArrayList.set(index, msgArrayList.get(index) + msg);
        msgArrayAdapter.notifyDataSetChanged();
    }

    private void clearMsgListView() {
        msgArrayList.clear();
        msgArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Either starts the next round or writes the summary. For example, 5 successful rounds
     * totalling 12.5 s give 5, 12.500s and an average of 2.500s.
     */
    private void reconnectBleAndOta() {
        if (otaCounts < otaTotalCounts) {
            mBlePresenter.connectBle(iConnectedListener);
        } else {
            String msg = String.format(Locale.getDefault(),
                    "OTA完成，共成功了%d次,共耗时%.3fs,平均耗时%.3fs"
                    , otaCounts, costTimeSec, costTimeSec / otaCounts);
            putMsgToListView(msg);
        }
    }

    @Override
    protected void baseHandler(Message msg) {
        if (msg.what == MSG_OTA_RESULT) {
            int resultFlag = msg.arg1;
            // Flag 100 is success: the round is counted, its time is appended to the row that
            // announced it, and the next round begins.
            if (resultFlag == 100) {
                DialogUpdateUtil.getInstance().setUpdateFinished();
                DialogUpdateUtil.getInstance().dismiss();
                otaCounts++;
                // The link is dropped after each success so the next round scans and connects
                // again from the start.
                binder.disconnect();
                // Elapsed seconds; for example, a start at 10000 ms and a current time of 12345 ms
                // give 2.345.
                float costTime = (System.currentTimeMillis() - startTimeMills) / 1000f;
                costTimeSec += costTime;
                addMsgToLast(", 耗时:" + costTime + "s");
                reconnectBleAndOta();
            } else {
                DialogUpdateUtil.getInstance().dismiss();
                // Flag 101 is a lost connection. If the last progress seen was already 100, the
                // drop is treated as the end of a finished upgrade. A flag-100 result is then
                // re-posted, so the round is counted as a success.
                if (resultFlag == 101) {
                    if (curProgress == 100) {
                        baseHandler.obtainMessage(MSG_OTA_RESULT, 100, 0).sendToTarget();
                    } else {
                        putMsgToListView(getString(R.string.firmware_update_toast_stop_ble_disconnected) +
                                String.format(Locale.getDefault(), ",已完成:%d%%", curProgress));
                    }
                } else if (resultFlag == 102) {
                    // Flag 102 shows the file-not-found message.
                    putMsgToListView(getString(R.string.firmware_update_toast_stop_file_not_found));
                } else {
                    // Any other flag is reported with the listener's info text and the last
                    // percent reached.
                    String resultInfo = (String) msg.obj;
                    String notice = String.format(Locale.getDefault(), "升级失败, resultFlag:%d, "
                            + "resultInfo:%s, 已完成:%d%%", resultFlag, resultInfo, curProgress);
                    putMsgToListView(notice);
                }
                // None of these paths calls reconnectBleAndOta, so the series stops here. The
                // exception is the 101 case that was re-posted above as a success.
                binder.disconnect();
            }
        } else if (msg.what == MSG_OTA_PROCESS) {
            // Progress is kept in curProgress so that a later flag 101 can tell a finished upgrade
            // from an interrupted one. At 100 the dialog closes even before the result arrives.
            curProgress = msg.arg1;
            DialogUpdateUtil.getInstance().setProgress(msg.arg1);
            if (curProgress == 100) {
                DialogUpdateUtil.getInstance().setUpdateFinished();
                DialogUpdateUtil.getInstance().dismiss();
            }
        }
        // The base class still receives every message after it is handled here.
        super.baseHandler(msg);
    }

    private void startOta(String otaFilePath) {
        // OTA starts only over an existing connection; otherwise a toast is shown and no further
        // round is started.
        if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            startTimeMills = System.currentTimeMillis();
            // Each run starts from 0, so a drop before its first progress is not taken for the
            // previous run's 100.
            curProgress = 0;
            // The dialog callback lets a cancel in the dialog stop the upgrade through stopOta.
            DialogUpdateUtil.getInstance().showDialog(this, mUpdateResultCallback);
            BleOtaManager.getInstance().startOta(this, otaFilePath, mOnDFUListner);
        } else {
            Toast.makeText(this, R.string.toast_ble_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the presenter after each connect attempt. Failures, and the disconnect events that
     * follow each round, arrive with isSuccess false and are ignored, so a failed connection ends
     * the series without a message.
     */
    private TestOtaConnectBlePresenter.IConnectedListener iConnectedListener =
            new TestOtaConnectBlePresenter.IConnectedListener() {
                @Override
                public void onConnected(boolean isSuccess, String mac) {
                    if (isSuccess) {
                        // otaCounts + 1 is the number of the round about to start, since otaCounts
                        // counts only finished successes.
                        putMsgToListView(String.format("第%d次OTA，mac:%s", otaCounts + 1, mac));
                        startOta(otaFilePath);
                    }
                }
            };

    /**
     * Last percent reported for the current round; it is read when flag 101 arrives.
     */
    private int curProgress = 0;

    private DialogUpdateUtil.UpdateResultCallback mUpdateResultCallback =
            new DialogUpdateUtil.UpdateResultCallback() {
                @Override
                public void onResult(boolean ok) {
                    // stopOta is called only when the dialog callback reports ok as false.
                    if (!ok) {
                        BleOtaManager.getInstance().stopOta(TestOtaActivity.this);
                    }

                }
            };

    /**
     * Progress and results are posted to baseHandler, so dialog and list changes happen in
     * baseHandler(Message) and not in these callbacks.
     */
    private OTAManager.OnDFUListner mOnDFUListner = new OTAManager.OnDFUListner() {

        @Override
        public void onStep(int step, String stepInfo) { // 升级步骤

            LogUtils.i(TAG, "OTA--onStep()==step:" + step + ", stepInfo:" + stepInfo);
        }

        @Override
        public void onStarting() {

            LogUtils.i(TAG, "OTA--onStarting()==onStarting");

        }

        @Override
        public void onResult(int resultFlag, String resultInfo) { // 升级结果
            LogUtils.i(TAG, "OTA--onResult()==resultFlag:" + resultFlag + ", resultInfo:"
                    + resultInfo);
            // The info text in obj is what the generic failure message prints.
            baseHandler.obtainMessage(MSG_OTA_RESULT, resultFlag, 0, resultInfo).sendToTarget();
        }

        @Override
        public void onReadyDFU() {

            LogUtils.i(TAG, "OTA--onReadyDFU()==");

        }

        @Override
        public void onProgram(int program) { // 升级进度

            LogUtils.i(TAG, "OTA--onProgram()==program:" + program);
            baseHandler.obtainMessage(MSG_OTA_PROCESS, program, 0).sendToTarget();

        }

        @Override
        public void onConnectingDFU() {

            LogUtils.i(TAG, "OTA--onConnectingDFU()==");

        }
    };

    public void viewOnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.test_ble_btn_ota: {
                // Pressing start resets the counters and the total time, so each series is
                // summarised on its own; an empty field only shows a toast.
                String count = mEditText.getText().toString();
                if (!TextUtils.isEmpty(count)) {
                    otaCounts = 0;
                    otaTotalCounts = Integer.parseInt(count);
                    costTimeSec = 0;
                    reconnectBleAndOta();
                } else {
                    Toast.makeText(this, "编辑框不能为空!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.test_btn_clear:
                clearMsgListView();
                break;
            default:
        }
    }
}
