/*
 * Shares one connection status across the whole process through static state. The code that drives
 * the link calls setConnectionState. That call stores the value and then, on the same thread,
 * calls each registered IHealthDeviceCallback with it. isConnected and isDisconnected only read
 * the stored value, and the starting STATE_UNKNOWN counts as disconnected. Registering,
 * unregistering and notifying are synchronized on the class, but reads of the state are not.
 */
package com.alteto.fd010sdk.ble.connection;

import android.bluetooth.BluetoothDevice;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.alteto.fd010sdk.utils.LogSDK;

import java.util.ArrayList;
import java.util.List;

public class XwConnection {
    private static final String TAG = "XwConnection";

    private static final boolean mDebug = true;

    private static ConnectionState mState = ConnectionState.STATE_UNKNOWN;
    private static BluetoothDevice mConnectedDevice = null;

    private static List<IHealthDeviceCallback> mHealthDeviceCallbacks = null;

    static {
        LOG(TAG + " initialize.");
    }

    public static ConnectionState getConnectionState(){
        return mState;
    }

    /**
     * The field is updated before listeners run, so a listener that calls getConnectionState sees
     * the new value.
     */
    public static void setConnectionState(ConnectionState state){
        mState = state;
        notifyConnectionListener(mState);
    }

    public static BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    /**
     * The list is created on the first registration. Registering the same callback twice makes it
     * fire twice for each change.
     */
    public static synchronized void registerConnectionListener(IHealthDeviceCallback iHealthDeviceCallback){
        if (mHealthDeviceCallbacks == null) {
            mHealthDeviceCallbacks = new ArrayList<>();
        }
        mHealthDeviceCallbacks.add(iHealthDeviceCallback);
    }

    public static synchronized void unregisterConnectionListener(IHealthDeviceCallback iHealthDeviceCallback){
        if (mHealthDeviceCallbacks != null) {
            mHealthDeviceCallbacks.remove(iHealthDeviceCallback);
        }
    }

    /**
     * Walks the list by index and skips null entries. It does nothing when no list exists yet or
     * the list is empty.
     */
    private static synchronized void notifyConnectionListener(ConnectionState state){
        if (mHealthDeviceCallbacks!= null && mHealthDeviceCallbacks.size() > 0){
            for (int i = 0; i < mHealthDeviceCallbacks.size(); i++) {
                IHealthDeviceCallback callback = mHealthDeviceCallbacks.get(i);
                if (callback != null){
                    callback.onDeviceConnectionStateChanged(state);
                }
            }
        }
    }

    public static boolean isConnected(){
        return mState == ConnectionState.STATE_CONNECTED;
    }

    public static boolean isDisconnected(){
        return mState == ConnectionState.STATE_DISCONNECTED || mState == ConnectionState.STATE_UNKNOWN;
    }

    private static void LOG(String content){
        LogSDK.i(TAG,content);
    }

}
