/*
 * Starts a firmware update over an existing GATT connection and relays its progress to a listener
 * supplied by the caller. The path-based executeUpgrate resets state and gives
 * DialogBluetoothManager the gatt, the file name and the file bytes. It then registers a listener
 * with DialogOTABluetoothStateCallback that posts every GATT Intent to mHandler. Message 101 is
 * passed to DialogBluetoothManager.processStep on the handler's thread, beginning with a step-1
 * message posted here. mDfuUpdateReceiver maps progress broadcasts to the listener's phase and
 * percentage calls. Listener, context and progress are static, so each new call replaces them.
 */
package com.dialog.ota;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dialog.ota.utils.FileUtils;

import java.io.IOException;

public class OTAManager {
    private static OTAManager instance;
    private final String TAG = "OTAManager";
    public static String BROADCAST_PROGRESS_ACTION = "aw600.ota.upgrate.progress";
    public static String BROADCAST_ERROR = "aw600.ota.upgrate.error";
    public static String OTA_PROGRESS_EXTRA_DATA = "aw600.ota.progress";
    private static int NOTIFICATION_ID = 100;
    private DialogBluetoothManager dialogBluetoothManager;
    /**
     * Negative progress values name phases, so they cannot clash with the percentages 1 to 99 that
     * the receiver forwards.
     */
    public static int OTA_CONNECTING = -1;
    public static int OTA_CONNECTED = -2;
    public static int OTA_STARTING = -3;
    public static int OTA_COMPLETE = -4;
    /**
     * Static, like mContext and mDfuListner, so it is shared by every use of the class and
     * overwritten by each executeUpgrate.
     */
    private static int mCurrentProgress = 0;
    private static Context mContext = null;
    private static OnDFUListner mDfuListner = null;
    public interface OnDFUListner
    {
        void onResult(int code, String msg);
        void onStep(int step, String msg);
        void onConnectingDFU();
        void onReadyDFU();
        void onStarting();
        void onProgram(int progress);
    }

    private OTAManager()
    {
    }
    public static OTAManager getInstance()
    {
        if(instance == null)
            instance = new OTAManager();
        return instance;
    }
    private static void resetParams() {
        mCurrentProgress = 0;
    }
    /**
     * Returns false with no side effects when context, path or listener is null; gatt is passed on
     * unchecked.
     */
    public boolean executeUpgrate(Context context, BluetoothGatt gatt, String filePath, OnDFUListner dfuListner)
    {
        if(context == null || filePath == null || dfuListner == null)
            return false;
        resetParams();
        dialogBluetoothManager = DialogBluetoothManager.getInstance();
        dialogBluetoothManager.resetParams();
        dialogBluetoothManager.setBluetoothGatt(context, gatt);
        String fileNamePath = filePath;
        dialogBluetoothManager.setFileName(fileNamePath);
        Log.e(TAG,"Clicked: " + fileNamePath);
        try
        {
            // If the file cannot be read, the listener gets code 102 and false is returned before
            // the listener and callback are registered, so those still hold whatever an earlier
            // run set.
            dialogBluetoothManager.setFile(FileUtils.getByFileName(fileNamePath));
        } catch (IOException e)
        {
            e.printStackTrace();
            if(dfuListner != null)
                dfuListner.onResult(102, "can't find the ota file");
            return false;
        }


        Intent intent =new Intent();
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        // Step 1 goes through mHandler like the GATT events, so processStep receives it on the
        // handler's thread ahead of any event from the listener registered below.
        mHandler.obtainMessage(101, intent).sendToTarget();
        mDfuListner = dfuListner;
        dialogBluetoothManager.setOnDFUListner(mDfuListner);
        mContext = context;
        // Replaces whatever listener the shared callback held. Both methods only post to mHandler,
        // 100 for connection state and 101 for steps, so GATT events are handled on the handler's
        // thread.
        DialogOTABluetoothStateCallback.getInstance().setOnCharacteristicChanged(new DialogOTABluetoothStateCallback.OnCharacteristicChanged() {
            @Override
            public void onCharacteristicChangedCallBack(Intent intent) {
                mHandler.obtainMessage(100, intent).sendToTarget();
            }

            @Override
            public void onProcessStep(Intent intent) {
                mHandler.obtainMessage(101, intent).sendToTarget();
            }
        });
        return execute(context, filePath, null, dfuListner);
    }
    /**
     * This overload does not touch DialogBluetoothManager or the callback, so it produces no step
     * messages; version is only checked for null.
     */
    public boolean executeUpgrate(Context context, Uri fileUri ,
                                  String version, OnDFUListner dfuListner) {
        if(context == null || fileUri == null || version == null || dfuListner == null)
            return false;
        resetParams();
        mDfuListner = dfuListner;
        mContext = context;
        return execute(context, null, fileUri, dfuListner);
    }
    private boolean execute(Context context, String fileName, Uri fileUri, OnDFUListner dfuListner) {
        return true;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this singleton, so
     * the first getInstance call must come from a thread that has a Looper, or construction
     * throws.
     */
    Handler mHandler  = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                Intent intent = (Intent) msg.obj;
                intent.getIntExtra("state", 0);
                Log.e(TAG,"-------------------------:onCharacteristicChangedCallBack");
            }else if(msg.what == 101){
                Intent intent = (Intent) msg.obj;
                // Checked because dialogBluetoothManager is set only by the path-based
                // executeUpgrate.
                if(dialogBluetoothManager != null){
                    dialogBluetoothManager.processStep(intent);
                }
                Log.e(TAG,"-------------------------:onProcessStep");
            }
        }
    };
    String filesDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            final String action = intent.getAction();
            //ota upgrate progress
            if(BROADCAST_PROGRESS_ACTION.equals(action))
            {
                // For example, -4 gives onResult(100, "OTA SUCCESSFUL") and 42 gives
                // onProgram(42); a missing extra reads as 0, which, like 100 and above, matches no
                // branch and only updates mCurrentProgress.
                int progress = intent.getIntExtra(OTA_PROGRESS_EXTRA_DATA, 0);
                if (mDfuListner != null)
                {
                    mCurrentProgress = progress;
                    // Here you can manage each state of the OTA
                    if (progress == OTA_CONNECTING)
                        mDfuListner.onConnectingDFU();
                    else if (progress == OTA_CONNECTED)
                        mDfuListner.onReadyDFU();
                    else if (progress == OTA_STARTING)
                        mDfuListner.onStarting();
                    else if (progress == OTA_COMPLETE)
                        mDfuListner.onResult(100, "OTA SUCCESSFUL");
                    else if (progress > 0 && progress < 100) // progress update
                        mDfuListner.onProgram(progress);
                }
            }
            else if(BROADCAST_ERROR.equals(action))
            { // error occured
                intent.getIntExtra(OTA_PROGRESS_EXTRA_DATA, 0);
            }
        }
    };
}
