/*
 * Holds the details of one GATT operation: the kind of request, the target service, characteristic
 * and descriptor UUIDs, the payload, a numeric id and the Handler to notify. All fields are public
 * and can be changed. The constructor only assigns its arguments, so the data array is shared with
 * the caller, not copied.
 */
package com.alteto.fd010sdk.ble.connection;

import android.os.Handler;

import java.util.UUID;

/**
 * 构造BLE请求信息对象。
 *
 */
public class BleRequest {

    public enum RequestType {
        CHARACTERISTIC_NOTIFICATION, READ_CHARACTERISTIC, READ_DESCRIPTOR, READ_RSSI, WRITE_CHARACTERISTIC, WRITE_DESCRIPTOR
    }

    public BleRequest.RequestType mRequestType;
    public UUID mServiceUuid;
    public UUID mCharacteristicUuid;
    public UUID mDescriptorUuid;
    public Handler mNotifyHandler;
    public byte[] mData;
    public int mRequestId;

    public BleRequest(BleRequest.RequestType requestType, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data, int requestId, Handler notifyHandler) {
        this.mRequestType = requestType;
        this.mServiceUuid = serviceUuid;
        this.mCharacteristicUuid = characteristicUuid;
        this.mDescriptorUuid = descriptorUuid;
        this.mNotifyHandler = notifyHandler;
        this.mData = data;
        this.mRequestId = requestId;
    }
}
