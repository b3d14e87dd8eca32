/*
 * Manages a single BLE GATT client connection to a device and serializes the GATT operations sent
 * over it. connect() starts the link. Connection events from the GATT callback are posted to a
 * main-looper handler, which starts service discovery under a 10-second timeout and then enables
 * two notifications; only after that is the shared XwConnection state set to connected. Writes and
 * notification enables pass through a FIFO queue so that only one request, held in
 * mCurrentBleRequest, is in flight at a time, and each completion callback calls
 * processNextRequest to start the next one. Incoming characteristic values are copied into Bundles
 * and sent as Messages to the settable mHandler and to a static handler. While OTA is reported
 * running, most GATT callbacks go to the OTA state callback instead.
 */
package com.alteto.fd010sdk.ble.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.dialog.ota.DialogOTABluetoothStateCallback;
import com.dialog.ota.OTAManager;
import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IBleErrorCallback;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.alteto.fd010sdk.ble.gattattributes.GattCharacteristic;
import com.alteto.fd010sdk.ble.gattattributes.GattDescriptor;
import com.alteto.fd010sdk.ble.gattattributes.GattService;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.alteto.fd010sdk.utils.LogSDK;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lint's HandlerLeak warning is suppressed because the class keeps several anonymous Handler
 * subclasses as fields, and they hold a reference to this manager.
 */
@SuppressLint("HandlerLeak")
public class BleconnectionManager implements ConnectionManager{

    private static final String TAG = "BleconnectionManager";
    private static final boolean mDebug = true;

    // -------------------------------------------

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect() and again on a successful connection callback; close() releases it and sets
     * it to null, and most operations check it for null before use.
     */
    private BluetoothGatt mBluetoothGatt;
    private ConnectionStateListener mConnectionStateListener;
    /**
     * Requests wait here while another request is in flight; processNextRequest takes them in FIFO
     * order and clearBleRequestQueue discards them.
     */
    private BlockingQueue<BleRequest> mBleRequests = new LinkedBlockingQueue<BleRequest>();
    /**
     * The request currently awaiting a GATT callback; while it is null, a new request runs at once
     * instead of being queued.
     */
    private BleRequest mCurrentBleRequest;
    /**
     * Static, so the handler set through mainRightFragmentHandler(Handler) is shared by every
     * instance; it receives incoming values as MESSAGE_CHARACTERISTIC_READ and write echoes as
     * MESSAGE_CHARACTERISTIC_WRITE.
     */
    private static Handler mainRightFragmentHandler;

    /**
     * One-shot RSSI listener: onReadRemoteRssi invokes it once and then clears it.
     */
    private IRSSICallBack iRSSICallBack;

    /**
     * Message "what" codes; this class sends MESSAGE_CHARACTERISTIC_VALUE to mHandler and
     * MESSAGE_CHARACTERISTIC_READ and MESSAGE_CHARACTERISTIC_WRITE to the static handler.
     */
    public static final int MESSAGE_SCAN_RESULT = 1;
    public static final int MESSAGE_CONNECTED = 2;
    public static final int MESSAGE_CHARACTERISTIC_VALUE = 3;
    public static final int MESSAGE_DISCONNECTED = 4;
    public static final int MESSAGE_REQUEST_FAILED = 5;
    public static final int MESSAGE_CHARACTERISTIC_READ = 6;
    public static final int MESSAGE_CHARACTERISTIC_WRITE = 7;
    public static final int MESSAGE_DESCRIPTOR_READ = 8;
    public static final int MESSAGE_DESCRIPTOR_WRITE = 9;
    public static final int MESSAGE_DESCRIPTOR_VALUE = 10;
    public static final int MESSAGE_RSSI = 11;
    /**
     * Bundle keys for those Messages; the class fills EXTRA_VALUE with raw bytes and the two UUID
     * keys with ParcelUuid values.
     */
    public static final String EXTRA_SCAN_RECORD = "SCANRECORD";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_APPEARANCE_NAME = "APPEARNAME";
    public static final String EXTRA_APPEARANCE_ICON = "APPEARICON";
    public static final String EXTRA_APPEARANCE_KEY = "APPEARKEY";
    public static final String EXTRA_REQUEST_ID = "REQUESTID";
    public static final String EXTRA_CLIENT_REQUEST_ID = "CLIENTREQUESTID";
    public static final String EXTRA_SERVICE_UUID = "SERVUUID";
    public static final String EXTRA_CHARACTERISTIC_UUID = "CHARUUID";
    public static final String EXTRA_DESCRIPTOR_UUID = "DESCUUID";
    public static final String EXTRA_VALUE = "CVALUE";

    /**
     * Passed as the request id of every write issued by the send methods.
     */
    private int mRequestId = 0;

    @SuppressLint("NewApi")
    public BleconnectionManager(Context context) {
        mContext = context;
        if (null == context) {
            LOG_e("null == context");
            return;
        }
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through BluetoothManager.
        this.mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null == mBluetoothManager) {
            LOG_e("Unable to initialize BluetoothManager.");
            return;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (null == mBluetoothAdapter) {
            LOG_e("Unable to obtain BluetoothAdapter.");
        }
    }

    /**
     * Sends a bare Intent carrying only the given action string; it does nothing when no context
     * was supplied.
     */
    private void sendConnectionStateBroadcast(String broadcast){
        if(null != mContext){
        	mContext.sendBroadcast(new Intent(broadcast));
        }
    }

    /**
     * Static setter, so the handler set here is used by every instance, including ones created
     * before the call.
     */
    public static void mainRightFragmentHandler(Handler handler){
        mainRightFragmentHandler = handler;
    }

    /**
     * Only requests a disconnect; the queue is cleared and the GATT released later, when the
     * disconnect callback reaches close().
     */
    public void onDestroy() {
        LogSDK.i(TAG,"onDestroy()");
        disconnect();
    }

    // --------------------------------------------------------

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        mConnectionStateListener = connectionStateListener;
    }

    @SuppressLint("NewApi")
    @Override
    public synchronized void connect(BluetoothDevice device) {
        if (null == device) {
            LOG_e("null == device");
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            LOG_e("Bluetooth doesn't open.");
            return;
        }

        // The state and broadcast change before the listener check, so observers see "connecting"
        // even when the method then returns early.
        XwConnection.setConnectionState(ConnectionState.STATE_CONNECTING);
        sendConnectionStateBroadcast("com.vb10.bluetooth.state.connecting");
        if (mConnectionStateListener == null) {
            LOG_e("null == mConnectionStateListener");
            return;
        }
        mConnectionStateListener.onConnecting();
        // autoConnect is false, so this makes one direct connection attempt. The returned GATT is
        // stored at once so that disconnect() can cancel a pending attempt; all results arrive in
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        LOG_i("Trying to create a new ble connect.");
    }



    @SuppressLint("NewApi")
    @Override
    public synchronized void disconnect() {
    	LOG_i("disconnect()");
        if (null == mBluetoothGatt) {
            LogSDK.d(TAG,"----null == mBluetoothGatt \u8fdb\u884c\u8fd4\u56de");
            return;
        }
        XwConnection.setConnectionState(ConnectionState.STATE_UNKNOWN);
        sendConnectionStateBroadcast("com.vb10.bluetooth.state.none");
        synchronized (mBluetoothGatt){
            if(null != mBluetoothGatt){
                mBluetoothGatt.disconnect();
            }
        }
    }

    /**
     * Shared teardown for every failure and disconnect path. It empties the queue so no stale
     * request is resumed, resets the connection state, broadcasts, notifies the listener, and then
     * closes and nulls the GATT.
     */
    private void close(){
        clearBleRequestQueue();
        LOG_i("BluetoothGatt close");
        XwConnection.setConnectionState(ConnectionState.STATE_UNKNOWN);
        mContext.sendBroadcast(new Intent("com.vb10.bluetooth.state.none"));
        sendConnectionStateBroadcast("com.vb10.bluetooth.state.none");
        if (null != mConnectionStateListener) {
            mConnectionStateListener.onConnectionLost();
        }
        if(null != mBluetoothGatt){
            // Any exception from close() is caught, so the field below is set to null even when
            // closing fails.
            try{
                mBluetoothGatt.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            mBluetoothGatt = null;
        }
    }

    /**
     * Drops both the pending and the in-flight request, so the next request is performed
     * immediately rather than queued.
     */
    public void clearBleRequestQueue(){
        LOG_i("clearBleRequestQueue");
        if (null != mBleRequests) {
            mBleRequests.clear();
        }
        mCurrentBleRequest = null;
        LogUtils.d(TAG,"mCurrentBleRequest = null");
    }

    @Override
    public boolean isConnected() {
        if(XwConnection.getConnectionState() != ConnectionState.STATE_CONNECTED){
            return false;
        }
        return true;
    }

    @TargetApi(18)
    public boolean readBattery() {
        boolean res = true;
        if (null == mBluetoothGatt) {
            LOG_e("Read battery failed: null == mBluetoothGatt");
            return false;
        }

        BluetoothGattService gattService = mBluetoothGatt.getService(GattService.BATTERY_SERVICE);
        if (null == gattService) {
            LOG_e("Read battery failed: null == gattService");
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(
                GattCharacteristic.BATTERY_RX_DATA);
        if (null == gattCharacteristic) {
            LOG_e("Read battery failed: null == gattCharacteristic");
            return false;
        }

        res = mBluetoothGatt.readCharacteristic(gattCharacteristic);
        if (!res)
        {
            LOG_e("Read battery failed!");
            res = false;
        }
        return res;
    }

    @SuppressLint("NewApi")
    public void readRssiValue(IRSSICallBack iRSSICallBack){
        LogSDK.d(TAG,"--readRssiValue--");
        this.iRSSICallBack = iRSSICallBack;
        if(null != mBluetoothGatt){
            LogSDK.d(TAG,"--null != mBluetoothGatt--");
            mBluetoothGatt.readRemoteRssi();
        }else{
            LogSDK.d(TAG,"--null == mBluetoothGatt--");
        }
    }

    @Override
    public boolean sendMessage(IMessage message) {
        if (!isConnected() || (null == mBluetoothGatt)) {
            LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
        requestCharacteristicWrite(mRequestId, GattService.NORDIC_RX_SERVICE,
                GattCharacteristic.NORDIC_TX_DATA, message.getBytes(), null);
        LOG_i("Send a ble message: " + message.toString());
        return true;
    }

    /**
     * Runs on the main looper and receives byte arrays posted by sendMessage(byte[]) from other
     * threads, so that queue handling for those sends happens on the main thread.
     */
    private Handler sendMsgHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            requestCharacteristicWrite(mRequestId, GattService.NORDIC_RX_SERVICE,
                    GattCharacteristic.NORDIC_TX_DATA, data, null);
            LOG_i("Send a ble message(in handler): " + SdkUtils.byteArrayToHexString(data));
        }

    };

    /**
     * Returns true when the write is performed, queued or posted to the main looper. It does not
     * report whether the device received the data.
     */
    public boolean sendMessage(byte[] data) {
        if (!isConnected() || (null == mBluetoothGatt)) {
            LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
        // Writes from other threads are posted to the main looper
        if(Looper.myLooper() == Looper.getMainLooper()){
            requestCharacteristicWrite(mRequestId, GattService.NORDIC_RX_SERVICE,
                    GattCharacteristic.NORDIC_TX_DATA, data, null);
            LOG_i("Send a ble message: " + SdkUtils.byteArrayToHexString(data));
        }
        else{
            sendMsgHandler.obtainMessage(0, data).sendToTarget();
        }
        
        return true;
    }

    /**
     * Skips the queue check and writes immediately. mCurrentBleRequest is replaced by this write,
     * while requests already queued stay queued and resume on the next completion callback.
     */
    public boolean sendMessageWithoutQuene(byte[] data) {
        if (!isConnected() || (null == mBluetoothGatt)) {
            LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }

        performCharWriteRequest(mRequestId, GattService.NORDIC_RX_SERVICE,
                GattCharacteristic.NORDIC_TX_DATA, data, null);
        LOG_i("Send a ble message: " + SdkUtils.byteArrayToHexString(data));
        return true;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean enableNotifications() {
        // The && short-circuits, so the battery notification is not requested if the first one
        // fails. During connection setup the queue was just cleared, so the first call runs
        // immediately and sets mCurrentBleRequest; the second call is therefore queued and returns
        // true, and it runs when onDescriptorWrite calls processNextRequest.
        return enableNordicTxNotification() && enableBatteryNotification();
    }

    /**
     * Subscribes to BATTERY_RX_DATA in the battery service, with request id 0 and no handler.
     */
    private boolean enableBatteryNotification() {
        boolean result = requestCharacteristicNotification(
                0, GattService.BATTERY_SERVICE, GattCharacteristic.BATTERY_RX_DATA, null);
        if (!result) {
            LOG_e("Enable Battery TX notification faild.");
            return false;
        }
        return true;
    }

    /**
     * Subscribes to NORDIC_RX_DATA in NORDIC_RX_SERVICE, the same service whose NORDIC_TX_DATA
     * characteristic the send methods write.
     */
    private boolean enableNordicTxNotification() {
        boolean result = requestCharacteristicNotification(
                0, GattService.NORDIC_RX_SERVICE, GattCharacteristic.NORDIC_RX_DATA, null);
        if (!result) {
            LOG_e("Enable nordic TX notification faild.");
            return false;
        }
        return true;
    }

    private boolean requestCharacteristicNotification(
            int requestId, UUID serviceUuid, UUID characteristicUuid, Handler notifyHandler) {
        if (null == mCurrentBleRequest) {
            LOG_e("Enable, null == mCurrentBleRequest");
            return performCharNotificationRequest(requestId, serviceUuid, characteristicUuid, notifyHandler);
        } else {
            LOG_e("Enable, null != mCurrentBleRequest");
            try
            {
                // The queue is an unbounded LinkedBlockingQueue, so put does not wait for space;
                // it throws only if the thread is interrupted, and then the request is dropped.
                mBleRequests.put(new BleRequest(BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION,
                        serviceUuid, characteristicUuid, null, null, requestId, notifyHandler));
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void requestCharacteristicWrite(
            int requestId, UUID serviceUuid, UUID characteristicUuid, byte[] data, Handler handler) {
        if (null == mCurrentBleRequest) {
            LOG_i("null == mCurrentBleRequest");
            performCharWriteRequest(requestId, serviceUuid, characteristicUuid, data, handler);
        } else {
            LOG_i("mBleRequests.put()");
            try {
                mBleRequests.put(new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC,
                        serviceUuid, characteristicUuid, null, data, requestId, handler));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 文件传输
     * @param context
     * @param filePath
     * @param dfuListner
     */
    @TargetApi(18)
    public void startOta(Context context, String filePath, OTAManager.OnDFUListner dfuListner) {
        // Hands the live GATT to OTAManager. While BleOtaManager reports OTA running, most GATT
        // callbacks here are routed to the OTA state callback, and performCharWriteRequest refuses
        // to write.
        OTAManager.getInstance().executeUpgrate(context, mBluetoothGatt, filePath, dfuListner);
    }

    /**
     * Receives incoming notification values and the battery level as MESSAGE_CHARACTERISTIC_VALUE.
     */
    private Handler mHandler;
    public void setHandler(Handler handler){
        mHandler = handler;
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the manager.
     */
    private Handler discoverTimeoutHandler = new Handler();
    private Runnable discoverTimeoutRunnable;
    /**
     * Set true when discovery starts and false in onServicesDiscovered; the timeout runnable
     * closes the connection only while it is still true.
     */
    private boolean discoverServiceTimeout = true;
    /**
     * In milliseconds: a 10-second limit for service discovery.
     */
    private static final int TIME_OUT_DISCOVER_SERVICE = 10000;
    /**
     * Moves connection events from the GATT callback thread to the main looper, where discovery
     * and notification setup run in order.
     */
    private Handler mBluetoothGattCallbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                case MSG_BLE_CONNECTED:
                    if (mBluetoothGatt != null) {
                        // Discovery is started before the timeout is armed; onServicesDiscovered
                        // clears the flag and removes the runnable.
                        mBluetoothGatt.discoverServices();
                        discoverServiceTimeout = true;
                        discoverServiceTimeout();
                    }
                    break;

                case MSG_SERVICE_DISCOVERED:
                    // Leftover requests are discarded so that the first notification request runs
                    // immediately instead of being queued behind them.
                    clearBleRequestQueue();

                    if (enableNotifications()) {
                        // Only after both notifications are enabled does the state become
                        // CONNECTED, which lets the send methods proceed.
                        XwConnection.setConnectionState(ConnectionState.STATE_CONNECTED);
                        if (null != mConnectionStateListener){
                            mConnectionStateListener.onConnectionEstablished();
                        }else{
                            LOG_e("null == mConnectionStateListener");
                        }
                    } else {
                        synchronized (this) {
                            close();
                        }
                        // Failure here is reported with status 77 through notifyBleError, which
                        // forwards that value to the error callback.
                        notifyBleError(77);
                        disconnect();
                    }
                    break;

                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Each call creates a new runnable and replaces the field, and onServicesDiscovered removes
     * whichever runnable the field holds at that point.
     */
    private void discoverServiceTimeout() {

        discoverTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (discoverServiceTimeout) {
                    LOG_e("Discovering services time-out...");
                    synchronized (BleconnectionManager.this) {
                        close();
                    }
                }
            }

        };
        discoverTimeoutHandler.postDelayed(discoverTimeoutRunnable, TIME_OUT_DISCOVER_SERVICE);
    }

    /**
     * Internal "what" codes for mBluetoothGattCallbackHandler, kept apart from the public MESSAGE_
     * codes.
     */
    private static final int MSG_BLE_CONNECTED = 0;
    private static final int MSG_SERVICE_DISCOVERED = 1;

    /**
     * In milliseconds: the wait after a write callback before the current request is written
     * again.
     */
    private static final int TIME_OUT_SEND = 1000;
    /**
     * Holds the latest resend timer; the previous timer is interrupted when the next write
     * callback arrives.
     */
    private SendTimeOutThread mSendTimeOutThread = null;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;

    /**
     * The GATT stack invokes these methods on its own callback thread, not on the main looper.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // During OTA the connection-state event is forwarded and is also handled by the code
            // below.
            if (BleOtaManager.getInstance().isOtaRunning()) {
                DialogOTABluetoothStateCallback.getInstance().onConnectionStateChange(gatt, status, newState);
            }

            if (BluetoothProfile.STATE_CONNECTED == newState) {
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    LOG_i("status == BluetoothGatt_Success");
                    // The callback's GATT replaces the stored one before service discovery is
                    // posted to the main looper.
                    mBluetoothGatt = gatt;
                    // Service discovery is started on the main looper
                    mBluetoothGattCallbackHandler.obtainMessage(MSG_BLE_CONNECTED).sendToTarget();
                } else {
                    LOG_e("\u6709\u70b9\u5c0f\u95ee\u9898");
                    if(null != mConnectionStateListener){
                        mConnectionStateListener.onConnectionLost();
                    }
                    synchronized (this) {
                        close();
                    }
                }
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                // A remote drop and a requested disconnect both end here, which is where close()
                // releases the GATT.
                LOG_e("status == BluetoothProfile.STATE_DISCONNECTED, status:" + status);
                if(null != mConnectionStateListener){
                    mConnectionStateListener.onConnectionLost();
                }

                sendConnectionStateBroadcast("com.vb10.bluetooth.state.lost");
                synchronized (this) {
                
                    close();
                }
            } else if (BluetoothProfile.STATE_CONNECTING == newState || BluetoothProfile.STATE_DISCONNECTING == newState) {
            } else {
                // Any other state value is treated as an error: its status goes to notifyBleError
                // and the connection is closed.
                notifyBleError(status);
                synchronized (this) {
                    close();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The flag is cleared and the runnable removed first, so that a timeout firing late
            // cannot close a connection that has already finished discovery.
            discoverServiceTimeout = false;
            discoverTimeoutHandler.removeCallbacks(discoverTimeoutRunnable);
            // Every discovery status is passed in; notifyBleError forwards only its listed codes,
            // so success is ignored there.
            notifyBleError(status);
            LOG_i("onServicesDiscovered status=" + status);

            if (BluetoothGatt.GATT_SUCCESS == status) {
                LOG_i("GATT_SUCCESS");
                mBluetoothGattCallbackHandler.obtainMessage(MSG_SERVICE_DISCOVERED).sendToTarget();
            } else {
                synchronized (this) {
                    close();
                }
                LOG_i("onServicesDiscovered GATT_SUCCESS no ok");
            }
        }

        // Outside OTA, each notification is sent to up to two handlers, each with its own Bundle,
        // because a Message owns the data set on it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (BleOtaManager.getInstance().isOtaRunning()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicChanged(gatt, characteristic);
            } else {
                LOG_e("service id: " + characteristic.getService().getUuid()
                        + "  characteristic id: " + characteristic.getUuid());
                byte[] temp = characteristic.getValue();
                LogUtils.e_write(TAG, "Received a ble message: " + SdkUtils.byteArrayToHexString(temp));
                LOG_i("mHandler:"+mHandler);
                if(null != mHandler){
                    Bundle bundle = new Bundle();
                    Message msg = Message.obtain(mHandler, MESSAGE_CHARACTERISTIC_VALUE);
                    bundle.putByteArray(BleconnectionManager.EXTRA_VALUE, temp);
                    bundle.putParcelable(BleconnectionManager.EXTRA_SERVICE_UUID,
                            new ParcelUuid(characteristic.getService().getUuid()));
                    bundle.putParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID,
                            new ParcelUuid(characteristic.getUuid()));
                    msg.setData(bundle);
                    msg.sendToTarget();
                }

                if(null != mainRightFragmentHandler){
                    Bundle bundle = new Bundle();
                    Message msg = Message.obtain(mainRightFragmentHandler, MESSAGE_CHARACTERISTIC_READ);
                    bundle.putByteArray(BleconnectionManager.EXTRA_VALUE, temp);
                    bundle.putParcelable(BleconnectionManager.EXTRA_SERVICE_UUID,
                            new ParcelUuid(characteristic.getService().getUuid()));
                    bundle.putParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID,
                            new ParcelUuid(characteristic.getUuid()));
                    msg.setData(bundle);
                    msg.sendToTarget();
                }

            }
        }

        // Completion of a descriptor read only advances the queue.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LOG_e("Read Descriptor, status: " + status);
            processNextRequest();
        }

        // Completes the descriptor write started by enableNotification; advancing the queue here
        // is what starts the queued battery notification during connection setup.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (BleOtaManager.getInstance().isOtaRunning()) {
                DialogOTABluetoothStateCallback.getInstance().onDescriptorWrite(gatt, descriptor, status);
            } else {
                LOG_e("Write Descriptor, status: " + status);
                processNextRequest();
            }
        }


        @Override
        @TargetApi(18)
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (BleOtaManager.getInstance().isOtaRunning()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicRead(gatt, characteristic, status);
            } else {
                LOG_e("Read Characteristic, status: " + status);

                // The level is read as an unsigned 8-bit value at offset 0, for example a byte
                // 0x5A gives 90. Cast back to a signed Java byte, a value such as 200 arrives as
                // -56, so receivers must mask it with 0xFF.
                if(characteristic.getUuid().equals(GattCharacteristic.BATTERY_RX_DATA)){
                    int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    LOG_i("Received batteryLevel:"+batteryLevel);
                    if(null != mHandler){
                        Bundle bundle = new Bundle();
                        Message msg = Message.obtain(mHandler, MESSAGE_CHARACTERISTIC_VALUE);
                        byte[] value = {(byte) batteryLevel};
                        bundle.putByteArray(BleconnectionManager.EXTRA_VALUE, value);
                        bundle.putParcelable(BleconnectionManager.EXTRA_SERVICE_UUID,
                                new ParcelUuid(characteristic.getService().getUuid()));
                        bundle.putParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID,
                                new ParcelUuid(characteristic.getUuid()));
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
                processNextRequest();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (BleOtaManager.getInstance().isOtaRunning()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicWrite(gatt, characteristic, status);
            } else {
                // Resend timer. Example with writes A and B: A runs and B is queued. A's callback
                // starts timer T1 and takes B. If B's callback comes within 1 s, it interrupts T1,
                // starts T2 and leaves the current request null, so T2 resends nothing. If it does
                // not come, T1 rewrites B.
                if (mCurrentBleRequest != null)
                {
                    if (mSendTimeOutThread != null) {
                        mSendTimeOutThread.stopTimeOut();
                    }
                    mSendTimeOutThread = new SendTimeOutThread();
                    mSendTimeOutThread.start();
                }

                final byte[] data = characteristic.getValue();
                LOG_e("service id: " + characteristic.getService().getUuid()
                        + "  characteristic id: " + characteristic.getUuid());

                LogUtils.e_write(TAG, "Send a ble message: " + SdkUtils.byteArrayToHexString(data));
                // lookup returns the passed default, "unknown", when the UUID has no name.
                String serviceString = "unknown", characteristicString = "unknown", hexDataString = "";
                serviceString = GattService.lookup(characteristic.getService().getUuid(), serviceString);
                characteristicString = GattCharacteristic.lookup(characteristic.getUuid(), characteristicString);
                hexDataString = SdkUtils.byteArrayToHexString(data);

                LOG_i("onCharacteristicWrite: service@--" + serviceString +
                        " characteristic@--" + characteristicString +
                        " hexDataString@--" + hexDataString +
                        " status@--" + status
                );
                // The next queued write is issued before the static handler is told about this
                // one.
                processNextRequest();
                try{
                    if(null != mainRightFragmentHandler){
                        Bundle bundle = new Bundle();
                        Message msg = Message.obtain(mainRightFragmentHandler, MESSAGE_CHARACTERISTIC_WRITE);
                        bundle.putByteArray(BleconnectionManager.EXTRA_VALUE, data);
                        bundle.putParcelable(BleconnectionManager.EXTRA_SERVICE_UUID,
                                new ParcelUuid(characteristic.getService().getUuid()));
                        bundle.putParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID,
                                new ParcelUuid(characteristic.getUuid()));
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }catch (Exception e) {
                    LogUtils.e_write(TAG, "write handler error", e);
                }
            }
        }

        // One-shot delivery: the callback is cleared after the first reading, so each
        // readRssiValue call gets at most one result.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LOG_e("Read Rssi, status: " + status + ", rssi: " + rssi);
            if(null != iRSSICallBack){
                iRSSICallBack.onRssiReceived(rssi);
                iRSSICallBack = null; // 请看 readRssiValue();
            }
        }
    };

    /**
     * Fired by SendTimeOutThread after its delay. The check is repeated inside the lock because
     * the current request may change between the check and the lock. The resend uses the stored
     * fields without the original handler and replaces mCurrentBleRequest with a new copy.
     */
    private Handler sendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != mCurrentBleRequest) {
                synchronized ((mCurrentBleRequest)) {
                    if (null != mCurrentBleRequest) {
                        LOG_e("Send message timeout, resend...");
                        performCharWriteRequest(mCurrentBleRequest.mRequestId,
                                mCurrentBleRequest.mServiceUuid,
                                mCurrentBleRequest.mCharacteristicUuid,
                                mCurrentBleRequest.mData,
                                null);
                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * A one-shot timer thread: an interrupt during sleep throws, the exception is caught, and no
     * resend message is sent.
     */
    private class SendTimeOutThread extends Thread {
        public void stopTimeOut() {
            try {
                interrupt();
            } catch (Exception e) {}
        }

        @Override
        public void run() {
        try {
            sleep(TIME_OUT_SEND);
            sendHandler.obtainMessage().sendToTarget();
        } catch (Exception e) {
        }

        super.run();
        }
    }

    /**
     * Synchronized on the manager. An empty queue clears the in-flight request and returns true.
     * Otherwise the head is taken and performed: the return value is the notification result, or
     * true in every other case. The read, descriptor and RSSI types are only logged, and
     * mCurrentBleRequest keeps its previous value.
     */
    private synchronized boolean processNextRequest() {
    	LOG_i("--processNextRequest--");
        if (mBleRequests.isEmpty())
        {
            mCurrentBleRequest = null;
            LogUtils.d(TAG,"mCurrentBleRequest = null");
            return true;
        }
        else
        {
        	LOG_i("mBleRequests.size():"+mBleRequests.size());
            try {
                final BleRequest bleRequest = mBleRequests.take();
                switch (bleRequest.mRequestType) {
                    case CHARACTERISTIC_NOTIFICATION:
                    	LOG_i("--processNextRequest--CHARACTERISTIC_NOTIFICATION");
                        return performCharNotificationRequest(bleRequest.mRequestId,
                                bleRequest.mServiceUuid, bleRequest.mCharacteristicUuid, bleRequest.mNotifyHandler);

                    case READ_CHARACTERISTIC:
                    	LOG_i("--READ_CHARACTERISTIC--");
                        break;

                    case READ_DESCRIPTOR:
                    	LOG_i("--READ_DESCRIPTOR--");
                        break;

                    case READ_RSSI:
                    	LOG_i("--READ_RSSI--");
                        break;

                    case WRITE_CHARACTERISTIC:
                    	LOG_i("--WRITE_CHARACTERISTIC--");
                        performCharWriteRequest(bleRequest.mRequestId,
                                bleRequest.mServiceUuid, 
                                bleRequest.mCharacteristicUuid, 
                                bleRequest.mData, 
                                bleRequest.mNotifyHandler);
                        break;

                    case WRITE_DESCRIPTOR:
                    	LOG_i("--WRITE_DESCRIPTOR--");
                        break;

                    default:
                    	LOG_i("--default--");
                        break;

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * On success it returns true and the queue advances in onDescriptorWrite. On any failure it
     * advances the queue itself, because no descriptor callback will come.
     */
    @SuppressLint("NewApi")
    private boolean performCharNotificationRequest(int requestId, UUID serviceUUID,
            UUID characteristicUUID, Handler notifyHandler) {
		LogUtils.d(TAG, "--[null!=mCurrentBleRequest] performCharNotificationRequest--");

        // The current request is replaced before the lookup; if the service or characteristic is
        // missing, the queue is advanced and false is returned, as when enabling fails.
        mCurrentBleRequest = new BleRequest(
                BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION,
                serviceUUID, characteristicUUID, null, null, requestId, notifyHandler);
        // notifyHandler 可能为null
        BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
        LOG_i("gattService:"+gattService);
        if (gattService != null) {
            LOG_i("service uuid:"+ gattService.getUuid().toString());
            mBluetoothGattCharacteristic = gattService.getCharacteristic(characteristicUUID);
            LOG_i("mBluetoothGattCharacteristic:"+mBluetoothGattCharacteristic);
            if (mBluetoothGattCharacteristic != null) {
                LOG_i("mBluetoothGatt enable.");
                // Both steps of enabling are needed: a local subscription and a write to the
                // remote CCCD descriptor.
                boolean enableResult = enableNotification(true, mBluetoothGattCharacteristic);

                if (!enableResult) {
                    if(GattService.NORDIC_RX_SERVICE.equals(serviceUUID)){
                        LOG_e("mBluetoothGatt enable failed\u3010TiDataService\u3011.");
                    }else{
                        LOG_e("mBluetoothGatt enable failed.");
                    }
                    // The next request is started before returning false, so that pending requests
                    // are not left waiting for a callback.
                    processNextRequest();
                    return false;
                }
                return true;
            }
        }
        processNextRequest();
        return false;
    }

    @SuppressLint("NewApi")
    private void performCharWriteRequest(
            int requestId, UUID service, UUID characteristic, byte[] data, Handler handler) {
    	if(BleOtaManager.getInstance().isOtaRunning()){
    		LOG_e("performCharWriteRequest failed! OTA is running...");
    		return;
    	}
		LogUtils.d(TAG,"--[null!=mCurrentBleRequest] performCharWriteRequest()--");

        // Sets the current request before touching the GATT; when the service or characteristic
        // lookup fails, the queue is advanced at once, as no write callback will come.
        mCurrentBleRequest = new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC,
                service, characteristic, null, data, requestId, handler);

        if(null != mBluetoothGatt){
            // 用service的UUID 拿到BluetoothGattService
            // Service指的是Service Definition （service UUID， characteristics， include），意即蓝牙服务
            // characteristic指的就是特征，可以实现数据的交换
            BluetoothGattService gattService = mBluetoothGatt.getService(service);
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic =
                        gattService.getCharacteristic(characteristic);
                if (gattCharacteristic != null) {
                    if (!gattCharacteristic.setValue(data) // 给这个Characteristic 设置值
                            || !mBluetoothGatt.writeCharacteristic(gattCharacteristic))  // 然后写入这个值
                    {
                        LOG_e("BluetoothGatt write failed");
                        processNextRequest();
                    }
                } else {
                    processNextRequest();
                }
            } else {
                LOG_e("[performCharWriteRequest]-- null==gattService");
                processNextRequest();
            }
        }else{
            LOG_e("[performCharWriteRequest]-- null==mBluetoothGatt");
        }



    }

    @SuppressLint("NewApi")
    private boolean enableNotification(boolean enable, BluetoothGattCharacteristic gattCharacteristic) {
        if (null == mBluetoothGatt) {
            throw new NullPointerException("BluetoothGatt not start.");
        }
        if (!mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, enable)) // setCharacteristicNotification(),这个用户设置是否接受这个值的变化的通知
        {
            LOG_e("Set Notification failed.");
            return false;
        }

        BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor
                (GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);//获取这个Descriptor的UUID
                                                                    // id_为00002902开头的就是
                                                                    // CCCDdescriptor
        if (null == gattDescriptor) {
            LOG_e("null == gattDescriptor");
            return false;
        }
        if (enable) {
            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            gattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        // The descriptor value was set just above; this write is what makes the remote device
        // start or stop sending notifications.
        return mBluetoothGatt.writeDescriptor(gattDescriptor);
    }

    /**
     * Forwards only the statuses 133, 127 and 77 to the error callback; any other status,
     * including success, is ignored, and nothing is sent when no callback is set.
     */
    private void notifyBleError(int status){
        if(null != iBleErrorCallback){
            boolean isError = false;
            switch (status) {
                case 0x85:      // 133
                case 0x7F:      // 127
                    isError = true;
                    break;
                case 0x4D:      // 77
                    isError = true;
                    break;
                default:
                    break;
            }
            if(isError){
                iBleErrorCallback.onError(status);
            }
        }
    }

    /**
     * 回调ble错误
     */
    private IBleErrorCallback iBleErrorCallback = null;

    /**
     * Replaces the error callback; passing null stops notifyBleError from reporting anything.
     */
    public void setBleErrorCallback(IBleErrorCallback iBleErrorCallback){
        this.iBleErrorCallback = iBleErrorCallback;
    }

    /**
     * Routes logging through LogSDK with this class's tag.
     */
    private void LOG_i(String content){
        LogSDK.i(TAG, content);
    }

    private void LOG_e(String content){
        LogSDK.e(TAG, content);
    }
}
