/*
 * Defines a link to one Bluetooth device: connect, check the link, disconnect, and send an
 * IMessage, where the returned boolean reports success. The nested listener receives connecting,
 * established and lost events.
 */
package com.alteto.fd010sdk.ble.connection;

import android.bluetooth.BluetoothDevice;

import com.zensatix.healthdata.message.IMessage;

public interface ConnectionManager {

    public abstract void connect(BluetoothDevice device);

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract boolean sendMessage(IMessage msg);

    public static interface ConnectionStateListener {

        public abstract void onConnectionEstablished();

        public abstract void onConnecting();

        public abstract void onConnectionLost();
    }
}
